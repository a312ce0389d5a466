// Stand-in for androidx.lifecycle: the owner of a Lifecycle.
package androidx.lifecycle;

public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
