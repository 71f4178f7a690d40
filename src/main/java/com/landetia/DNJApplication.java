package com.landetia;

import android.app.Application;
import android.content.Context;

/**
 * Base application of the landetia helpers: keeps the running application for the utils that
 * have no context of their own (toasts, preferences, Glide).
 */
public class DNJApplication extends Application {

    /**
     * Null until onCreate has run. After that it holds this process's application.
     */
    private static Application application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    /**
     * The same object as getApplication, typed as a Context for the utils.
     */
    public static Context getContext() {
        return application;
    }

    public static Application getApplication() {
        return application;
    }
}
