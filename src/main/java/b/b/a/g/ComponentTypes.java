package b.b.a.g;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;

/**
 * Type helpers for ComponentTypeVisitor.
 */
public final class ComponentTypes {
   private ComponentTypes() {
   }

   /**
    * The element type of the first bound that is an array type, or null when no bound is one.
    */
   public static Type arrayComponentOf(Type[] bounds) {
      for (Type bound : bounds) {
         if (bound instanceof GenericArrayType) {
            return ((GenericArrayType) bound).getGenericComponentType();
         }
         if (bound instanceof Class && ((Class<?>) bound).isArray()) {
            return ((Class<?>) bound).getComponentType();
         }
      }
      return null;
   }
}
