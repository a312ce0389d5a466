/*
 * At process start, routes every uncaught exception on any thread to ExceptionActivity, passing
 * the stack trace as a string extra. It then initialises SdkInitializer and creates an
 * AppOpenManager with this application.
 */
package com.belnono.tunnel;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.belnono.tunnel.activities.ExceptionActivity;
import com.belnono.tunnel.utils.AppOpenManager;

import text.StringDecoder;

import wire.SdkInitializer;

public class belnonoApplication extends Application {

    static {
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from an Application
        // context, not from an activity.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> startActivity(new Intent(this, ExceptionActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(StringDecoder.decode("", ""), Log.getStackTraceString(e))));
        SdkInitializer.getInstance().initialize(this, null, null);
        new AppOpenManager(this);

    }
}
