/*
 * Gives every caller the one FullTextSearchServiceImpl built when the class loads, so all callers
 * share its cache of indexes.
 */
package blackboard.platform.fulltextsearch;

import blackboard.platform.fulltextsearch.impl.FullTextSearchServiceImpl;

public class FullTextSearchServiceFactory
{
  private static final FullTextSearchService _instance = new FullTextSearchServiceImpl();

  public static FullTextSearchService getInstance()
  {
    return _instance;
  }
}
