package unnamed;

import java.lang.reflect.Method;

/**
 * Allocates by calling a static method with the type and Object.class as arguments.
 */
final class StaticMethodAllocator extends InstanceAllocator {
    final Method method;

    StaticMethodAllocator(Method method) {
      this.method = method;
    }

    @SuppressWarnings("unchecked")
    public <T> T allocate(Class<T> rawType) throws Exception {
      return (T) method.invoke(null, rawType, Object.class);
    }
  }
