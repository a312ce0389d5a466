// Stand-in for androidx.lifecycle: records, for one dispatched event, which observer methods were called.
package androidx.lifecycle;

import java.util.HashMap;
import java.util.Map;

public class MethodCallsLogger {
    /**
     * There is no approveCall here, unlike androidx, whose generated adapters use the map through
     * that method.
     */
    public Map<String, Integer> mCalledMethods = new HashMap<>();
}
