package blackboard.persist.navigation.impl;

import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.data.navigation.CourseNavigationItem;
import blackboard.data.navigation.TabGroupInstRoles;
import blackboard.persist.CacheEh;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.cache.SimpleCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The NavigationCache class extends SimpleCache and provides methods to persist and retrieve
 * course navigation items and course navigation apps from memory via a Cache implementation (e.g.
 * Ehcache).
 */
public final class NavigationCache extends SimpleCache
{

  public final static String NAV_APP_CACHE_NAME = "navAppCache";
  public final static String NAV_ITEM_CACHE_NAME = "navItemCache";
  private static NavigationCache navigationCache = null;

  /**
   * Index from each cached id key, for apps ("coursenavapp:id:...") as well as items
   * ("coursenavitem:id:..."), to the course's external id string. The id lookups and id flushes
   * depend on it, because the caches hold one map per course. An entry must be added whenever an
   * object is put and removed whenever it is flushed, or lookups by id go stale.
   */
  private final Map<String, String> navItemIdToCourseId = new ConcurrentHashMap<String, String>();

  private static final String COURSE_NAV_APP_COURSE_ID_PREFIX = "coursenavapp:courseid:";
  private static final String COURSE_NAV_ITEM_COURSE_ID_PREFIX = "coursenavitem:courseid:";

  private static final String COURSE_NAV_APP_ID_KEY_PREFIX = "coursenavapp:id:";
  private static final String COURSE_NAV_APP_COURSE_ID_AND_APP_KEY_PREFIX = "coursenavapp:idandapp:";
  private static final String COURSE_NAV_ITEM_ID_KEY_PREFIX = "coursenavitem:id:";
  private static final String COURSE_NAV_ITEM_COURSE_ID_AND_INT_HANDLE_KEY_PREFIX = "coursenavitem:idandinthandle:";

  public final static String INST_ROLES_CACHE_NAME = "instRolesCache";
  private static final String INST_ROLES_TAB_GROUP_ID_KEY_PREFIX = "instroles:tabgroupid:";

  private NavigationCache()
  {
    // The app, item and inst-roles caches are all registered by this one instance.
    super(NAV_APP_CACHE_NAME, NAV_ITEM_CACHE_NAME, INST_ROLES_CACHE_NAME);
  }

  /**
   * Lazy singleton. The method is synchronized so concurrent first calls create only one instance.
   */
  public static synchronized NavigationCache getInstance()
  {
    if (navigationCache == null)
    {
      navigationCache = new NavigationCache();
    }

    return navigationCache;
  }

  /**
   * @param id of a navigation app to be retrieved from the NavAppCache
   * @return a CourseNavigationApplication object with the given ID; otherwise, null if no value
   *         assigned for the key in the cache.
   * @throws Exception
   */
  public CourseNavigationApplication getCourseNavAppById(String id) throws Exception
  {
    String cacheNavAppIdKey = COURSE_NAV_APP_ID_KEY_PREFIX + id;

    String courseKey = navItemIdToCourseId.get(cacheNavAppIdKey);
    // An id missing from the index leaves courseKey null, and Java string concatenation then ends
    // the key in the text "null".
    String cacheNavAppCourseIdKey = COURSE_NAV_APP_COURSE_ID_PREFIX + courseKey;
    // cacheNavAppMap Structure: Map<courseId.cna.id.externalstring, CNA>, <app,
    // CNA.getApp>
    Map<String, CourseNavigationApplication> map = (Map<String, CourseNavigationApplication>) getCache().get(
        NAV_APP_CACHE_NAME, cacheNavAppCourseIdKey);

    if (map != null)
    {
      return map.get(cacheNavAppIdKey);
    }

    return null;
  }

