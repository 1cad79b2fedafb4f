package io.voodoo.tools.offload;

import android.app.Application;

/**
 * The start: tracks the first session and schedules the offloaded API calls at launch.
 */
public class OffloadingApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new OffloadingLifecycleHandler(this));
        OffloadApiManager.getInstance().scheduleWork(this);
    }
}
