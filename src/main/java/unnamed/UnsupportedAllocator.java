package unnamed;

/**
 * Fallback allocator; every call throws, naming the type it was asked for.
 */
final class UnsupportedAllocator extends InstanceAllocator {
    public <T> T allocate(Class<T> rawType) {
      throw new UnsupportedOperationException("Cannot allocate " + rawType);
    }
  }