  /**
   * @param courseId, the ExternalString value of a course ID
   * @param app, the name of the tool
   * @return a CourseNavigationApplication with the given course id and app.
   * @throws Exception
   */
  public CourseNavigationApplication getCourseNavAppByCourseIdAndApp(String courseId, String app) throws Exception
  {
    // get(cacheNavAppMapKey) returns Map<ID.cna, CNA>, <app.cna, CNA.getApp>
    String cacheNavAppMapKey = COURSE_NAV_APP_COURSE_ID_PREFIX + courseId;
    // The key holds only the app name. It is unique only within one course's map.
    String cacheNavAppCourseIdAppKey = COURSE_NAV_APP_COURSE_ID_AND_APP_KEY_PREFIX + app;
    Map<String, CourseNavigationApplication> map = (Map<String, CourseNavigationApplication>) getCache().get(
        NAV_APP_CACHE_NAME, cacheNavAppMapKey);

    if (map != null)
    {
      return map.get(cacheNavAppCourseIdAppKey);
    }

    return null;
  }

  /**
   * @param id of a navigation item to be retrieved from the NavItemCache
   * @return a CourseNavigationItem with the given ID
   * @throws Exception
   */
  public CourseNavigationItem getCourseNavItemById(String id) throws Exception
  {
    String cacheNavItemIdKey = COURSE_NAV_ITEM_ID_KEY_PREFIX + id;

    String courseKey = navItemIdToCourseId.get(cacheNavItemIdKey);
    String cacheNavItemCourseIdKey = COURSE_NAV_ITEM_COURSE_ID_PREFIX + courseKey;

    // cacheNavItemMap Structure: Map<courseId.cnai.id.externalstring, CNAI>, <id.internalHandle,
    // CNAI.getInternalHandle>
    Map<String, CourseNavigationItem> map = (Map<String, CourseNavigationItem>) getCache().get(NAV_ITEM_CACHE_NAME,
        cacheNavItemCourseIdKey);

    if (map != null)
    {
      return map.get(cacheNavItemIdKey);
    }
    return null;
  }

  /**
   * Method for retrieving course navigation item from cache by course ID and internal handle.
   * 
   * @param courseId
   * @param ih
   * @return the cached CourseNavigationItem, or null if none is cached
   * @throws Exception
   */
  public CourseNavigationItem getCourseNavItemByCourseIdAndInternalHandle(String courseId, String ih) throws Exception
  {
    // get(cacheNavItemMapKey)) returns Map<ID.cnai, CNAI>, <internalHandle.cnai, CNAI.getInternalHandle>
    String cacheNavItemMapKey = COURSE_NAV_ITEM_COURSE_ID_PREFIX + courseId;
    String cacheNavItemCourseIdAInternalHandleKey = COURSE_NAV_ITEM_COURSE_ID_AND_INT_HANDLE_KEY_PREFIX + ih;
    Map<String, CourseNavigationItem> map = (Map<String, CourseNavigationItem>) getCache().get(NAV_ITEM_CACHE_NAME,
        cacheNavItemMapKey);

    if (map != null)
    {
      return map.get(cacheNavItemCourseIdAInternalHandleKey);
    }

    return null;
  }

  /**
   * Method for inserting a course navigation application object in the cache keyed to the given course ID.
   * 
   * @param coursenavapp
   * @throws Exception
   */
  public void putCourseNavAppInCache(CourseNavigationApplication coursenavapp) throws Exception
  {
    CacheEh cache = getCache();

    String courseNavAppIdMapKey = COURSE_NAV_APP_COURSE_ID_PREFIX + coursenavapp.getCourseId().toExternalString();
    String cacheNavAppIdKey = COURSE_NAV_APP_ID_KEY_PREFIX + coursenavapp.getId().toExternalString();
    String cacheNavAppCourseIdAppKey = COURSE_NAV_APP_COURSE_ID_AND_APP_KEY_PREFIX + coursenavapp.getApplication();

    Map<String, CourseNavigationApplication> map = (Map<String, CourseNavigationApplication>) cache.get(
        NAV_APP_CACHE_NAME, courseNavAppIdMapKey);

    // Each course has one map under "coursenavapp:courseid:<course>". Each app is stored in it
    // twice, e.g. course C, id A and app T give {"coursenavapp:id:A": cna,
    // "coursenavapp:idandapp:T": cna}.
    if (null == map)
    {
      map = new ConcurrentHashMap<String, CourseNavigationApplication>();
    }

    map.put(cacheNavAppIdKey, coursenavapp);
    map.put(cacheNavAppCourseIdAppKey, coursenavapp);
    // The map is stored again after changing it, so the change reaches the cache even if get
    // handed back a copy.
    cache.put(NAV_APP_CACHE_NAME, courseNavAppIdMapKey, map);

    synchronized (navItemIdToCourseId)
    {
      navItemIdToCourseId.put(cacheNavAppIdKey, coursenavapp.getCourseId().toExternalString());
    }
  }

