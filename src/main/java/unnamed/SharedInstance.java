/*
 * Holds one SharedObject that is created at class load and shared by all callers.
 */
package unnamed;

public final class SharedInstance {
   public static final SharedObject instance = new SharedObject();
}
