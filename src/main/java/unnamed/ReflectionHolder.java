/*
 * Picks one ReflectionSupport at class load: the full implementation if it can be loaded and
 * instantiated, otherwise a plain ReflectionSupport.
 */
package unnamed;

public final class ReflectionHolder {
   public static final ReflectionSupport factory;

   static {
      // Prefer the full Kotlin reflection implementation when it is on the classpath.
      ReflectionSupport loaded;
      try {
         loaded = (ReflectionSupport)Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
      } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
         loaded = null;
      }

      ReflectionSupport resolved = loaded;
      if (loaded == null) {
         resolved = new ReflectionSupport();
      }

      factory = resolved;
   }

   /**
    * The shared factory is not used beyond getClass, and each call returns a new ClassHandle for
    * the given class.
    */
   public static ClassHandle getOrCreateKotlinClass(Class type) {
      ReflectionSupport current = factory;
      current.getClass();
      return new ClassHandle(type);
   }
}
