package blackboard.persist.navigation.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.navigation.CourseNavigationItem;
import blackboard.data.navigation.Mask;
import blackboard.data.navigation.NavigationItem;
import blackboard.persist.CachingLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.navigation.CourseNavigationItemDbLoader;
import blackboard.persist.navigation.CourseNavigationItemDbPersister;
import blackboard.persist.navigation.NavigationItemDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * Course navigation item loader.
 */
public class CourseNavigationItemDbLoaderImpl extends NewBaseDbLoader<CourseNavigationItem>
    implements CourseNavigationItemDbLoader, CachingLoader
{

  public void refreshCache() throws PersistenceException
  {
    try
    {
      // Only course nav items are flushed; other navigation cache entries are left alone.
      NavigationCache.getInstance().flushAllCourseNavItems();
    } 
    catch (Exception e)
    {
      throw new PersistenceException("Problem flushing all course nav items.", e);
    }
  }

  public String getCacheFileName()
  {
    return "course_navigation_item";
  }
  
  /**
   * Load by id
   * 
   * @param id
   * @return CourseNavigationItem
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public final CourseNavigationItem loadById(Id id) throws KeyNotFoundException,
      PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * Load by id with connection.
   * 
   * @param id
   * @param con
   * @return CourseNavigationItem
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public final CourseNavigationItem loadById(Id id, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    CourseNavigationItem coursenavitem = null;

    // check for it in the cache
    try 
    {
      // The cache is checked first and a hit skips the database; cache failures become
      // PersistenceException.
      coursenavitem = NavigationCache.getInstance().getCourseNavItemById(id.toExternalString());
    } 
    catch (Exception e) 
    {
      throw new PersistenceException("Problem retrieving course nav item from cache. ", e);
    }

    // return if found in cache
    if (coursenavitem != null) 
    {
      return coursenavitem;
    }

    // load the nav item
    SimpleSelectQuery query = new SimpleSelectQuery(CourseNavigationItemDbMap.MAP);
    query.addWhere("id", id);
    // Items loaded from the database are cached so later lookups by id hit the cache.
    coursenavitem = super.loadObject(query, con);

    // put the nav item in the cache
    if (coursenavitem != null) 
    {
      try 
      {
        NavigationCache.getInstance().putCourseNavItemInCache(coursenavitem);
      } 
      catch (Exception e) 
      {
        throw new PersistenceException("Problem putting course nav item in cache. ", e);
      }
    }

    return coursenavitem;
  }

  /**
   * Load by course ID without a connection.
   * 
   * @param courseId
   * @return List<CourseNavigationItem>
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public final List<CourseNavigationItem> loadByCourseId(Id courseId) throws KeyNotFoundException,
      PersistenceException
  {
    return loadByCourseId(courseId, null);
  }

  /**
   * Load by course ID with connection.
   * 
   * @param courseId
   * @param con
   * @return List<CourseNavigationItem>
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public final List<CourseNavigationItem> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseNavigationItemDbMap.MAP);
    query.addWhere("CourseId", courseId);
    return super.loadList(query, con);
  }
  

  /**
   * Load by course ID and family without a connection.
   * 
   * @param courseId
   * @param strFamily
   * @return List<CourseNavigationItem>
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<CourseNavigationItem> loadByCourseIdAndFamily(Id courseId, String strFamily) throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseIdAndFamily(courseId, strFamily, null);
  }
  
  /**
   * Non-PkId ids map to 0, which matches no course row in the family query.
   */
  private int idToInteger(Id clId) { 
    if (clId instanceof PkId) { 
      PkId pkId = (PkId)clId;
      return pkId.getPk1();
    }
    return 0;
  }
  
  /**
   * @param courseId
   * @param strFamily
   * @param con
   * @return List<CourseNavigationItem>
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<CourseNavigationItem> loadByCourseIdAndFamily(Id courseId, String strFamily, Connection con) throws KeyNotFoundException, PersistenceException
  { 
    // This path neither reads nor fills the cache, and the passed connection is not used.
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect( "core/navigation/load.by.course.and.family",
        CourseNavigationItemDbMap.MAP);
    query.setValue( "crsmain_pk1", idToInteger(courseId) );
    query.setValue( "family", strFamily );     
    query.run();
    return new QueryLoader<CourseNavigationItem>().getResults(query);
  }
  
  
  /**
   * Load by course ID and Internal Handle without a connection.
   * If no course nav item is found it will create it out of the nav item if it exists there.
   * 
   * @param courseId
   * @param strInternalHandle
   * @return CourseNavigationItem
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public final CourseNavigationItem loadByCourseIdAndInternalHandle(Id courseId, String strInternalHandle)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseIdAndInternalHandle(courseId, strInternalHandle, null);
  }

  /**
   * Load by course ID and Internal Handle with connection.
   * If no course nav item is found it will create it out of the nav item if it exists there.
   * 
   * @param courseId
   * @param strInternalHandle
   * @param con
   * @return CourseNavigationItem
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public final CourseNavigationItem loadByCourseIdAndInternalHandle(Id courseId, String strInternalHandle,
      Connection con) throws KeyNotFoundException, PersistenceException
  {
    CourseNavigationItem coursenavitem = null;

    // look for nav item in cache
    try 
    {
      coursenavitem = NavigationCache.getInstance().getCourseNavItemByCourseIdAndInternalHandle(
          courseId.toExternalString(), strInternalHandle);
    } 
    catch (Exception e) 
    {
      throw new PersistenceException("Problem retrieving course nav item from cache. ", e);
    }

    // return if found in cache
    if (coursenavitem != null) 
    {
      return coursenavitem;
    }

    // look for a course nav item to retrieve
    SimpleSelectQuery query = new SimpleSelectQuery(CourseNavigationItemDbMap.MAP);
    query.addWhere("CourseId", courseId);
    query.addWhere("InternalHandle", strInternalHandle);

    try 
    {
      // A missing row is not an error yet: the item can be created from the navigation item with
      // the same handle.
      coursenavitem = super.loadObject(query, con);  // check db
    } 
    catch (KeyNotFoundException e) 
    {
      // no record found, so create a default course nav item
      NavigationItem ni = 
        NavigationItemDbLoader.Default.getInstance().loadByInternalHandle(strInternalHandle, con);

      if (ni == null) 
      {
        // Rethrow the original exception when no navigation item has this handle either.
        throw e;
      }
      
      // create & persist the nav item
      try 
      {
        coursenavitem = new CourseNavigationItem();
        coursenavitem.setInternalHandle(ni.getInternalHandle());
        coursenavitem.setCourseId(courseId);

        Mask m = ni.getIsEnabledMask();
        // Bit 1 marks enabled for courses and bit 2 for organizations in the navigation item's
        // mask.
        boolean isCourseEnabled = m.getValue(1);
        boolean isOrgEnabled = m.getValue(2);
        // The course's service level decides which bit applies: FULL is a course and COMMUNITY an
        // organization.
        Course course = CourseDbLoader.Default.getInstance().loadById(courseId);
        boolean isCourse = course.getServiceLevelType().equals(Course.ServiceLevel.FULL);
        boolean isOrg = course.getServiceLevelType().equals(Course.ServiceLevel.COMMUNITY);

        // Otherwise the item stays at its default enabled state; it is persisted even when not
        // enabled.
        if (isCourseEnabled && isCourse) 
        {
          coursenavitem.setIsEnabled(true);
        }

        if (isOrgEnabled && isOrg) 
        {
          coursenavitem.setIsEnabled(true);
        }
        
        CourseNavigationItemDbPersister.Default.getInstance().persist(coursenavitem, con);
      } 
      catch (ValidationException ve) 
      {
        // Validation failures are rethrown unchecked, outside the declared PersistenceException.
        throw new RuntimeException(ve);
      }
    }

    // put the persisted course custom nav item in the cache
    if (coursenavitem != null) 
    {
      try 
      {
        // Both found and newly created items are cached under this course and handle.
        NavigationCache.getInstance().putCourseNavItemInCache(coursenavitem);
      } 
      catch (Exception e) 
      {
        throw new PersistenceException("Problem putting course nav item in cache. ", e);
      }
    }

    return coursenavitem;
  }
}
