// Stand-in for the ad SDK's error type: the ad stand-ins report no errors, so it carries nothing.
package adapi;

public class AdError {
}
