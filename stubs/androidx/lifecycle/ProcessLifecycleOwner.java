// Stand-in for androidx.lifecycle's ProcessLifecycleOwner: follows the application's activities and
// dispatches ON_START to its observers when an activity starts while none was started (the app's start,
// and each return from the background), through each observer's generated <class>_LifecycleAdapter.
package androidx.lifecycle;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ProcessLifecycleOwner implements LifecycleOwner, Application.ActivityLifecycleCallbacks {
    private static ProcessLifecycleOwner instance;
    private final Application application;
    private final List<GeneratedAdapter> adapters = new ArrayList<>();
    private int started;

    private final Lifecycle lifecycle = new Lifecycle() {
        @Override
        public void addObserver(LifecycleObserver observer) {
            String name = observer.getClass().getName() + "_LifecycleAdapter";
            GeneratedAdapter adapter;
            try {
                adapter = (GeneratedAdapter) Class.forName(name, true, observer.getClass().getClassLoader())
                        .getConstructor(observer.getClass()).newInstance(observer);
            } catch (ReflectiveOperationException e) {
                // A missing adapter throws here, unlike androidx, which falls back to reflection
                // over the observer's @OnLifecycleEvent methods.
                throw new IllegalArgumentException("No generated adapter " + name, e);
            }
            adapters.add(adapter);
            // A late observer receives only ON_START, while androidx first replays ON_CREATE.
            if (started > 0) dispatch(adapter);
        }
    };

    private ProcessLifecycleOwner(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    /** The owner of the current application's process (a new application, as in a new test, gets a new one). */
    public static synchronized ProcessLifecycleOwner get() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application) {
            instance = new ProcessLifecycleOwner(application);
        }
        return instance;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    private void dispatch(GeneratedAdapter adapter) {
        MethodCallsLogger logger = new MethodCallsLogger();
        adapter.callMethods(this, Lifecycle.Event.ON_START, false, logger);
        adapter.callMethods(this, Lifecycle.Event.ON_START, true, logger);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0) {
            for (GeneratedAdapter adapter : new ArrayList<>(adapters)) dispatch(adapter);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // No ON_STOP is sent, unlike androidx, which dispatches ON_STOP after the last started
        // activity stops.
        if (started > 0) started--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
