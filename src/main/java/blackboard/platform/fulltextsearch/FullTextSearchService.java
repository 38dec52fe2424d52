package blackboard.platform.fulltextsearch;

/**
 * Hands out the full text indexes of the current virtual installation.
 */
public interface FullTextSearchService
{
  /**
   * @return The index with the name; it need not exist on disk yet.
   */
  public Index getIndex(String name);
}
