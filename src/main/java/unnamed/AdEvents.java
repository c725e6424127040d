/*
 * AdEventListener declares no methods, so it serves only as a type.
 */
package unnamed;

/** Ad events of the app; XeqApplication keeps their listeners. Nothing of this version sends one. */
public final class AdEvents {
    public interface AdEventListener {
    }
}
