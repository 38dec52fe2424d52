package blackboard.persist.navigation.impl;

import blackboard.data.course.Course;
import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.SimpleCourseNavigationApplication;
import blackboard.db.DbUtil;
import blackboard.persist.CachingLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.navigation.CourseNavigationApplicationDbLoader;
import blackboard.persist.navigation.NavigationApplicationDbLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Loads course navigation applications. Single-object lookups read through NavigationCache; list
 * queries always go to the database.
 */
public class CourseNavigationApplicationDbLoaderImpl extends
    NewBaseDbLoader<CourseNavigationApplication> implements CourseNavigationApplicationDbLoader,
    CachingLoader
{
  /**
   * {@inheritDoc}
   */
  public void refreshCache()
  {
    try
    {
      // Any failure is only printed, so a failed flush leaves stale entries in place without
      // raising an error to the caller.
      NavigationCache.getInstance().flushAllCourseNavApps();
    }
    catch (Exception e)
    {
      System.out.println("Unable to flush course nav apps");
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.persist.CachingLoader#getCacheFileName()
   */
  public String getCacheFileName()
  {
    // This name is the same as the course_application table that CourseNavigationApplicationDbMap
    // maps.
    return "course_application";
  }

  /**
   * Loads the <code>CourseNavigationApplication</code>.
   * 
   * @param id
   *          the unique persistent identifier of the <code>CourseNavigationApplication</code>
   * 
   * @return the <code>CourseNavigationApplication</code> with the specified identifier
   * @throws KeyNotFoundException
   *           if the key could not be found in the database
   * @throws PersistenceException
   */
  public final CourseNavigationApplication loadById(Id id) throws KeyNotFoundException,
      PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * Loads the <code>CourseNavigationApplication</code>.
   * 
   * @param id
   *          the unique persistent identifier of the <code>CourseNavigationApplication</code>
   * 
   * @return the <code>CourseNavigationApplication</code> with the specified identifier
   * @throws KeyNotFoundException
   *           if the key could not be found in the database
   * @throws PersistenceException
   */
  public final CourseNavigationApplication loadById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    CourseNavigationApplication coursenavapp = null;

    try
    {
      // The cache is keyed by the external string form of the id, so id must be non-null.
      coursenavapp = NavigationCache.getInstance().getCourseNavAppById(id.toExternalString());
    }
    catch (Exception e)
    {
      // A cache failure aborts the load rather than falling back to the database.
      throw new PersistenceException("Unable to retrieve nav app from cache.", e);
    }

    if (coursenavapp != null)
    {
      return coursenavapp;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(CourseNavigationApplicationDbMap.MAP);
    query.addWhere("id", id);
    // Only reached on a cache miss; a missing row throws here before anything is cached.
    coursenavapp = super.loadObject(query, con);

    try
    {
      // Caches the loaded row so the next lookup by id or by course and application can skip the
      // database.
      NavigationCache.getInstance().putCourseNavAppInCache(coursenavapp);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Unable to put nav app in cache.", e);
    }

    return coursenavapp;
  }

  /**
   * Loads all <code>CourseNavigationApplication</code>s for the course with the specified persistent
   * identifier.
   * 
   * @param courseId
   *          the unique persistent identifier of the course
   * 
   * @return the <code>CourseNavigationApplication</code>s for the course with the specified
   *         persistent identifier
   * @throws KeyNotFoundException
   *           if the key could not be found in the database
   * @throws PersistenceException
   */
  public final List<CourseNavigationApplication> loadByCourseId(Id courseId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseId(courseId, null);
  }

  /**
   * Loads all <code>CourseNavigationApplication</code>s for the course with the specified persistent
   * identifier.
   * 
   * @param courseId
   *          the unique persistent identifier of the course
   * 
   * @return the <code>CourseNavigationApplication</code>s for the course with the specified
   *         persistent identifier
   * @throws KeyNotFoundException
   *           if the key could not be found in the database
   * @throws PersistenceException
   */
  public final List<CourseNavigationApplication> loadByCourseId(Id courseId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Reads straight from the table and bypasses the cache, so it sees rows the cache has not yet
    // picked up.
    SimpleSelectQuery query = new SimpleSelectQuery(CourseNavigationApplicationDbMap.MAP);
    // The where key is the map's property name "CourseId", not the column name crsmain_pk1.
    query.addWhere("CourseId", courseId);
    return super.loadList(query, con);
  }

  /**
   * Loads the <code>CourseNavigationApplication</code> for the course with the specified persistent
   * identifier and the specified application name.
   * 
   * @param courseId
   *          the unique persistent identifier of the course
   * @param application
   *          the name of the application
   * 
   * @return the <code>CourseNavigationApplication</code> for the course with the specified
   *         persistent identifier and the specified application name
   * @throws KeyNotFoundException
   *           if the key could not be found in the database
   * @throws PersistenceException
   */
  public CourseNavigationApplication loadByCourseIdAndApplication(Id courseId, String application)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseIdAndApplication(courseId, application, null);
  }

  /**
   * Loads the <code>CourseNavigationApplication</code> for the course with the specified persistent
   * identifier and the specified application name.
   * 
   * @param courseId
   *          the unique persistent identifier of the course
   * @param application
   *          the name of the application
   * 
   * @return the <code>CourseNavigationApplication</code> for the course with the specified
   *         persistent identifier and the specified application name
   * @throws KeyNotFoundException
   *           if the key could not be found in the database
   * @throws PersistenceException
   */
  public CourseNavigationApplication loadByCourseIdAndApplication(Id courseId, String application,
      Connection con) throws KeyNotFoundException, PersistenceException
  {
    CourseNavigationApplication coursenavapp = null;

    try
    {
      // Checks the cache first, keyed on the course id's external string plus the application
      // name.
      coursenavapp = NavigationCache.getInstance().getCourseNavAppByCourseIdAndApp(
          courseId.toExternalString(), application);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Unable to retrieve nav app from cache.", e);
    }

    if (coursenavapp != null)
    {
      return coursenavapp;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(CourseNavigationApplicationDbMap.MAP);
    // Both conditions are applied, so the result is at most the one row expected for that course
    // and application.
    query.addWhere("CourseId", courseId);
    query.addWhere("Application", application);
    coursenavapp = super.loadObject(query, con);

    try
    {
      NavigationCache.getInstance().putCourseNavAppInCache(coursenavapp);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Unable to put nav app in cache.", e);
    }

    return coursenavapp;

  }

  /**
   * Loads all enabled <code>CourseNavigationApplication</code>s for the particular Service Level for
   * the course with the specified persistent identifier.
   * 
   * @param id
   *          the unique persistent identifier of the course
   * @param serviceLevel -
   *          the course's service level
   * @return the <code>CourseNavigationApplication</code>s for the course with the specified
   *         persistent identifier
   * @throws KeyNotFoundException
   *           if the key could not be found in the database
   * @throws PersistenceException
   */
  public final List<CourseNavigationApplication> loadAvailableByIdAndServiceLevel(Id id,
      Course.ServiceLevel serviceLevel) throws KeyNotFoundException, PersistenceException
  {

    return loadAvailableByIdAndServiceLevel(id, serviceLevel, null);
  }

  /**
   * Loads all enabled <code>CourseNavigationApplication</code>s for the particular Service Level for
   * the course with the specified persistent identifier.
   * 
   * @param id
   *          the unique persistent identifier of the course
   * @param serviceLevel -
   *          the course's service level
   * @return the <code>CourseNavigationApplication</code>s for the course with the specified
   *         persistent identifier
   * @throws KeyNotFoundException
   *           if the key could not be found in the database
   * @throws PersistenceException
   */
  public final List<CourseNavigationApplication> loadAvailableByIdAndServiceLevel(Id id,
      Course.ServiceLevel serviceLevel, Connection con) throws KeyNotFoundException,
      PersistenceException
  {

    LoadAvailableByServiceLevelIdQuery query = new LoadAvailableByServiceLevelIdQuery(id,
        serviceLevel);
    // The service level only chooses the enabled-mask bit that is bound into the query.
    return super.loadList(query, con);
  }

  /**
   * Loads all <code>CourseNavigationApplication</code>s for the course with the specified persistent
   * identifier.
   * 
   * @param id
   *          the unique persistent identifier of the course
   * 
   * @return the <code>CourseNavigationApplication</code>s for the course with the specified
   *         persistent identifier
   * @throws KeyNotFoundException
   *           if the key could not be found in the database
   * @throws PersistenceException
   */
  public final List<CourseNavigationApplication> loadAvailableByCourseId(Id id)
      throws KeyNotFoundException, PersistenceException
  {

    return loadAvailableByCourseId(id, null);
  }

  /**
   * Loads all <code>CourseNavigationApplication</code>s for the course with the specified persistent
   * identifier.
   * 
   * @param id
   *          the unique persistent identifier of the course
   * 
   * @return the <code>CourseNavigationApplication</code>s for the course with the specified
   *         persistent identifier
   * @throws KeyNotFoundException
   *           if the key could not be found in the database
   * @throws PersistenceException
   */
  public final List<CourseNavigationApplication> loadAvailableByCourseId(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {

    // FULL selects mask bit 2, which is the course variant of the query.
    LoadAvailableByServiceLevelIdQuery query = new LoadAvailableByServiceLevelIdQuery(id,
        Course.ServiceLevel.FULL);
    return super.loadList(query, con);
  }

  /**
   * Loads all <code>CourseNavigationApplication</code>s for the organization with the specified
   * persistent identifier.
   * 
   * @param id
   *          the unique persistent identifier of the organization
   * 
   * @return the <code>CourseNavigationApplication</code>s for the organization with the specified
   *         persistent identifier
   * @throws KeyNotFoundException
   *           if the key could not be found in the database
   * @throws PersistenceException
   */
  public final List<CourseNavigationApplication> loadAvailableByOrganizationId(Id id)
      throws KeyNotFoundException, PersistenceException
  {

    return loadAvailableByOrganizationId(id, null);
  }

  /**
   * Loads all <code>CourseNavigationApplication</code>s for the organization with the specified
   * persistent identifier.
   * 
   * @param id
   *          the unique persistent identifier of the organization
   * 
   * @return the <code>CourseNavigationApplication</code>s for the organization with the specified
   *         persistent identifier
   * @throws KeyNotFoundException
   *           if the key could not be found in the database
   * @throws PersistenceException
   */
  public final List<CourseNavigationApplication> loadAvailableByOrganizationId(Id id,
      Connection con) throws KeyNotFoundException, PersistenceException
  {

    // COMMUNITY is not FULL, so mask bit 4 is bound; organizations share the same query.
    LoadAvailableByServiceLevelIdQuery query = new LoadAvailableByServiceLevelIdQuery(id,
        Course.ServiceLevel.COMMUNITY);
    return super.loadList(query, con);
  }

  /**
   * @see CourseNavigationApplicationDbLoader#getSimpleCourseNavigationApplicationByTypeAndFilter(Id,
   *      NavigationApplicationDbLoader.Type, NavigationApplicationDbLoader.Filter)
   */
  public List<SimpleCourseNavigationApplication> getSimpleCourseNavigationApplicationByTypeAndFilter(
      Id courseId, NavigationApplicationDbLoader.Type type, NavigationApplicationDbLoader.Filter filter)
      throws PersistenceException
  {
    return getSimpleCourseNavigationApplicationByTypeAndFilter(courseId, type, filter, null);
  }

  /**
   * See {@link #getSimpleCourseNavigationApplicationByTypeAndFilter(Id, NavigationApplicationDbLoader.Type, NavigationApplicationDbLoader.Filter)}
   * 
   * @param con
   *          the database connection to use.
   */
  public List<SimpleCourseNavigationApplication> getSimpleCourseNavigationApplicationByTypeAndFilter(
      Id courseId, NavigationApplicationDbLoader.Type type, NavigationApplicationDbLoader.Filter filter,
      Connection con) throws PersistenceException
  {

    CourseNavigationApplicationLoadQuery query = new CourseNavigationApplicationLoadQuery(courseId,
        type, filter);
    // QueryLoader runs this loader's custom query and returns lightweight
    // SimpleCourseNavigationApplication rows, not full objects.
    return new QueryLoader<SimpleCourseNavigationApplication>().loadList(this, query, con);
  }
  
  /**
   * @see CourseNavigationApplicationDbLoader#getSimpleCourseNavAppByTypeAndFilterForCourseMenu(Id, NavigationApplicationDbLoader.Type, NavigationApplicationDbLoader.Filter, boolean)
   */
  public List<SimpleCourseNavigationApplication> getSimpleCourseNavAppByTypeAndFilterForCourseMenu(
      Id courseId, NavigationApplicationDbLoader.Type type, NavigationApplicationDbLoader.Filter filter,
      boolean excludeInUseItems) throws PersistenceException
  {
	    return getSimpleCourseNavAppByTypeAndFilterForCourseMenu(courseId, type, filter,excludeInUseItems, null);

  }

	public List<SimpleCourseNavigationApplication> getSimpleCourseNavAppByTypeAndFilterForCourseMenu(
	      Id courseId, NavigationApplicationDbLoader.Type type, NavigationApplicationDbLoader.Filter filter,
	      boolean excludeInUseItems, Connection con) throws PersistenceException
{
	   
	  // The extra true flag and excludeInUseItems switch the query into its course-menu form.
	  CourseNavigationApplicationLoadQuery query = new CourseNavigationApplicationLoadQuery(courseId, type,
	        filter, true, excludeInUseItems);
	    return new QueryLoader<SimpleCourseNavigationApplication>().loadList(this, query, con);

}
  /**
   * Creates a PreparedStatement object to load all the available Navigation Application based on
   * Service Level Id.
   */
  public class LoadAvailableByServiceLevelIdQuery extends UnmarshallSelectQuery
  {

    /**
     * Holds the query arguments until prepareStatement binds them.
     */
    Id _id = null;
    Course.ServiceLevel _serviceLevel = null;
    DbUnmarshaller _um = null;

    public LoadAvailableByServiceLevelIdQuery(Id id, Course.ServiceLevel serviceLevel)
    {
      _id = id;
      _serviceLevel = serviceLevel;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // The "ca" alias must match the alias that the SQL below uses for the course_application
      // table.
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CourseNavigationApplicationDbMap.MAP, "ca");
      return um;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * blackboard.persist.impl.UnmarshallQuery#prepareStatement(java.sql.Connection
     * )
     */
    @Override
    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      StringBuffer sql = new StringBuffer();       
      // SQL Server and PostgreSQL get ANSI joins; Oracle gets its (+) outer-join form and BITAND.
      // Both branches must keep the same two placeholders in the same order.
      if (!getBbDatabase().isOracle() ) {
    	  	   
    	   sql.append("SELECT " + CourseNavigationApplicationDbMap.MAP.getSelectColumnListSql("ca"));
    	       sql.append(" FROM " +  NavigationApplicationDbMap.MAP.getTableName() +  " ap");
    	    
	        sql.append(" LEFT OUTER JOIN " +  CourseNavigationApplicationDbMap.MAP.getTableName() + " ca ON ("); 
	        sql.append( "         ap.application = ca.application  ");
	        sql.append(" ) LEFT JOIN " +  NavigationItemDbMap.MAP.getTableName() + " ni on (ni.application = ap.application) ");    
	        // This condition, together with the ni and ca conditions after it, filters out the
	        // null rows of the outer joins, so in effect only matching rows are returned.
	        sql.append(" WHERE ap.application = ni.application");
	        sql.append(" AND ni.component_type = '" + NavigationItem.ComponentType.COURSE_ENTRY.toFieldName() + "'"); 
	        sql.append(" AND ca.application <> 'content'"); 
	        // The first placeholder is the enabled-mask bit; the test passes when that bit is set,
	        // e.g. a mask of 6 matches both 2 and 4.
	        sql.append(" AND  (ap.enabled_mask & ?) > 0 ");
	        // The second placeholder is the course's pk1.
	        sql.append(" AND ca.crsmain_pk1 = ?");
		    // A null enable_ind counts as enabled.
		    sql.append(" AND  (ca.enable_ind = 'Y'  or ca.enable_ind is null) ");        
		    sql.append(" ORDER BY CA.LABEL ");
	                         
      }
      else  {
             
                 
      
      sql.append("SELECT " + CourseNavigationApplicationDbMap.MAP.getSelectColumnListSql("ca"));
      sql.append(" FROM " + NavigationApplicationDbMap.MAP.getTableName() + " ap, ");
      sql.append(NavigationItemDbMap.MAP.getTableName() + " NI,  ");
      sql.append(CourseNavigationApplicationDbMap.MAP.getTableName() + " CA  ");
      sql.append(" WHERE AP.APPLICATION = NI.APPLICATION (+) ");
      sql.append(" AND AP.APPLICATION = CA.APPLICATION (+) ");
      sql.append("    AND ( (BITAND( AP.ENABLED_MASK , ? ) ) > 0");
      sql.append("    AND (CA.CRSMAIN_PK1 = ?)  ");
      sql.append("    AND (NI.COMPONENT_TYPE = '" + NavigationItem.ComponentType.COURSE_ENTRY.toFieldName()
          + "')  ");
      sql.append("    AND (CA.ENABLE_IND = 'Y' OR CA.ENABLE_IND IS NULL)  ");
      sql.append("    AND (CA.APPLICATION <> 'content') ");
      sql.append(" ) ");
      sql.append(" ORDER BY CA.LABEL ");
      
      }
      
      // The id is checked before the statement is prepared, so an unset id fails here.
      _id.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // enabled-mask bit: 2 for full courses, 4 for other service levels
      if (Course.ServiceLevel.FULL.equals(_serviceLevel))
      {
        DbUtil.setInteger(stmt, 1, 2);
      }
      else
      {
        DbUtil.setInteger(stmt, 1, 4);
      }

      // Casting to PkId assumes a database-backed id; any other Id implementation would throw
      // ClassCastException.
      DbUtil.setInteger(stmt, 2, ((PkId) _id).getPk1());

      return stmt;
    }
  }
}
