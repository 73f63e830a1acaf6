package b.b.a.g;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stores in the shared reference the element or bound type of each visited kind; for a non-array
 * Class the stored value is null.
 */
public final class v extends t {
   public final AtomicReference b_4;

   public v(AtomicReference reference) {
      this.b_4 = reference;
   }

   @Override
   public void a(TypeVariable<?> typeVariable) {
      this.b_4.set(A.a(typeVariable.getBounds()));
   }

   @Override
   public void a(WildcardType wildcardType) {
      this.b_4.set(A.a(wildcardType.getUpperBounds()));
   }

   @Override
   public void a(GenericArrayType genericArrayType) {
      this.b_4.set(genericArrayType.getGenericComponentType());
   }

   @Override
   public void a(Class<?> cClass) {
      this.b_4.set(cClass.getComponentType());
   }
}
