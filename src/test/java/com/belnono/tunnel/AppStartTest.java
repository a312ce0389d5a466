package com.belnono.tunnel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import adinternal.AdFactory;
import adinternal.MobileAdsHolder;
import appopen.AppOpenAd;
import com.belnono.tunnel.activities.ExceptionActivity;
import com.belnono.tunnel.utils.AppOpenManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appOpenAdIsLoadedAtStartAndShownOnReturn() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof belnonoApplication);
        List<Object> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        AppOpenManager manager = (AppOpenManager) callbacks.stream()
                .filter(c -> c instanceof AppOpenManager).findFirst().orElseThrow();
        List<AppOpenAd> shown = new ArrayList<>();
        MobileAdsHolder.instance.adFactory = new AdFactory() { // the SDK's blank ads, recording when shown
            @Override
            public AppOpenAd newAd() {
                return new AppOpenAd() {
                    @Override
                    public void show(Activity activity) {
                        shown.add(this);
                        super.show(activity);
                    }
                };
            }
        };
        assertNull(manager.appOpenAd);

        ActivityController<ExceptionActivity> controller = Robolectric.buildActivity(ExceptionActivity.class).setup();
        AppOpenAd first = manager.appOpenAd;
        assertNotNull("starting the app loads an ad", first);
        assertTrue("nothing shown at the app's start", shown.isEmpty());

        ActivityController<ExceptionActivity> second = Robolectric.buildActivity(ExceptionActivity.class).setup();
        assertTrue("a second screen is no return to the app", shown.isEmpty());
        second.pause().stop();
        controller.pause().stop();
        assertSame(first, manager.appOpenAd);
        assertTrue(shown.isEmpty());

        controller.start().resume();
        assertEquals("the held ad is shown on return", List.of(first), shown);
        assertFalse(AppOpenManager.isShowingAd);
        assertNotNull("a new ad is loaded after dismissal", manager.appOpenAd);
        assertNotSame(first, manager.appOpenAd);
        assertSame(controller.get(), manager.currentActivity);
    }

    @Test
    public void uncaughtExceptionOpensExceptionActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("tunnel broke");
        });
        thread.start();
        thread.join();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("the crash opens a screen", intent);
        assertEquals(ExceptionActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ExceptionActivity activity = Robolectric.buildActivity(ExceptionActivity.class, intent).setup().get();
        TextView text = findText(activity.findViewById(android.R.id.content));
        assertTrue(text.getText().toString().contains("java.lang.IllegalStateException: tunnel broke"));
    }

    private static TextView findText(android.view.View view) {
        if (view instanceof TextView) return (TextView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
