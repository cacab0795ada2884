/*
 * Builds an AlertDialog with a title, a message and two buttons, 确定 and 取消, which report OK or
 * CANCEL to the single PopupClickListener given to createMuilt. setOkText and setCancelText
 * relabel a button, and the relabelled button still reports to the same listener.
 */
package com.mitarel.quketang.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A question with two buttons; the listener gets OK (2) or CANCEL (1).
 */
public class PopupDialog extends AlertDialog {
    public static final int CANCEL = 1;
    public static final int OK = 2;

    /**
     * Must not be null, because a click on either button calls it.
     */
    private final PopupClickListener mListener;

    public interface PopupClickListener {
        void onClick(int button);
    }

    private PopupDialog(Context context, String title, String message, PopupClickListener listener) {
        super(context);
        mListener = listener;
        setTitle(title);
        setMessage(message);
        setOkText("确定");
        setCancelText("取消");
    }

    public static PopupDialog createMuilt(Context context, String title, String message, PopupClickListener listener) {
        return new PopupDialog(context, title, message, listener);
    }

    public void setOkText(String text) {
        // Setting a button of the same kind again replaces the earlier one, which lets callers
        // relabel the constructor's default buttons.
        setButton(BUTTON_POSITIVE, text, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mListener.onClick(OK);
            }
        });
    }

    public void setCancelText(String text) {
        setButton(BUTTON_NEGATIVE, text, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mListener.onClick(CANCEL);
            }
        });
    }
}
