package unnamed;

import java.lang.reflect.Method;

/**
 * Allocates instances by calling an instance method on a fixed receiver with the requested type.
 */
final class MethodInstanceAllocator extends InstanceAllocator {
    final Method method;
    final Object receiver;

    MethodInstanceAllocator(Method method, Object receiver) {
      this.method = method;
      this.receiver = receiver;
    }

    @SuppressWarnings("unchecked")
    public <T> T allocate(Class<T> rawType) throws Exception {
      return (T) method.invoke(receiver, rawType);
    }
  }
