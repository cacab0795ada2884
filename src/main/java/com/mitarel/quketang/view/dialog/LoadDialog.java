/*
 * A title-less dialog on a transparent background whose only content is a spinning ProgressBar,
 * built through create.
 */
package com.mitarel.quketang.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner shown while a request runs.
 */
public class LoadDialog extends Dialog {

    private LoadDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(new ProgressBar(context));
        // Touching outside does not close it, but the back key still can, because cancelability is
        // left at the Dialog default.
        setCanceledOnTouchOutside(false);
    }

    public static LoadDialog create(Context context) {
        return new LoadDialog(context);
    }
}
