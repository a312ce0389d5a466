// Stand-in for the ad SDK's mediation adapter factory: there are no adapters.
package adinternal;

public class AdapterFactory {
}
