/*
 * Stores the array component type of a reflected type into the shared AtomicReference passed to
 * the constructor, choosing the lookup by the kind of type being visited. The caller creates the
 * reference, runs the visitor and then reads result. Type variables and wildcards hand their
 * bounds to ComponentTypes.arrayComponentOf.
 */
package b.b.a.g;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.concurrent.atomic.AtomicReference;

public final class ComponentTypeVisitor extends TypeVisitor {
   public final AtomicReference result;

   public ComponentTypeVisitor(AtomicReference reference) {
      this.result = reference;
   }

   @Override
   public void visit(TypeVariable<?> typeVariable) {
      this.result.set(ComponentTypes.arrayComponentOf(typeVariable.getBounds()));
   }

   @Override
   public void visit(WildcardType wildcardType) {
      this.result.set(ComponentTypes.arrayComponentOf(wildcardType.getUpperBounds()));
   }

   @Override
   public void visit(GenericArrayType genericArrayType) {
      this.result.set(genericArrayType.getGenericComponentType());
   }

   @Override
   public void visit(Class<?> cClass) {
      // getComponentType returns null for a non-array class, so result is then set to null.
      this.result.set(cClass.getComponentType());
   }
}
