package com.belnono.tunnel.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import common.Preconditions;

import text.StringDecoder;

import adlog.AdLog;

import adapi.AdError;

import java.util.Objects;

import appopen.AppOpenAd;

import adinternal.AdCallbackWrapper;
import adinternal.AdConfig;
import adinternal.AdFactory;
import adinternal.AdService;
import adinternal.AdServiceFactory;
import adinternal.AdSettings;
import adinternal.AdSizeSpec;
import adinternal.AdapterFactory;
import adinternal.AppOpenOptions;
import adinternal.MobileAdsHolder;
import adinternal.RequestConverter;

import core.ForegroundAdCallback;

/**
 * App open manager class
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    public static final String TAG = StringDecoder.decode("", "");
    public AppOpenAd appOpenAd = null;
    public static boolean isShowingAd = false;
    public Activity currentActivity;
    public final Application application;

    /**
     * Callback to be invoked when the app open ad is loaded.
     */
    public AppOpenAd.LoadCallback loadCallback;

    public AppOpenManager(Application application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

    }

    public void loadAd() {
        // Do not load an ad if one is already available.
        if (appOpenAd != null) {
            return;
        }

        loadCallback =
                new AppOpenAd.LoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {

                        AppOpenManager.this.appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(AdError loadAdError) {
                        Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        Log.d(StringDecoder.decode("", ""), loadAdError.toString());
                    }
                };
        AdSettings adSettings = new AdSettings();
        adSettings.testDeviceIds.add("");
        AdConfig configuration = new AdConfig(adSettings);
        String appOpenId = StringDecoder.decode("", "");
        Preconditions.checkNotNull(application, "Context cannot be null.");
        AdapterFactory adapterFactory = new AdapterFactory();
        RequestConverter requestConverter = RequestConverter.instance;
        try {
            AdSizeSpec adSize = AdSizeSpec.forAppOpen();
            AdFactory adFactory = MobileAdsHolder.instance.adFactory;
            Objects.requireNonNull(adFactory);
            AdService adService = new AdServiceFactory(adFactory, application, adSize, appOpenId, adapterFactory).create(application, false);
            AppOpenOptions options = new AppOpenOptions(1);
            if (adService != null) {
                adService.setAppOpenOptions(options);
                adService.setLoadCallback(new AdCallbackWrapper(loadCallback, appOpenId));
                adService.loadAd(requestConverter.convert(application, configuration));
            }
        } catch (RemoteException e) {
            AdLog.logError("#007 Could not call remote method.", e);
        }
    }


    @OnLifecycleEvent(value = Lifecycle.Event.ON_START)
    public void onStart() {
        if (!isShowingAd && appOpenAd != null) {
            Log.d(TAG, StringDecoder.decode("", ""));

            ForegroundAdCallback fullScreenContentCallback =
                    new ForegroundAdCallback(AppOpenManager.this);
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);

        } else {
            Log.d(TAG, StringDecoder.decode("", ""));
            loadAd();
        }
        Log.d(TAG, StringDecoder.decode("", ""));

    }


    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity = null;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

}
