package b.b.a.h.a;

import com.google.common.util.concurrent.AtomicLongMap;

import java.util.concurrent.atomic.AtomicLong;

import b.b.a.a.l;

public class a_2 implements l {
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