  /**
   * Method for inserting a course navigation item object in the cache keyed to the given course ID.
   * 
   * @param coursenavitem
   * @throws Exception
   */
  public void putCourseNavItemInCache(CourseNavigationItem coursenavitem) throws Exception
  {
    CacheEh cache = getCache();

    String courseNavItemIdMapKey = COURSE_NAV_ITEM_COURSE_ID_PREFIX + coursenavitem.getCourseId().toExternalString();
    String cacheNavItemIdKey = COURSE_NAV_ITEM_ID_KEY_PREFIX + coursenavitem.getId().toExternalString();
    String cacheNavItemCourseIdHandleKey = COURSE_NAV_ITEM_COURSE_ID_AND_INT_HANDLE_KEY_PREFIX
        + coursenavitem.getInternalHandle();

    // Same layout as the app maps, keyed by item id and by internal handle.
    Map<String, CourseNavigationItem> map = (Map<String, CourseNavigationItem>) cache.get(NAV_ITEM_CACHE_NAME,
        courseNavItemIdMapKey);

    if (null == map)
    {
      map = new ConcurrentHashMap<String, CourseNavigationItem>();
    }

    map.put(cacheNavItemIdKey, coursenavitem);
    map.put(cacheNavItemCourseIdHandleKey, coursenavitem);
    cache.put(NAV_ITEM_CACHE_NAME, courseNavItemIdMapKey, map);

    synchronized (navItemIdToCourseId)
    {
      navItemIdToCourseId.put(cacheNavItemIdKey, coursenavitem.getCourseId().toExternalString());
    }
  }

  /**
   * Method for removing a course nav app object from cache given an ID.
   */
  public void flushCourseNavAppById(String id) throws Exception
  {
    CacheEh cache = getCache();

    // This works only through the id index. An app whose id is not indexed is left in its course
    // map untouched.
    CourseNavigationApplication cna = navigationCache.getCourseNavAppById(id);
    if (cna != null)
    {
      String courseNavAppIdMapKey = COURSE_NAV_APP_COURSE_ID_PREFIX + cna.getCourseId().toExternalString();
      String cacheNavAppIdKey = COURSE_NAV_APP_ID_KEY_PREFIX + cna.getId().toExternalString();
      String cacheNavAppCourseIdAppKey = COURSE_NAV_APP_COURSE_ID_AND_APP_KEY_PREFIX + cna.getApplication();

      Map<String, CourseNavigationApplication> map = (Map<String, CourseNavigationApplication>) cache.get(
          NAV_APP_CACHE_NAME, courseNavAppIdMapKey);

      if (map != null)
      {
        map.remove(cacheNavAppIdKey);
        map.remove(cacheNavAppCourseIdAppKey);
        // The course map is stored again after the removals, as in the put methods.
        cache.put(NAV_APP_CACHE_NAME, courseNavAppIdMapKey, map);
      }

      synchronized (navItemIdToCourseId)
      {
        navItemIdToCourseId.remove(cacheNavAppIdKey);
      }
    }
  }

