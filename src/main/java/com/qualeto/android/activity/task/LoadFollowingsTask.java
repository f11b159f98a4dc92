package com.qualeto.android.activity.task;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.google.inject.Inject;
import com.qualeto.android.R;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.util.Logger;
import com.qualeto.android.util.ToastUtil;
import com.qualeto.model.domain.mobile.MobileUserInfo;
import com.qualeto.model.service.JacksonMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

import roboguice.RoboGuice;
import roboguice.util.SafeAsyncTask;

/**
 * Loads the login user's followings from the server and keeps them in the account's own file
 * named key. With loadCacheFirst, a cached list is handed to onData before the server answers.
 */
public abstract class LoadFollowingsTask extends SafeAsyncTask<List<MobileUserInfo>> {
    private static final Logger logger = new Logger(LoadFollowingsTask.class);

    @Inject
    private HttpHelper httpHelper;
    @Inject
    private FileHelper fileHelper;
    @Inject
    private JacksonMapper jacksonMapper;
    private Context context;
    private TypeReference<List<MobileUserInfo>> typeRef;
    private String key;
    private boolean loadCacheFirst;
    /**
     * Set on the background thread and read in onException on the handler's thread, hence
     * volatile.
     */
    private volatile boolean cacheShown;

    public LoadFollowingsTask(Context context, TypeReference<List<MobileUserInfo>> typeRef, Handler handler,
            String key, boolean loadCacheFirst) {
        super(handler);
        // SafeAsyncTask doesn't inject itself; without this call the @Inject fields stay null.
        RoboGuice.getInjector(context).injectMembers(this);
        this.context = context;
        this.typeRef = typeRef;
        this.key = key;
        this.loadCacheFirst = loadCacheFirst;
    }

    /**
     * Runs on the handler's thread, once for the cached list and once for the server's.
     */
    abstract protected void onData(List<MobileUserInfo> userInfos);

    @Override
    public List<MobileUserInfo> call() throws Exception {
        if (loadCacheFirst) {
            // A missing private file reads as an empty list, never null.
            final List<MobileUserInfo> cached = fileHelper.read(key, typeRef, true);
            // An empty cache isn't handed on, so the screen keeps waiting, and a failed load still
            // delivers the empty list from onException.
            if (!cached.isEmpty()) {
                cacheShown = true;
                // Posted before the server request starts, so the cached list reaches onData ahead
                // of the server's.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onData(cached);
                    }
                });
            }
        }
        // Empty parameters add no query string.
        List<MobileUserInfo> userInfos = httpHelper.get("user/followings", Collections.emptyMap(), typeRef,
                "followings");
        // The cache is replaced only after a successful load. If the write fails, the loaded list
        // goes to onException instead of onData.
        fileHelper.write(jacksonMapper.toJson(userInfos), key, true);
        return userInfos;
    }

    @Override
    protected void onSuccess(List<MobileUserInfo> userInfos) throws Exception {
        onData(userInfos);
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        logger.e("Fail to load followings.", e);
        ToastUtil.show(context, R.string.toast_network_error, Toast.LENGTH_SHORT);
        // Without a cached list the screen still gets an answer, so it can stop waiting.
        if (!cacheShown) {
            onData(new ArrayList<MobileUserInfo>());
        }
    }
}
