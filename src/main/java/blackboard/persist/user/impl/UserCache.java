package blackboard.persist.user.impl;

import blackboard.data.user.User;
import blackboard.persist.AbstractObjectCache;
import blackboard.util.StringUtil;

import java.util.List;

/**
 * This class provides APIs for getting user objects from the cache, and some ways to flush the cache.
 */
public class UserCache extends AbstractObjectCache<User>
{
  private static final String CACHE_NAME = "blackboard.data.user.User";

  /**
   * Prefixes put usernames and batch UIDs in separate key spaces, so a username equal to another
   * user's batch UID does not collide.
   */
  private static final String BATCHUID_KEY_PREFIX = "batchUid:";

  private static final String USERNAME_KEY_PREFIX = "userName:";

  /**
   * Get an instance of this class. This is a singleton class and only one instance of this class can be obtained.
   * 
   * @return UserCache
   */
  public static final UserCache getInstance()
  {
    return INSTANCE;
  }

  /**
   * Gets a user object from the cache by its username.
   * 
   * @param userName
   *          the username of the user you are looking for.
   * @return the found user, or null if no found.
   */
  public User getByUserName(String userName)
  {
    return getByKey(userName, USERNAME_KEY_PREFIX);
  }

  /**
   * Gets a user object from the cache by its batchUid.
   * 
   * @param batchUid
   *          the batchUid of the user you are looking for.
   * @return the found user, or null if no found.
   */
  public User getByBatchUid(String batchUid)
  {
    return getByKey(batchUid, BATCHUID_KEY_PREFIX);
  }

  /** flush the user cache by userName */
  public void flushByUserName(String userName)
  {
    flushByKey(userName, USERNAME_KEY_PREFIX);
  }

  /** flush the user cache by batchUid */
  public void flushByBatchId(String batchUid)
  {
    flushByKey(batchUid, BATCHUID_KEY_PREFIX);
  }

  /**
   * CACHE_NAME and the prefixes are compile-time constants, so they are set before this instance
   * is created during class initialisation.
   */
  private static final UserCache INSTANCE = new UserCache();

  @Override
  protected List<String> getKeys(User t)
  {
    // Extends the parent's keys so a cached user is also found by username and batch UID. A null
    // or empty value adds no key, so that user cannot be fetched or flushed by that field.
    List<String> keys = super.getKeys(t);
    if (t != null)
    {
      String s = t.getUserName();
      if (StringUtil.notEmpty(s))
      {
        keys.add(USERNAME_KEY_PREFIX + s);
      }
      s = t.getBatchUid();
      if (StringUtil.notEmpty(s))
      {
        keys.add(BATCHUID_KEY_PREFIX + s);
      }
    }
    return keys;
  }

  @Override
  protected String getCacheName()
  {
    return CACHE_NAME;
  }
}
