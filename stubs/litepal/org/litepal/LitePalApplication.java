/*
 * A stand-in for LitePal's org.litepal.LitePalApplication, written from this app's manifest and
 * callers: the application class, which keeps its Context for DataSupport.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        return context;
    }
}
