/*
 * Builds and shows an AlertDialog around a custom view, with an optional title, one positive
 * button routed to the caller's listener and an optional negative button that does nothing beyond
 * the default dismiss.
 */
package com.norsato.android.e;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import beauty.plus.camera.R;

public class DialogUtils {
	
	public static void showDialog(Activity activity, View customView, String title, String positiveButton, boolean isCancelable, boolean needNegativeButton, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        
        // A null or empty title leaves the dialog without a title.
        if(!TextUtils.isEmpty(title))
            alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setView(customView);
        alertDialogBuilder.setCancelable(isCancelable);

        // The caller's listener hears only the positive button.
        alertDialogBuilder.setPositiveButton(positiveButton,listener);
        if(needNegativeButton) {
            alertDialogBuilder.setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The dialog dismisses itself
                }
            });
        }
        // Creates the dialog and shows it at once; the dialog itself is not returned.
        alertDialogBuilder.show();
    }
}
