/*
 * A dialog in the R.style.NewDialogstr theme whose content is a single spinning ProgressBar, with
 * static show overloads shaped like ProgressDialog's. The shorter overloads fill in indeterminate
 * false, cancelable false and no cancel listener, and each one delegates to the six-argument
 * version. That version builds the dialog, sets the title and cancel behaviour, adds the bar and
 * shows it before returning it for the caller to dismiss.
 */
package com.zaltetec.master.service;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cknb.zaltetec.master.R;

public class mprogressDialog extends Dialog {

    public mprogressDialog(Context context){
		super(context,R.style.NewDialogstr);
    }

    public static mprogressDialog show(Context context, CharSequence title,
            CharSequence message) {
        return show(context, title, message, false);
    }

    public static mprogressDialog show(Context context, CharSequence title,
            CharSequence message, boolean indeterminate) {
        return show(context, title, message, indeterminate, false, null);
    }

    public static mprogressDialog show(Context context, CharSequence title,
            CharSequence message, boolean indeterminate, boolean cancelable) {
        return show(context, title, message, indeterminate, cancelable, null);
    }

    public static mprogressDialog show(Context context, CharSequence title,
            CharSequence message, boolean indeterminate, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
    	mprogressDialog dialog = new mprogressDialog(context);
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.addContentView(new ProgressBar(context), 
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
        return dialog;
    }
}