  /**
   * Removes all cached NavAppMaps/NavApps for a given Course from cache given a course ID.
   * 
   * @param courseid
   * @throws Exception
   */
  public void flushCourseNavAppsByCourseId(Id courseid) throws Exception
  {
    CacheEh cache = getCache();
    String courseNavAppIdMapKey = COURSE_NAV_APP_COURSE_ID_PREFIX + courseid.toExternalString();

    Map<String, CourseNavigationApplication> map = (Map<String, CourseNavigationApplication>) cache.get(
        NAV_APP_CACHE_NAME, courseNavAppIdMapKey);

    if (map != null)
    {
      Set<String> keyset = map.keySet();
      CourseNavigationApplication cna = null;
      String idkey = "";
      // Every app sits in the map under two keys, so its id key is removed twice. The second
      // removal does nothing.
      for (String key : keyset)
      {
        cna = (CourseNavigationApplication) map.get(key);
        idkey = COURSE_NAV_APP_ID_KEY_PREFIX + cna.getId().toExternalString();

        synchronized (navItemIdToCourseId)
        {
          navItemIdToCourseId.remove(idkey);
        }
      }
    }
    // Index entries are cleared before the whole course map is dropped, because the map is the
    // only way to reach their ids.
    cache.flush(NAV_APP_CACHE_NAME, courseNavAppIdMapKey);
  }

  public void flushAllCourseNavApps()
  {
    CacheEh cache = getCache();
    cache.flushAll(NAV_APP_CACHE_NAME);

    // The index keys are copied to a list first, then only app keys are removed. Item entries stay
    // in the index.
    List<String> keyList = getKeyList(navItemIdToCourseId.keySet());
    for (String key : keyList)
    {
      // The two id prefixes do not contain each other, so this test never matches item keys.
      if (key.indexOf(COURSE_NAV_APP_ID_KEY_PREFIX) > -1)
      {
        synchronized (navItemIdToCourseId)
        {
          navItemIdToCourseId.remove(key);
        }
      }
    }
  }

  /**
   * Method for removing a course nav item object from cache given an ID.
   * 
   * @param id
   * @throws Exception
   */
  public void flushCourseNavItemById(String id) throws Exception
  {
    CacheEh cache = getCache();

    // Like the app flush, this reaches an item only through the id index.
    CourseNavigationItem cni = navigationCache.getCourseNavItemById(id);
    if (cni != null)
    {
      String courseNavItemIdMapKey = COURSE_NAV_ITEM_COURSE_ID_PREFIX + cni.getCourseId().toExternalString();
      String cacheNavItemIdKey = COURSE_NAV_ITEM_ID_KEY_PREFIX + cni.getId().toExternalString();
      String cacheNavItemCourseIdHandleKey = COURSE_NAV_ITEM_COURSE_ID_AND_INT_HANDLE_KEY_PREFIX
          + cni.getInternalHandle();

      Map<String, CourseNavigationItem> map = (Map<String, CourseNavigationItem>) cache.get(NAV_ITEM_CACHE_NAME,
          courseNavItemIdMapKey);

      if (map != null)
      {
        map.remove(cacheNavItemIdKey);
        map.remove(cacheNavItemCourseIdHandleKey);
        cache.put(NAV_ITEM_CACHE_NAME, courseNavItemIdMapKey, map);
      }

      synchronized (navItemIdToCourseId)
      {
        navItemIdToCourseId.remove(cacheNavItemIdKey);
      }
    }
  }

  /**
   * Removes all cached NavItemMaps/NavItems for a given Course from cache given a course ID.
   * 
   * @param courseid
   * @throws Exception
   */
  public void flushCourseNavItemsByCourseId(Id courseid) throws Exception
  {
    CacheEh cache = getCache();
    String courseNavItemIdMapKey = COURSE_NAV_ITEM_COURSE_ID_PREFIX + courseid.toExternalString();

    Map<String, CourseNavigationItem> map = (Map<String, CourseNavigationItem>) cache.get(NAV_ITEM_CACHE_NAME,
        courseNavItemIdMapKey);

    if (map != null)
    {
      Set<String> keyset = map.keySet();
      CourseNavigationItem cni = null;
      String idkey = "";
      for (String key : keyset)
      {
        cni = (CourseNavigationItem) map.get(key);
        // Each item appears under its id key and its handle key, so its id is visited twice.
        idkey = COURSE_NAV_ITEM_ID_KEY_PREFIX + cni.getId().toExternalString();

        synchronized (navItemIdToCourseId)
        {
          navItemIdToCourseId.remove(idkey);
        }
      }
    }
    cache.flush(NAV_ITEM_CACHE_NAME, courseNavItemIdMapKey);
  }

