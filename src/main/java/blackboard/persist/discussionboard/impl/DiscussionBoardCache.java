/*
 * Caches discussion board message lists in a named shared cache, keyed by an id and scoped to the
 * database instance name. Every get, put and flush method builds its key the same way: "vi:bbuid:"
 * + instance name + ":" + a filtered or unfiltered prefix + id. Filtered and unfiltered entries
 * for the same id therefore never collide. For example, instance "bb" and id "42" give
 * "vi:bbuid:bb:dbcollect:42" for the plain list. The single instance is created lazily by
 * getInstance.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.Message;
import blackboard.db.BbDatabase;
import blackboard.persist.cache.SimpleCache;
import blackboard.platform.log.LogServiceFactory;

import java.util.List;

public final class DiscussionBoardCache extends SimpleCache
{
  /**
   * Lazily created single instance, assigned only inside the synchronized getInstance.
   */
  private static DiscussionBoardCache INSTANCE = null;
    
  private static final String COLLECT_MSGLIST_FILTERED_PREFIX = "dbcollect.filtered:";
  private static final String COLLECT_MSGLIST_PREFIX = "dbcollect:";
  private static final String VIRTUAL_INSTALLATION = "vi:bbuid:";
  
  public static final String CACHE_NAME = "dbCache";
  
  /**
   * Instance segment of every key; it stays null if the lookup in the constructor fails, and the
   * keys then contain the text "null".
   */
  private String _viUID = null;

  private DiscussionBoardCache()
  {
    super(CACHE_NAME);
    try
    {
      _viUID = BbDatabase.getDefaultInstanceName();
    }
    catch (Exception e)
    {
      // A failure to read the instance name is logged, not thrown, so the cache is still created.
      LogServiceFactory.getInstance().logError("Problem instantiating Discussion Board Cache",e);
    }
  }

  // Synchronized so that the shared instance is created only once
  public static synchronized DiscussionBoardCache getInstance()
  {
    if (INSTANCE == null)
    {
      INSTANCE = new DiscussionBoardCache();
    }
    return INSTANCE;
  }
  
  public List<Message> getFilteredMsgListById(String id) throws Exception
  {
    StringBuilder cacheKey = new StringBuilder(50);
    cacheKey.append(VIRTUAL_INSTALLATION);
    cacheKey.append(_viUID);
    cacheKey.append(":");
    cacheKey.append(COLLECT_MSGLIST_FILTERED_PREFIX);
    cacheKey.append(id);

    // The cached value is cast to a message list without checking its type.
    List<Message> result = (List<Message>) getCache().get(CACHE_NAME, cacheKey.toString());
    
    return result;
  }

  public List<Message> getMsgListById(String id) throws Exception
  {
    StringBuilder cacheKey = new StringBuilder(50);
    cacheKey.append(VIRTUAL_INSTALLATION);
    cacheKey.append(_viUID);
    cacheKey.append(":");
    cacheKey.append(COLLECT_MSGLIST_PREFIX);
    cacheKey.append(id);
    
    List<Message> result = (List<Message>) getCache().get(CACHE_NAME, cacheKey.toString());
    
    return result;
  }

  public void putFilteredMsgsInCache(String id, List<Message> msgs)
  {
    StringBuilder cacheKey = new StringBuilder(50);
    cacheKey.append(VIRTUAL_INSTALLATION);
    cacheKey.append(_viUID);
    cacheKey.append(":");
    cacheKey.append(COLLECT_MSGLIST_FILTERED_PREFIX);
    cacheKey.append(id);
    
    getCache().put(CACHE_NAME, cacheKey.toString(), msgs);
  }

  public void putMsgsInCache(String id, List<Message> msgs)
  {
    StringBuilder cacheKey = new StringBuilder(50);
    cacheKey.append(VIRTUAL_INSTALLATION);
    cacheKey.append(_viUID);
    cacheKey.append(":");
    cacheKey.append(COLLECT_MSGLIST_PREFIX);
    cacheKey.append(id);
    
    getCache().put(CACHE_NAME, cacheKey.toString(), msgs);
  }

  /**
   * Removes only the unfiltered list; the filtered list for the same id needs
   * flushFilteredMsgListBySessionId.
   */
  public void flushMsgListBySessionId(String id)
  {
    StringBuilder cacheKey = new StringBuilder(50);
    cacheKey.append(VIRTUAL_INSTALLATION);
    cacheKey.append(_viUID);
    cacheKey.append(":");
    cacheKey.append(COLLECT_MSGLIST_PREFIX);
    cacheKey.append(id);
    
    getCache().flush(CACHE_NAME, cacheKey.toString());
  }

  public void flushFilteredMsgListBySessionId(String id)
  {
    StringBuilder cacheKey = new StringBuilder(50);
    cacheKey.append(VIRTUAL_INSTALLATION);
    cacheKey.append(_viUID);
    cacheKey.append(":");
    cacheKey.append(COLLECT_MSGLIST_FILTERED_PREFIX);
    cacheKey.append(id);
    
    getCache().flush(CACHE_NAME, cacheKey.toString());
  }
  
  /**
   * Changes the instance segment used by every later key, so entries stored under the previous
   * value are no longer reached by these methods.
   */
  public void setVIBbUID(String viUID)
  {
    _viUID = viUID;
  }
  
}
