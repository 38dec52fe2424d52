package blackboard.platform.nautilus.service.internal;

import blackboard.data.user.User;
import blackboard.db.BbDatabase;
import blackboard.persist.Id;
import blackboard.persist.cache.SimpleCache;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.nautilus.NotificationException;
import blackboard.platform.nautilus.internal.ExtendedNotificationItem;
import blackboard.platform.nautilus.internal.NautilusEventType;
import blackboard.platform.nautilus.internal.NotificationItemRecipient;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

/**
 * Process-wide singleton over the ehcache region nautilusCache. Each entry is a NotificationBolus
 * stored under vi:bbuid:<uid>:extendedNotifications:<session>[:<course>], so all of a session's
 * entries share one key prefix.
 */
public class NautilusCache extends SimpleCache
{
  private static NautilusCache INSTANCE = null;

  // EXTENDED key prefix
  private static final String EXTENDED_NOTIFICATIONS_PREFIX = "extendedNotifications:";

  // Entity prefix for virtual installation
  private static final String VIRTUAL_INSTALLATION = "vi:bbuid:";

  //cache name
  public static final String CACHE_NAME = "nautilusCache";

  private String _viUID = null;

  private NautilusCache()
  {
    super(CACHE_NAME);

    try
    {
      // A failure is only logged. _viUID then stays null, and every key contains the text "null"
      // in that place.
      _viUID = BbDatabase.getDefaultInstanceName();
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Problem instantiating Nautilus Cache", e);
    }
  }

  /**
   * synchronized so that concurrent first calls cannot build two instances.
   */
  public static synchronized NautilusCache getInstance()
  {
    if (INSTANCE == null)
    {
      INSTANCE = new NautilusCache();
    }
    return INSTANCE;
  }

  @SuppressWarnings("unchecked")
  public void clearAll()  throws Exception
  {
    getCache().getCache(CACHE_NAME).removeAll();
  }

  @SuppressWarnings("unchecked")
  public void clearCache(String sessionId) throws Exception
  {
    Cache cache = getCache().getCache(CACHE_NAME);
    List keys = cache.getKeysWithExpiryCheck();
    // A null course id gives the bare session prefix, so this removes the session's entries for
    // every course, including the entry stored without a course.
    String keyPrefix = getCacheKey(sessionId, null);
    for (Object key : keys)
    {
      String keyStr = (String)key;
      if (keyStr.startsWith(keyPrefix))
        cache.remove(keyStr);
    }
  }

  public void cacheExtendedNotifications(Collection<ExtendedNotificationItem> notifications,
                                         String sessionId, Id courseId, List<NautilusEventType> nautilusEventTypes)
      throws Exception
  {
    // LinkedHashMap keeps the input order. A repeated recipient id keeps its first position but
    // holds the later item.
    Map<Id, ExtendedNotificationItem> indexedNotifications = new LinkedHashMap<Id, ExtendedNotificationItem>();
    for (ExtendedNotificationItem notification : notifications)
    {
      indexedNotifications.put(notification.getRecipientId(), notification);
    }

    // Null event types give checksum 0, which getNotifications later reads as "no checksum
    // stored".
    long checksum = getChecksumForEventTypes(nautilusEventTypes);

    // store the notifications and checksum in a bolus for convenience
    NotificationBolus bolus = new NotificationBolus(indexedNotifications, checksum);

    // store it by session id
    getCache().put(CACHE_NAME, getCacheKey(sessionId, courseId), bolus);
  }

  public NotificationBolus getNotifications(String sessionId, Id courseId, List<NautilusEventType> nautilusEventTypes)
      throws Exception
  {
    Element el = getCache().getElement(CACHE_NAME, getCacheKey(sessionId, courseId));
    if (el == null)
      return null;

    NotificationBolus bolus = (NotificationBolus)el.getObjectValue();

    // if caller passes in event types then we are going to check if the cache is still valid.
    if (nautilusEventTypes != null && nautilusEventTypes.size() > 0)
    {
      long cachedChecksum = bolus.getChecksum();
      // Zero means the entry was stored without event types, so it cannot be compared with the
      // ones requested.
      if (cachedChecksum == 0)
      {
        // if asked for checksum validation and there is no checksum stored
        // then we have to assume the cache is invalid and dump it
        clearCache(sessionId);
        return null;
      }
      long checksum = getChecksumForEventTypes(nautilusEventTypes);
      if (cachedChecksum != checksum)
      {
        // if they do not match then we have to assume the cache is invalid and dump it
        clearCache(sessionId);
        return null;
      }
    }
    // dateAdded is not set at put time. It is filled here, on each read, from the element's
    // creation time.
    bolus.setDateAdded(new Date(el.getCreationTime()));
    return bolus;
  }

