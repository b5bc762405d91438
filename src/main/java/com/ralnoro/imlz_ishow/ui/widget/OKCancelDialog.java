/*
 * A Dialog in the CustomDialog style whose layout holds a title, a message and two buttons.
 * createBuilder only returns a new dialog; setMsg and setAlertTitle return it for chaining, and
 * the two listener setters end a chain.
 */
package com.ralnoro.imlz_ishow.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralnoro.imlz_ishow.R;

/**
 * A confirm dialog with a title, a message, OK and Cancel. OK only runs its listener, which
 * dismisses the dialog itself; Cancel always dismisses, then runs its listener if there is one.
 */
public class OKCancelDialog extends Dialog {
    private final TextView tv_title;
    private final TextView tv_msg;
    private final View btn_ok;
    /**
     * Held here rather than set on the button, because the button's own listener must dismiss
     * first.
     */
    private View.OnClickListener noListener;

    public OKCancelDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.ok_cancel_dialog);
        tv_title = (TextView) findViewById(R.id.ok_cancel_title);
        tv_msg = (TextView) findViewById(R.id.ok_cancel_msg);
        btn_ok = findViewById(R.id.ok_cancel_ok);
        findViewById(R.id.ok_cancel_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the listener runs means the dialog is closed whatever the
                // listener does.
                dismiss();
                if (noListener != null) {
                    noListener.onClick(v);
                }
            }
        });
    }

    public static OKCancelDialog createBuilder(Context context) {
        return new OKCancelDialog(context);
    }

    public OKCancelDialog setMsg(String msg) {
        tv_msg.setText(msg);
        return this;
    }

    public OKCancelDialog setAlertTitle(String title) {
        tv_title.setText(title);
        return this;
    }

    public void setOKOnClickListener(View.OnClickListener listener) {
        // The listener replaces any earlier one on the OK button; with none set, OK does nothing.
        btn_ok.setOnClickListener(listener);
    }

    public void setNoOnClickListener(View.OnClickListener listener) {
        noListener = listener;
    }
}
