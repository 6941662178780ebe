/*
 * Builds the confirmation dialog used before all favorites are cleared. The callback is not kept
 * in the arguments bundle; it is held only in a field that the newInstance factory sets, so
 * newInstance is how this dialog is meant to be made. Only the positive button has a listener; the
 * negative one passes null.
 */
package com.dorlatia.theblaze.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dorlatia.theblaze.Debug;
import com.dorlatia.theblaze.R;

/**
 * Asks before all favorites are removed. Confirming calls back the interface handed in; cancel
 * only closes the dialog.
 */
public class ClearFavoritesDialog extends DialogFragment {

    /**
     * Set only by newInstance and read only when the positive button is clicked.
     */
    private DialogReaderInterface mDialogReaderInterface;

    public static ClearFavoritesDialog newInstance(DialogReaderInterface dialogReaderInterface) {
        Debug.v();

        ClearFavoritesDialog frag = new ClearFavoritesDialog();
        frag.mDialogReaderInterface = dialogReaderInterface;

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.clear_favorites_title)
                .setMessage(R.string.clear_favorites_message)
                .setPositiveButton(R.string.clear_favorites_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mDialogReaderInterface.confirmedClearFavorites();
                    }
                })
                .setNegativeButton(R.string.clear_favorites_cancel, null)
                .create();
    }
}
