package com.qualeto.android.activity.task;

import android.content.Context;

import com.google.inject.Inject;
import com.qualeto.android.activity.domain.UserDetailInfo;
import com.qualeto.android.model.helper.HttpHelper;

import java.util.Collections;

/**
 * Loads the login user's detail info (numbers and the prompts already shown); each execute runs
 * its own task, so one injected instance serves any number of calls.
 */
public class LoadUserDetailInfoTask {
    @Inject
    private HttpHelper httpHelper;

    /**
     * Gets the context that was passed to execute.
     */
    public static abstract class LoadCallback {
        protected abstract void onSuccess(Context context, UserDetailInfo userDetailInfo);
    }

    public void execute(final Context context, boolean showProgress, final LoadCallback callback) {
        // A new task for every call, so calls may overlap and each runs its own request.
        new ProgressAsyncTask<UserDetailInfo>(context, showProgress) {
            @Override
            public UserDetailInfo call() throws Exception {
                // The "userDetailInfo" member of the answer; a refused session is handled by
                // ProgressAsyncTask.
                return httpHelper.get("user/detail", Collections.emptyMap(), UserDetailInfo.class, "userDetailInfo");
            }

            @Override
            protected void onSuccess(UserDetailInfo userDetailInfo) throws Exception {
                callback.onSuccess(context, userDetailInfo);
            }
        }.execute();
    }
}
