/*
 * Base class for background tasks. onPreExecute may open a dialog, and RoboAsyncTask runs call()
 * off the main thread. onException sends each failure either to session invalidation or to
 * processOwnException, and onFinally always dismisses the dialog. Subclasses supply call() and
 * usually onSuccess, and override processOwnException to change or silence the failure message.
 */
package com.qualeto.android.activity.task;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.google.inject.Inject;
import com.qualeto.android.R;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.model.service.BaseUserService;
import com.qualeto.android.util.Logger;
import com.qualeto.android.util.ToastUtil;
import com.qualeto.android.view.ProgressingDialog;

import roboguice.util.RoboAsyncTask;

/**
 * A background task that shows a progress dialog over its activity while it runs. A session the
 * server refuses marks the login invalid; every other failure goes to processOwnException.
 */
public abstract class ProgressAsyncTask<T> extends RoboAsyncTask<T> {
    private static final Logger logger = new Logger(ProgressAsyncTask.class);

    @Inject
    private BaseUserService userService;
    private boolean showProgress;
    private ProgressingDialog progressDialog;

    /**
     * The one-argument form shows the dialog by default.
     */
    protected ProgressAsyncTask(Context context) {
        this(context, true);
    }

    protected ProgressAsyncTask(Context context, boolean showProgress) {
        super(context);
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() throws Exception {
        // A dialog needs an activity window, so other contexts run without one.
        if (showProgress && context instanceof Activity) {
            progressDialog = new ProgressingDialog(context);
            progressDialog.show();
        }
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        // HttpHelper throws this type only for an HTTP 401 answer.
        if (e instanceof HttpHelper.SessionRefusedException) {
            logger.w("Session refused by the server.");
            userService.markUserInfoInvalid();
            ToastUtil.show(context, R.string.toast_session_refused, Toast.LENGTH_SHORT);
        } else {
            processOwnException(e);
        }
    }

    /**
     * Default failure handling is to log the error and show the generic network-error toast.
     */
    protected void processOwnException(Exception e) throws RuntimeException {
        logger.e(e);
        ToastUtil.show(context, R.string.toast_network_error, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onFinally() throws RuntimeException {
        // The dialog is null when none was shown, either because showProgress was false or because
        // the context was not an Activity. Resetting it to null means it is dismissed only once.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
