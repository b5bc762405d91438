/*
 * Builds the share dialog used inside a live show. The constructor inflates share_dialog, makes a
 * tap on the text area focus the input and toggle the soft keyboard, and makes the close icon
 * dismiss the dialog. Callers attach the share action with setShareOnClickListener and read the
 * typed text with getET_String. setIMG loads a preview image by URL and returns the dialog so
 * calls can be chained.
 */
package com.ralnoro.imlz_ishow.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnoro.imlz_ishow.R;

import org.xutils.x;

/**
 * 直播内分享功能dialog
 */

public class ShareIshowDialog extends Dialog {

    private EditText ed_share_content;
    private LinearLayout lin_ed_content;
    private ImageView iv_share_ishow;
    private ImageView ishow_close_iv;
    private ImageView iv_share_img;
    private Context context = null;

    public ShareIshowDialog(Context context) {
        // Uses R.style.CustomDialog as the default theme.
        this(context, R.style.CustomDialog);
    }


    /**
     * Shorthand for the one-argument constructor.
     */
    public static ShareIshowDialog createBuilder(Context context) {
        return new ShareIshowDialog(context);
    }

    public ShareIshowDialog(Context context, int theme) {
        // The layout is inflated first, so the views below can be found here.
        super(context, theme);
        // The context must be stored before setDialogContentView, which inflates the layout with
        // it.
        this.context = context;
        this.setDialogContentView();

        // Every constructor comes here, so setShareOnClickListener and getET_String find these
        // views.
        iv_share_ishow = (ImageView) findViewById(R.id.iv_share_ishow);
        ishow_close_iv = (ImageView) findViewById(R.id.ishow_close_iv);
        lin_ed_content = (LinearLayout) findViewById(R.id.lin_ed_content);
        ed_share_content = (EditText) findViewById(R.id.ed_share_content);
        this.context = context;

        lin_ed_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ed_share_content.requestFocus();
                InputMethodManager imm = (InputMethodManager) ed_share_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput shows the keyboard when it is hidden and hides it when it is
                // shown, so a second tap closes it again.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        ishow_close_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });

    }

    private void setDialogContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.share_dialog, null);
        setContentView(view);
    }

    public void setShareOnClickListener(View.OnClickListener listener) {
        iv_share_ishow.setOnClickListener(listener);
    }

    /**
     * Returns the current text, which is an empty string if nothing was typed.
     */
    public String getET_String() {
        return ed_share_content.getText().toString();
    }

    public ShareIshowDialog setIMG(String imgUrl) {
        // The image view is looked up on each call rather than in the constructor, and the URL is
        // loaded through the xUtils image binder.
        iv_share_img = (ImageView) findViewById(R.id.iv_share_img);
        x.image().bind(iv_share_img, imgUrl);
        return this;
    }

}
