/*
 * execute stores the given prompt and then starts the task. The task's call posts the prompt's
 * enum name to user/prompt and returns the server's success flag.
 */
package com.qualeto.android.activity.task;

import android.content.Context;

import com.google.inject.Inject;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.model.domain.mobile.MobilePrompt;

import java.util.Collections;

/**
 * Records on the server that the login user has seen a one-time prompt.
 */
public class AddPromptTask extends ProgressAsyncTask<Boolean> {
    @Inject
    private HttpHelper httpHelper;
    private MobilePrompt prompt;

    public AddPromptTask(Context context) {
        super(context, false);
    }

    /**
     * prompt must be set before the task runs. Calling the inherited execute() alone leaves it
     * null, so call would throw.
     */
    public void execute(MobilePrompt prompt) {
        this.prompt = prompt;
        super.execute();
    }

    @Override
    public Boolean call() throws Exception {
        return httpHelper.post("user/prompt", Collections.singletonMap("prompt", prompt.name()), Boolean.class,
                "success");
    }
}
