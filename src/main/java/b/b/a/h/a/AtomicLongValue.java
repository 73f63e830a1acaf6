package b.b.a.h.a;

import com.google.common.util.concurrent.AtomicLongMap;

import java.util.concurrent.atomic.AtomicLong;

import com.google.common.base.Function;

public class a_2 implements Function {
   /**
    * The map argument is ignored and not kept.
    */
   public a_2(AtomicLongMap outer) {
   }

   @Override
   public Object apply(Object from) {
      // Input that is not an AtomicLong throws ClassCastException.
      return ((AtomicLong) from).get();
   }
}
