/*
 * Shows one captcha dialog at a time and passes the person's actions to a VerifyActionListener,
 * keyed by the current captcha id. startVerify replaces any open dialog, stores the challenge's
 * id, sets the show count to 1 and wires the buttons. refreshResult later swaps in the server's
 * new challenge and id, so submits and refreshes made after it carry the newest id. closeVerify
 * dismisses the dialog and clears the reference; after that, refreshResult no longer touches a
 * dialog.
 */
package com.ld.sdk.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ld.sdk.account.api.AccountMgr;
import com.ld.sdk.account.bean.ManMachineVerifyBean;
import com.ld.sdk.account.listener.VerifyActionListener;

/**
 * The captcha dialog: the challenge, a field, and submit, refresh and cancel.
 */
public class VerifyManager {
    /**
     * Eager singleton, so every caller shares the one dialog, captcha id and show count.
     */
    private static final VerifyManager instance = new VerifyManager();
    private AlertDialog dialog;
    private String captchaId;
    /**
     * Number of challenges shown in the current dialog, reset to 1 by startVerify.
     */
    private int showCount;

    public static VerifyManager getInstance() {
        return instance;
    }

    public void startVerify(Context context, ManMachineVerifyBean bean, final VerifyActionListener listener) {
        // Closing first keeps an earlier dialog from staying on screen with no reference left to
        // dismiss it.
        closeVerify();
        captchaId = bean.data.captchaId;
        showCount = 1;
        final EditText answer = new EditText(context);
        answer.setHint("验证码");
        // With setCancelable(false), back and outside touches do nothing, so the cancel button is
        // the only way out. Submit and refresh get null listeners here and real ones after show().
        dialog = new AlertDialog.Builder(context).setTitle("安全验证").setMessage(bean.data.question).setView(answer)
                .setCancelable(false)
                .setPositiveButton("提交", null)
                .setNeutralButton("刷新", null)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // A builder listener, so the dialog dismisses itself after this runs.
                        // captchaId is read at click time and is the latest one refreshResult
                        // stored.
                        listener.cancel(captchaId);
                    }
                })
                .show();
        // Submit and refresh keep the dialog open: the login's reply closes it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.submit(captchaId, answer.getText().toString());
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pre-increment, so the listener gets the new count: 2 on the first refresh, 3 on
                // the second.
                listener.refresh(captchaId, ++showCount);
            }
        });
    }

    /**
     * Shows the new challenge, or the message when there is none.
     */
    public void refreshResult(String message, ManMachineVerifyBean.DataBean data) {
        // If data arrives after the dialog is closed, this falls through to the message branch, so
        // a non-empty message is still toasted and the challenge is dropped.
        if (data != null && dialog != null) {
            captchaId = data.captchaId;
            dialog.setMessage(data.question);
        } else if (message != null && !message.isEmpty()) {
            showToast(message);
        }
    }

    public void closeVerify() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void showToast(String msg) {
        // AccountMgr's context is used, so a toast needs no open dialog; with a null context
        // nothing is shown.
        Context context = AccountMgr.getInstance().getContext();
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
