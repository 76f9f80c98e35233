/*
 * A centered, non-cancel-on-outside-touch loading dialog with an animated image and a message,
 * tracked through one static reference. createDialog builds the instance with the loading_dialog
 * style and layout and stores it in the static field. onStart and onStop set and clear that field
 * for the showing dialog. onWindowFocusChanged starts the loading animation on the held dialog's
 * image, and setMessage writes to the held dialog's text view, returning it for chaining.
 */
package com.veltanix.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.tomato.R;

/**
 * 自定义加载文字的动画
 * 
 */
public class LoadingProgressDialog extends Dialog {

    /**
     * Holds the most recently created or started dialog; setMessage and onWindowFocusChanged act
     * on this instance rather than on the receiver.
     */
    private static LoadingProgressDialog loadingProgressDialog = null;
    private Context context = null;
    
    public LoadingProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    public LoadingProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public static LoadingProgressDialog createDialog(Context context) {
        loadingProgressDialog = new LoadingProgressDialog(context, R.style.loading_dialog);
        loadingProgressDialog.setContentView(R.layout.loading_dialog);
        loadingProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // An outside touch does not dismiss the dialog.
        loadingProgressDialog.setCanceledOnTouchOutside(false);
        return loadingProgressDialog;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Covers dialogs built with a constructor instead of createDialog, or started after an
        // earlier one cleared the field.
        if (loadingProgressDialog == null) {
            loadingProgressDialog = this;
        }
    }

    @Override
    protected void onStop() {
        // The identity check stops an older dialog's stop from clearing a newer dialog that is now
        // held.
        if (loadingProgressDialog == this) {
            loadingProgressDialog = null;
        }
        super.onStop();
    }

    /**
     * Restarts the animation on every focus change while a dialog is held; nothing happens when
     * the field is null.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (loadingProgressDialog == null) {
        } else {
            ImageView imageView = (ImageView) loadingProgressDialog
                    .findViewById(R.id.loading_img);
            // 加载动画
            Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
            // 使用ImageView显示动画
            imageView.startAnimation(hyperspaceJumpAnimation);
        }
    }

    public LoadingProgressDialog setTitile(String strTitle) {
        return loadingProgressDialog ;
    }

    public LoadingProgressDialog setMessage(String strMessage) {
        TextView tvMsg = (TextView) loadingProgressDialog
                .findViewById(R.id.loading_text);
        // Guards against a layout that has no loading_text view.
        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }
        return loadingProgressDialog ;
    }
}
