/*
 * STAND-IN for the game (the host that calls _65SDK): a plain Activity that sets the _65SDK
 * listener, calls _65SDK.init and hands on its onDestroy. Every result it gets is kept and printed.
 */
package standin;

import android.app.Activity;
import android.os.Bundle;

import com._65.sdk._65SDK;

import java.util.ArrayList;
import java.util.List;

public class GameActivity extends Activity {
    public final List<String> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _65SDK.getInstance().setSDKListener((code, msg) -> {
            results.add(code + " " + msg);
            System.out.println("result " + code + " " + msg);
        });
        _65SDK.getInstance().init(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        _65SDK.getInstance().onDestroy(this);
    }
}
