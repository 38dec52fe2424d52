package blackboard.platform.fulltextsearch.impl;

import blackboard.persist.BbPersistenceManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.fulltextsearch.FullTextSearchException;
import blackboard.platform.fulltextsearch.FullTextSearchService;
import blackboard.platform.fulltextsearch.Index;
import blackboard.platform.log.LogServiceFactory;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the indexes in the directory fulltextsearch/&lt;index name&gt; of the virtual
 * installation's data directory. Each index's searcher is cached until the index is updated.
 */
public class FullTextSearchServiceImpl implements FullTextSearchService
{
  private static final String INDEX_DIR = "fulltextsearch";

  private final Map<String, IndexImpl> _indexes = new ConcurrentHashMap<String, IndexImpl>();

  @Override
  public synchronized Index getIndex(String name)
  {
    File dir;
    try
    {
      dir = new File(new File(FileSystemServiceFactory.getInstance().getVIDataDirectory(), INDEX_DIR), name);
    }
    catch (Exception e)
    {
      throw new FullTextSearchException(e);
    }
    IndexImpl index = _indexes.get(dir.getAbsolutePath());
    if (index == null)
    {
      index = new IndexImpl(name, dir);
      _indexes.put(dir.getAbsolutePath(), index);
      registerCacheListener(index);
    }
    return index;
  }

  /**
   * Lets the searcher of the index be renewed when another node updates the index.
   */
  private void registerCacheListener(IndexImpl index)
  {
    try
    {
      BbPersistenceManager.getInstance(ContextManagerFactory.getInstance().getContext().getVirtualInstallation())
          .registerCacheListener(new IndexSearcherCacheListener(index));
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logWarning("Could not register the searcher cache listener of index " + index.getName(), e);
    }
  }
}
