package b.b.a.g;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

/**
 * Visitor over the kinds of java.lang.reflect.Type; each kind has its own a overload, which does
 * nothing unless a subclass such as v replaces it.
 */
public abstract class t {
   public void a(TypeVariable<?> typeVariable) {
   }

   public void a(WildcardType wildcardType) {
   }

   public void a(GenericArrayType genericArrayType) {
   }

   public void a(Class<?> cClass) {
   }
}
