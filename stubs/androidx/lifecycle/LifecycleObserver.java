// Stand-in for androidx.lifecycle: marks an object that follows a Lifecycle.
package androidx.lifecycle;

public interface LifecycleObserver {
}
