package blackboard.util.memory;

/**
 * Something that can give memory back when the heap runs low, e.g. a cache.
 */
public interface Panicable
{
  public void cleanupOnLowMemory();
}
