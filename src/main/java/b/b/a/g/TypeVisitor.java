package b.b.a.g;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

/**
 * Visitor over the kinds of java.lang.reflect.Type; each kind has its own visit overload, which
 * does nothing unless a subclass such as ComponentTypeVisitor replaces it.
 */
public abstract class TypeVisitor {
   public void visit(TypeVariable<?> typeVariable) {
   }

   public void visit(WildcardType wildcardType) {
   }

   public void visit(GenericArrayType genericArrayType) {
   }

   public void visit(Class<?> cClass) {
   }
}
