package com.belnono.tunnel;

import android.app.Application;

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
        SdkInitializer.getInstance().initialize(this, null, null);
        new AppOpenManager(this);

    }
}
