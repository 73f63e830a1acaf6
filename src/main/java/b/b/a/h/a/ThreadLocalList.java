package b.b.a.h.a;

import com.google.common.collect.Lists;

/**
 * Each thread gets its own value, created by Lists.newArrayListWithCapacity(3) on first get.
 */
public final class ThreadLocalList extends ThreadLocal {
   @Override
   public Object initialValue() {
      return Lists.newArrayListWithCapacity(3);
   }
}