  /**
   * Get checksum for array of strings
   * @param strArray String[] The strings to get the checksum of
   * @return long The checksum value
   * @throws NotificationException
   */
  private long getChecksum(String[] strArray) throws NotificationException
  {
    // The strings are joined without a separator, so ["ab","c"] and ["a","bc"] give the same
    // checksum. getBytes uses the platform default charset, so non-ASCII text can checksum
    // differently on JVMs with different defaults.
    String str = "";
    for (String subStr: strArray) str += subStr;
    byte[] buffer = str.getBytes();
    ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
    CheckedInputStream cis = new CheckedInputStream(bais, new Adler32());
    try
    {
      byte[] readBuffer = new byte[1024];
      // read the whole stream so that every byte is included in the checksum
      while (cis.read(readBuffer) >= 0)
      {
      }
    }
    catch (Exception e)
    {
      throw new NotificationException("Error while getting Checksum", e);
    }
    long value = cis.getChecksum().getValue();
    return (value);
  }

  /**
   * Get the checksum for nautilus event types list
   *
   * @param nautilusEventTypes The event types for which to get the checksum
   * @return long The checksum
   * @throws NotificationException
   */
  private long getChecksumForEventTypes(List<NautilusEventType> nautilusEventTypes)
      throws NotificationException
  {
    if (nautilusEventTypes == null) return (0);

    List<String> events = new ArrayList<String>();

    // we need to convert those event types into strings so that we can checksum them.
    // also, we need to sort them because the order that we get them in could be different for
    // each user and we don't want that to cause us to clear out the cache.
    for (NautilusEventType eventType : nautilusEventTypes)
    {
      // Also joined with no separator: source "ab" with event "c" matches source "a" with event
      // "bc".
      events.add(eventType.getSourceType() + eventType.getEventType());
    }
    // After sorting, [x, y] and [y, x] produce the same checksum.
    Collections.sort(events);

    // now we can get the checksum and return it.
    long checksum = getChecksum(events.toArray(new String[]{}));
    return(checksum);
  }

  /**
   * Remove the specified recipient from the cache
   *
   * @param recipientId The recipient to remove
   * @param sessionId The session identifier
   * @throws NotificationException
   */
  public void removeRecipient(Id recipientId, String sessionId) throws NotificationException
  {
    ArrayList<Id> list = new ArrayList<Id>();
    list.add(recipientId);
    removeRecipients(list, sessionId);
  }

  /**
   * Remove specified recipients from the cache
   *
   * @param recipientsIds The recipients to remove
   * @param sessionId The session identifier
   * @throws NotificationException
   */
  @SuppressWarnings("unchecked")
  public synchronized void removeRecipients(List<Id> recipientsIds, String sessionId) throws NotificationException
  {
    Cache cache = null;
    try
    {
      cache = getCache().getCache(CACHE_NAME);
    }
    catch (Exception e)
    {
      throw new NotificationException("Error getting cache", e);
    }

    List<String> keys = cache.getKeysWithExpiryCheck();
    String keyPrefix = getCacheKey(sessionId, null);
    for (String keyStr : keys)
    {
      if (keyStr.startsWith(keyPrefix))
      {
        Element el = cache.get(keyStr);
        if (null == el) continue;
        NotificationBolus bolus = (NotificationBolus)el.getObjectValue();
        // Removal works on a copy of the stored map, which then replaces the bolus's map, so
        // readers of the old map are not disturbed. Nothing is put back into the cache.
        HashMap<Id, ExtendedNotificationItem> notifications =
            new LinkedHashMap<Id, ExtendedNotificationItem>(bolus.getIndexedNotifications());
        for (Id recipientId : recipientsIds)
          notifications.remove(recipientId);
        bolus.indexedNotifications = notifications;
      }
    }
  }

