// Stand-in for androidx.lifecycle: what the annotation processor's <observer>_LifecycleAdapter implements.
package androidx.lifecycle;

public interface GeneratedAdapter {
    void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger);
}
