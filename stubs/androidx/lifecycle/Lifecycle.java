// Stand-in for androidx.lifecycle (the served artifacts keep MethodCallsLogger's map private and ship
// ProcessLifecycleOwner only as an AAR): the members this app calls, and nothing more.
package androidx.lifecycle;

public abstract class Lifecycle {
    public abstract void addObserver(LifecycleObserver observer);

    /**
     * Event holds only ON_START, while androidx also has ON_CREATE, ON_RESUME, ON_PAUSE, ON_STOP,
     * ON_DESTROY and ON_ANY.
     */
    public enum Event { ON_START }
}