  /**
   * Get the cache contents formatted for display
   *
   * @return String The cache contents
   */
  public String getFormattedCacheContents()
  {
    Cache cache = null;
    StringBuilder buf = new StringBuilder();
    try
    {
      cache = getCache().getCache(CACHE_NAME);
    }
    catch (Exception e)
    {
      // The method has no throws clause, so NotificationException must be unchecked.
      throw new NotificationException("Error getting cache", e);
    }
    List<String> keys = cache.getKeysWithExpiryCheck();
    for (String  keyStr: keys)
    {
      Element element = cache.get(keyStr);
      if (null == element) continue;
      NotificationBolus bolus = (NotificationBolus)element.getObjectValue();
      SimpleDateFormat formatter = new SimpleDateFormat ("yyyy.MM.dd HH:mm:ss z");
      Date expireDate = new Date(element.getExpirationTime());
      Date lastAccessTime = new Date(element.getLastAccessTime());
      buf.append(keyStr + "\n");
      buf.append("=========================================\n");
      buf.append("Expires: " + formatter.format(expireDate) + "\n");
      buf.append("Last Access: " + formatter.format(lastAccessTime) + "\n");
      Collection<ExtendedNotificationItem> values = bolus.getNotifications();
      if (values != null)
      {
        // get the user
        Iterator<ExtendedNotificationItem> it = values.iterator();
        // Only the first item's recipient is used to name the user for the whole entry. An empty
        // entry prints no user line.
        ExtendedNotificationItem firstItem = it.hasNext() ? it.next() : null;
        if (firstItem != null)
        {
          Id recipientId = firstItem.getRecipientId();
          NotificationItemRecipient recipient = InternalNotificationStoreManagerFactory
              .getInstance().getNotificationRecipient(recipientId);
          if (recipient != null)
          {
            try
            {
              User user = UserDbLoader.Default.getInstance().loadById(recipient.getUserId());
              if (user != null)
                buf.append("User: " + user.getUserName() + "\n");
            }
            catch (Exception e)
            {
              // A failed user lookup is written into the output, and the listing goes on.
              buf.append("User: [Error retrieving user name for user id: " + recipient.getUserId() + "]\n");
            }
          }
        }
        for (ExtendedNotificationItem item: values)
        {
          buf.append("Source: " + item.getSourceType() + "  Event: " + item.getEventType() +
              "  Title: " + item.getTitle() + "\n");
        }
      }
      buf.append("\n\n");
    }
    return (buf.toString());
  }


  public static class NotificationBolus
  {
    private Date dateAdded = null;
    private long checksum = 0;
    private volatile Map<Id, ExtendedNotificationItem> indexedNotifications = null;

    public NotificationBolus(Map<Id, ExtendedNotificationItem> indexedNotifications, long checksum)
    {
      this.indexedNotifications = indexedNotifications;
      this.checksum = checksum;
    }

    public void setDateAdded(Date dateAdded)
    {
      this.dateAdded = dateAdded;
    }

    public long getChecksum()
    {
      return checksum;
    }

    public Map<Id, ExtendedNotificationItem> getIndexedNotifications()
    {
      return indexedNotifications;
    }

    public Collection<ExtendedNotificationItem> getNotifications()
    {
      if (indexedNotifications != null)
        return indexedNotifications.values();
      return null;
    }

    public Date getDateAdded()
    {
      return dateAdded;
    }
  }

  private String getCacheKey(String sessionId, Id courseId)
  {
    // Example: session "s1" with no course gives "vi:bbuid:<uid>:extendedNotifications:s1". With a
    // course, ":" and the course's external string are appended.
    return VIRTUAL_INSTALLATION + _viUID + ":" + EXTENDED_NOTIFICATIONS_PREFIX + sessionId
        + (courseId == null ? "" : ":" + courseId.toExternalString());
  }
}
