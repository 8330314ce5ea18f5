/*
 * Shows a dialog whose only content is a spinner, styled by a theme resource the caller passes in.
 * The three shorter show overloads fill in defaults (not indeterminate, not cancelable, no cancel
 * listener) and pass them to the full overload. That overload builds the dialog, applies title and
 * cancel settings, adds a ProgressBar sized to its content, shows the dialog and returns it.
 */
package com.jallabex.bravonix.controls;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class TransparentProgressDlg extends Dialog
{
    public static TransparentProgressDlg show(int nStyle, Context context, CharSequence title, CharSequence message) 
    {
    	return show(nStyle, context, title, message, false);
    }

    public static TransparentProgressDlg show(int nStyle, Context context, CharSequence title, CharSequence message,
    		boolean indeterminate) 
    {
    	return show(nStyle, context, title, message, indeterminate, false, null);
    }

    public static TransparentProgressDlg show(int nStyle, Context context, CharSequence title, CharSequence message,
    		boolean indeterminate, boolean cancelable) 
    {
    	return show(nStyle, context, title, message, indeterminate, cancelable, null);
    }

    public static TransparentProgressDlg show(int nStyle, Context context, CharSequence title,
            CharSequence message, boolean indeterminate,
            boolean cancelable, DialogInterface.OnCancelListener cancelListener) 
    {
    	TransparentProgressDlg dialog = new TransparentProgressDlg(nStyle, context);
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        // A null listener is accepted and leaves no cancel callback.
        dialog.setOnCancelListener(cancelListener);
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        
        
        
    	// Built in code with the default style, which is the spinning indeterminate form.
    	ProgressBar progressbar = new ProgressBar( context );
    	

        dialog.addContentView(progressbar, param);
        // The dialog is returned already showing, so the caller only needs to dismiss it.
        dialog.show();

        return dialog;
    }

    public TransparentProgressDlg(int nStyle, Context context)
    {
        // nStyle is passed as the theme resource id that styles the dialog window.
        super(context, nStyle);
    }

}
