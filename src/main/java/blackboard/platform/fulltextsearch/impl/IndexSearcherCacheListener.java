package blackboard.platform.fulltextsearch.impl;

import blackboard.persist.CacheListener;
import blackboard.persist.PersistenceException;

/**
 * Renews the searcher of an index when the index has been updated, on this or another node. The
 * token is "index_searcher:" followed by the index name.
 */
public class IndexSearcherCacheListener implements CacheListener
{
  private final IndexImpl _index;
  private final String[] _tokens;

  public IndexSearcherCacheListener(IndexImpl index)
  {
    _index = index;
    _tokens = new String[] { "index_searcher:" + index.getName() };
  }

  @Override
  public String[] getTokens()
  {
    return _tokens;
  }

  @Override
  public void refresh(String wildcard) throws PersistenceException
  {
    _index.resetSearcher();
  }

  @Override
  public String getName()
  {
    return IndexSearcherCacheListener.class.getName();
  }
}
