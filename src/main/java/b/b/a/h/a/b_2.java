package b.b.a.h.a;

import b.b.a.c.K;

/**
 * Each thread gets its own value, created by K.b(3) on first get.
 */
public final class b_2 extends ThreadLocal {
   @Override
   public Object initialValue() {
      return K.b(3);
   }
}
