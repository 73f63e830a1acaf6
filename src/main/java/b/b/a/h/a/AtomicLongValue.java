/*
 * Guava Function that turns an AtomicLong into its current value, boxed as an Object. The
 * constructor ignores its AtomicLongMap argument.
 */
package b.b.a.h.a;

import com.google.common.util.concurrent.AtomicLongMap;

import java.util.concurrent.atomic.AtomicLong;

import com.google.common.base.Function;

public class AtomicLongValue implements Function {
   public AtomicLongValue(AtomicLongMap outer) {
   }

   @Override
   public Object apply(Object from) {
      // An input that is not an AtomicLong throws ClassCastException.
      return ((AtomicLong) from).get();
   }
}
