/*
 * Part of the start's STAND-IN for a person at the screen under Robolectric: runs the main looper
 * until the requests that a step started have answered, prints each toast, and reads and works
 * the dialog on top (its title, message, fields, buttons and items) and the float view.
 */
package standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ld.sdk.LdSdkManger;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Screen {
    private int toastsSeen;

    /** Runs the main looper until nothing has come for quietMillis, or until the condition holds. */
    public void settle(long quietMillis, BooleanSupplier until) {
        long start = System.currentTimeMillis();
        long quietSince = start;
        while (System.currentTimeMillis() - quietSince < quietMillis && System.currentTimeMillis() - start < 20000) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            } else {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (ShadowToast.shownToastCount() > toastsSeen) {
                toastsSeen = ShadowToast.shownToastCount();
                System.out.println("toast " + ShadowToast.getTextOfLatestToast());
            }
            if (until != null && until.getAsBoolean()) {
                return;
            }
        }
    }

    /** The dialog on top: the last shown that still shows. */
    public Dialog top() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private static void collect(View view, Class<?> type, List<View> into) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            into.add(view);
        }
        if (view instanceof ViewGroup && !(view instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, into);
            }
        }
    }

    private List<View> views(Class<?> type) {
        List<View> found = new ArrayList<>();
        collect(top().getWindow().getDecorView(), type, found);
        return found;
    }

    public String describe() {
        Dialog dialog = top();
        if (dialog == null) {
            return "no dialog";
        }
        StringBuilder text = new StringBuilder("dialog: ").append(shadowOf(dialog).getTitle());
        List<View> texts = views(TextView.class);
        for (View view : texts) {
            if (view.getId() == android.R.id.message) {
                text.append("\n  message: ").append(((TextView) view).getText());
            }
        }
        List<View> fields = views(EditText.class);
        for (int i = 0; i < fields.size(); i++) {
            EditText field = (EditText) fields.get(i);
            text.append("\n  field ").append(i + 1).append(" (").append(field.getHint()).append("): ").append(field.getText());
        }
        for (View button : views(Button.class)) {
            text.append("\n  button: ").append(((Button) button).getText());
        }
        if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getListView() != null) {
            for (CharSequence item : shadowOf((AlertDialog) dialog).getItems()) {
                text.append("\n  item: ").append(item);
            }
        }
        return text.toString();
    }

    /** Types the text into the n-th field (from 1) of the dialog on top; false when there is no such field. */
    public boolean type(int n, String text) {
        List<View> fields = top() == null ? new ArrayList<>() : views(EditText.class);
        if (n < 1 || n > fields.size()) {
            return false;
        }
        ((EditText) fields.get(n - 1)).setText(text);
        return true;
    }

    /** Presses the button or list item with that text on the dialog on top, and runs what the press posted. */
    public boolean press(String text) {
        boolean pressed = click(text);
        shadowOf(Looper.getMainLooper()).idle();
        return pressed;
    }

    private boolean click(String text) {
        Dialog dialog = top();
        if (dialog == null) {
            return false;
        }
        for (View button : views(Button.class)) {
            if (((Button) button).getText().toString().equals(text)) {
                return button.performClick();
            }
        }
        if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getListView() != null) {
            CharSequence[] items = shadowOf((AlertDialog) dialog).getItems();
            for (int i = 0; i < items.length; i++) {
                if (items[i].toString().equals(text)) {
                    shadowOf((AlertDialog) dialog).clickOnItem(i);
                    return true;
                }
            }
        }
        return false;
    }

    public static View floatView(Activity activity) {
        return activity.getWindow().getDecorView().findViewWithTag(LdSdkManger.FLOAT_VIEW_TAG);
    }
}
