/*
 * Confirm-dialog builder whose message comes from a string resource; subclasses only supply the OK
 * action.
 */
package com.qualeto.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.qualeto.android.R;

/**
 * A message with OK and cancel; OK runs onClickButton1, cancel only closes the dialog.
 */
public abstract class UserPromptDialogBuilder extends AlertDialog.Builder {

    /**
     * Both buttons are set here, so after construction a caller only needs create or show.
     */
    public UserPromptDialogBuilder(Context context, int messageId) {
        super(context);
        setMessage(messageId);
        setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onClickButton1();
            }
        });
        setNegativeButton(R.string.cancel, null);
    }

    public abstract void onClickButton1();
}
