/*
 * Builds a modal busy indicator whose only visible content is a spinner on a transparent, untitled
 * window.
 */
package com.garnobex.sketchandarteffect;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A small undecorated dialog holding a spinning progress bar. It cannot be cancelled by the
 * user; the owner calls show() and hide().
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // The title feature has to be requested before setContentView, since window features are
        // fixed once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(new ProgressBar(context));
        // Back presses cannot dismiss it, so it stays up until the owner hides it.
        setCancelable(false);
    }
}
