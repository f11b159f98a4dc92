/*
 * An indeterminate progress dialog that shows the loading string and needs no further setup before
 * show.
 */
package com.qualeto.android.view;

import android.app.ProgressDialog;
import android.content.Context;

import com.qualeto.android.R;

public class ProgressingDialog extends ProgressDialog {

    public ProgressingDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setMessage(context.getString(R.string.loading));
    }
}