  public void flushAllCourseNavItems()
  {
    CacheEh cache = getCache();
    cache.flushAll(NAV_ITEM_CACHE_NAME);

    // Only item keys are removed here. App entries stay in the index.
    List<String> keyList = getKeyList(navItemIdToCourseId.keySet());
    for (String key : keyList)
    {
      if (key.indexOf(COURSE_NAV_ITEM_ID_KEY_PREFIX) > -1)
      {
        synchronized (navItemIdToCourseId)
        {
          navItemIdToCourseId.remove(key);
        }
      }
    }
  }

  public List<String> getKeyList(Set<String> keySet)
  {
    List<String> keyList = new ArrayList<String>(keySet.size());

    for (String key : keySet)
    {
      keyList.add(key);
    }
    return keyList;
  }

  public int getMapTotalCount()
  {
    // This counts index entries for apps and items together.
    return navItemIdToCourseId.size();
  }

  public int getMapNavItemCount()
  {
    int counter = 0;
    Set<String> keyset = navItemIdToCourseId.keySet();

    for (String key : keyset)
    {
      if (key.indexOf(COURSE_NAV_ITEM_ID_KEY_PREFIX) > -1)
      {
        counter++;
      }
    }

    return counter;
  }

  public int getMapNavAppCount()
  {
    int counter = 0;
    Set<String> keyset = navItemIdToCourseId.keySet();

    for (String key : keyset)
    {
      if (key.indexOf(COURSE_NAV_APP_ID_KEY_PREFIX) > -1)
      {
        counter++;
      }
    }

    return counter;
  }

  /*
   * Tab Group Inst Roles cache methods.
   */

  /**
   * @param tabGroupId of the tab group whose institution roles are to be retrieved from the InstRolesCache
   * @return the cached list of TabGroupInstRoles for the given tab group; otherwise, null if no value
   *         assigned for the key in the cache.
   */
  public List<TabGroupInstRoles> getInstRolesByTabGroupId(Id tabGroupId)
  {
    String key = INST_ROLES_TAB_GROUP_ID_KEY_PREFIX + tabGroupId.toExternalString();

    // This returns null when nothing is stored for the tab group.
    List<TabGroupInstRoles> result = (List<TabGroupInstRoles>) getCache().get(INST_ROLES_CACHE_NAME, key);

    return result;
  }

  /**
   * Method for inserting the institution roles of a tab group in the cache keyed to the given tab group ID.
   * 
   * @param tabGroupId
   * @param tabGroupInstRoles
   * @throws PersistenceException
   */
  public void putInstRolesInCache(Id tabGroupId, List<TabGroupInstRoles> tabGroupInstRoles) throws PersistenceException
  {
    CacheEh cache = getCache();

    String cacheIdKey = INST_ROLES_TAB_GROUP_ID_KEY_PREFIX + tabGroupId.toExternalString();

    try
    {
      cache.put(INST_ROLES_CACHE_NAME, cacheIdKey, tabGroupInstRoles);
    }
    catch (Exception e)
    {
      // Any failure from the cache is wrapped, so callers see only PersistenceException.
      throw new PersistenceException("Error putting TabGroupInstRoles to Cache.", e);
    }

  }

  /**
   * Method for removing the cached institution roles of a tab group given its ID.
   */
  public void flushInstRolesByTabGroupId(Id tabGroupId)
  {
    CacheEh cache = getCache();

    String cacheIdKey = INST_ROLES_TAB_GROUP_ID_KEY_PREFIX + tabGroupId.toExternalString();

    cache.flush(INST_ROLES_CACHE_NAME, cacheIdKey);
  }

  /**
   * Flush all cached institution roles.
   */
  public void flushAllInstRoles()
  {
    CacheEh cache = getCache();
    cache.flushAll(INST_ROLES_CACHE_NAME);
  }

}
