/*
 * Wires the neutral button of a shown AlertDialog to a fetch action that fills its text fields.
 * The listener holds all five fields so the click handler and the request callback can read the ID
 * and write the results.
 */
package com.welvodor.breader.commonlib.view.other;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;

class ShareDialogShowListener implements DialogInterface.OnShowListener {
    final EditText idEdit;
    final EditText titleEdit;
    final EditText contentEdit;
    final EditText linkEdit;
    final EditText iconEdit;

    ShareDialogShowListener(BKDebugActivity context, EditText idEdit, EditText titleEdit,EditText contentEdit,
                                    EditText linkEdit, EditText iconEdit) {
        this.idEdit = idEdit;
        this.titleEdit = titleEdit;
        this.contentEdit = contentEdit;
        this.linkEdit = linkEdit;
        this.iconEdit = iconEdit;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The cast means this listener only works when attached to an AlertDialog.
        final AlertDialog d = (AlertDialog) dialog;
        // Set after showing so that pressing the neutral button keeps the dialog open.
        Button fetchButton = (Button) d.getButton(AlertDialog.BUTTON_NEUTRAL);
        // The click listener reaches back through this object for the ID field and, via its
        // callback, the four output fields.
        ShareIdFetchListener onClickListener = new ShareIdFetchListener(this);
        fetchButton.setOnClickListener(onClickListener);
    }
}
