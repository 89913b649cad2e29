/*
 * Dialog button handler that only closes the dialog it belongs to, whichever button was pressed.
 */
package com.lorlefen.andrd.bizcard.help;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
