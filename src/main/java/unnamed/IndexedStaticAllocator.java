package unnamed;

import java.lang.reflect.Method;

/**
 * Allocates by calling a static method with the type and a fixed int argument.
 */
final class IndexedStaticAllocator extends InstanceAllocator {
    final Method method;
    final int index;

    IndexedStaticAllocator(Method method, int index) {
      this.method = method;
      this.index = index;
    }

    @SuppressWarnings("unchecked")
    public <T> T allocate(Class<T> rawType) throws Exception {
      return (T) method.invoke(null, rawType, index);
    }
  }
