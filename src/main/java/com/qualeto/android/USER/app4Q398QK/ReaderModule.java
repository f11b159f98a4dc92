package com.qualeto.android.USER.app4Q398QK;

import android.app.Application;
import android.util.DisplayMetrics;

import com.androidquery.AQuery;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.qualeto.android.R;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.model.helper.NetworkStatusHelper;
import com.qualeto.android.model.service.ArticleBatchDownloadService;
import com.qualeto.android.model.service.ExecutorManager;
import com.qualeto.android.model.service.ImageDownloadService;
import com.qualeto.model.service.JacksonMapper;

/**
 * The app's bindings on top of RoboGuice's: the objects that have no injectable constructor.
 */
public class ReaderModule extends AbstractModule {

    @Override
    protected void configure() {
    }

    @Provides
    @Singleton
    DisplayMetrics provideDisplayMetrics(Application application) {
        return application.getResources().getDisplayMetrics();
    }

    @Provides
    @Singleton
    AQuery provideAQuery(Application application) {
        return new AQuery(application);
    }

    @Provides
    @Singleton
    ImageDownloadService provideImageDownloadService(ExecutorManager executorManager, FileHelper fileHelper,
            DisplayMetrics displayMetrics, Application application) {
        return new ImageDownloadService(executorManager, fileHelper, displayMetrics.widthPixels, application);
    }

    @Provides
    @Singleton
    ArticleBatchDownloadService provideArticleBatchDownloadService(ExecutorManager executorManager,
            NetworkStatusHelper networkHelper, HttpHelper httpHelper, FileHelper fileHelper,
            JacksonMapper jacksonMapper, DisplayMetrics displayMetrics, Application application) {
        return new ArticleBatchDownloadService(executorManager, networkHelper, httpHelper, fileHelper,
                jacksonMapper, displayMetrics, application.getString(R.string.path_article_filename));
    }
}
