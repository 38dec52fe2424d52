package blackboard.data;

/**
 * Flag interface for objects that can be marked complete and then no longer modified.
 */
public interface Immutable
{
  /**
   * Once this is called, a modification should raise ImmutableException.
   */
  public void setComplete();
}
