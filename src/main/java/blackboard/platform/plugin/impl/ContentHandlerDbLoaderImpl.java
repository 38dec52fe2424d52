package blackboard.platform.plugin.impl;

import blackboard.data.course.Course;
import blackboard.data.navigation.SimpleCourseContentHandler;
import blackboard.db.BbDatabase;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.ContentHandlerDbLoader;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * 
 * Content Handler loader implementation.
 * 
 */
public class ContentHandlerDbLoaderImpl extends NewBaseDbLoader<ContentHandler> implements ContentHandlerDbLoader {

  /** Table identifier constant */
  private static final String CONTENT_HANDLERS        = "ch";

  /** Table identifier constant */
  private static final String COURSE_CONTENT_HANDLERS = "cch";

  /** Table identifier constant */
  private static final String PLUGINS        = "p";
  
  /** Table identifier constant */
  private static final String PROXY_TOOLS        = "pt";

  /** Table identifier constant */
  private static final String APPLICATION    = "a";
  
  /** Table identifier constant */
  private static final String COURSE_APPLICATION    = "ca";

  /** Field identifier constant */
  private static final String CONTENT_HANDLERS_ID = "ch_id";

  /** Field identifier constant */
  private static final String COURSE_CONTENT_HANDLERS_ID = "cch_id";

  /** Field identifier constant */
  private static final String COURSE_CONTENT_HANDLERS_AVAILABLE = "cch_available";

  /** Field identifier constant */
  private static final String DEFAULT_ON              = "default_on";

  /** Field identifier constant */
  private static final String PT_DEFAULT_ON              = "course_org_def_avail_ind";

  /** Field identifier constant */
  private static final String ENABLE_IND = "enable_ind";
  

  /**
   * Loads all content handlers defined within the system.
   * 
   * @param vi VirtualInstallation
   * @return list of objects that meet search criteria.
   * @throws PersistenceException
   */
  public List<ContentHandler> loadAll(VirtualInstallation vi) throws PersistenceException
  {
    // The database is resolved for the given virtual installation, so the connection comes from
    // that installation's pool and not the default one.
    BbDatabase db = BbDatabase.getInstance(vi);
    Connection conn = null;
    List<ContentHandler> list;
    try
    {
      // The connection is always released in the finally block, even when obtaining it fails and
      // conn is still null.
      conn = db.getConnectionManager().getConnection();
      SimpleSelectQuery ssq = new SimpleSelectQuery(ContentHandlerDbMap.MAP);
      list = super.loadList(ssq, conn);
    }
    catch(Exception e)
    {
      // Any failure, including runtime exceptions, is wrapped so callers only see
      // PersistenceException.
      throw new PersistenceException("ContentHandlerDbLoaderImpl.loadAll()", e);
    }
    finally
    {
      db.getConnectionManager().releaseConnection(conn);
    }
    return list;
  }

  /**
   * Loads a Content Handler by its handle.
   * 
   * @param handle
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public final ContentHandler loadByHandle(String handle) throws KeyNotFoundException, PersistenceException 
  {
    return loadByHandle(handle, null);
  }

  /**
   * Loads a Content Handler by handle using the given connection.
   * 
   * @param handle
   * @param con
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public final ContentHandler loadByHandle(String handle, Connection con) throws KeyNotFoundException, PersistenceException 
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ContentHandlerDbMap.MAP);
    // The where clause uses the mapped property name "Handle", not the column name; the map turns
    // it into the handle column.
    query.addWhere("Handle", handle);
    return super.loadObject(query, con);

  }

  /**
   * Loads a list of all content handlers that are available to the passed in course.
   * 
   * @param crs
   * @throws PersistenceException
   */
  public List<ContentHandler> loadAvailableByCourse(Course crs) throws PersistenceException
  {
    return loadAvailableByCourse(crs, null);
  }

  /**
   * Loads a list of content handlers that were added to the course.
   * 
   * @param crs Course
   * @return List 
   * @throws PersistenceException
   */
  public List<ContentHandler> loadByCourse(Course crs) throws PersistenceException
  {
    return loadByCourse(crs, null);
  }

  /**
   * This method returns all the content handlers that have been added to this course and the content handlers that have been defaulted to turned on.
   * 
   * @param crs Course
   * @param con Connection
   * @return List The list of content handlers available to this course.
   * @throws PersistenceException
   */
  public List<ContentHandler> loadAvailableByCourse(Course crs, Connection con) throws PersistenceException
  {
    LoadAvailableByCourseQuery query = new LoadAvailableByCourseQuery(crs);
    return super.loadList(query, con);
  }

  /**
   * Loads a list of content handlers all content handlers whether available to the course or not.
   * @param courseId
   * @param type The type of navigation point. 
   * @return List of SimpleCourseContentHandlers.  A class that contain the basic object information, plus app availability and course availability.
   * @throws PersistenceException
   */
  public List<SimpleCourseContentHandler> loadCourseContentHandlersByCourseIdAndType(Id courseId, NavigationApplicationDbLoader.Type type) throws PersistenceException
  {
    return loadCourseContentHandlersByCourseIdAndType(courseId, type, null);
  }

  /**
   * Loads a list of Course Content Handlers based on the course pk1 passed in.
   * @param courseId
   * @param type
   * @param con
   * @return List of SimpleCourseContentHandlers.
   */
  public List<SimpleCourseContentHandler> loadCourseContentHandlersByCourseIdAndType(Id courseId, NavigationApplicationDbLoader.Type type, Connection con) throws PersistenceException
  {
    LoadAvailabilityByCourseIdAndTypeQuery query = new LoadAvailabilityByCourseIdAndTypeQuery(courseId, type);
    return new QueryLoader<SimpleCourseContentHandler>().loadList(this, query, con);    
  }

  /**
   * The query used to load the availableByCourse list
   */
  private class LoadAvailableByCourseQuery extends UnmarshallSelectQuery
  {
    Course _crs;
    int _mask;

    public LoadAvailableByCourseQuery(Course crs)
    {
      _crs = crs;      
      
      // Community courses test bit 4 of the application enabled_mask and all other courses test
      // bit 2, so a handler shows only if its application is enabled for that course kind.
      if(crs.getServiceLevelType() == Course.ServiceLevel.COMMUNITY)
      {
        _mask = 4;  
      }
      else
      {
        _mask = 2;
      }
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(ContentHandlerDbMap.MAP, CONTENT_HANDLERS);
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuffer sql = new StringBuffer();
      String isnull = _bbDatabase.isSqlServer() ? "isnull" : "coalesce";
      // SQL Server uses isnull, Oracle nvl and PostgreSQL coalesce; all replace a null from an
      // outer join with the given default.
      if(_bbDatabase.isOracle())
      {
        isnull = "nvl";
      }
      // Both left joins carry the course id in their ON clause rather than the WHERE clause, so
      // handlers with no course row still appear with null course columns.
      sql.append("select ").append(ContentHandlerDbMap.MAP.getSelectColumnListSql(CONTENT_HANDLERS)).append(" from content_handlers " + CONTENT_HANDLERS + " ").append(" LEFT JOIN course_content_handlers " + COURSE_CONTENT_HANDLERS + " on " + CONTENT_HANDLERS + ".pk1=" + COURSE_CONTENT_HANDLERS + ".content_handlers_pk1 and " + COURSE_CONTENT_HANDLERS + ".crsmain_pk1=? ")
        .append(" LEFT JOIN application " + APPLICATION + " on " + CONTENT_HANDLERS + ".application=" + APPLICATION + ".application ")
        .append(" LEFT JOIN course_application " + COURSE_APPLICATION + " on " + APPLICATION + ".application=" + COURSE_APPLICATION + ".application and " + COURSE_APPLICATION + ".crsmain_pk1=? ")
        .append(" LEFT JOIN plugins " + PLUGINS + " on " + PLUGINS + ".pk1=" + CONTENT_HANDLERS + ".plugins_pk1 ")
        .append(" LEFT JOIN proxy_tools " + PROXY_TOOLS + " on " + PROXY_TOOLS + ".pk1=" + CONTENT_HANDLERS + ".proxy_tools_pk1 ")
        .append(" where " + CONTENT_HANDLERS + ".available_ind='Y' ")
        .append(" and (" + COURSE_CONTENT_HANDLERS + ".available_ind = 'Y' OR (" + COURSE_CONTENT_HANDLERS + ".available_ind IS NULL AND " + isnull + "(" + PLUGINS + ".default_on,'Y') = 'Y' " + "AND " + isnull + "(" + PROXY_TOOLS + "." + PT_DEFAULT_ON + ",'Y') = 'Y') ) ")
        .append(" and (" + bitand(isnull + "(" + APPLICATION + ".enabled_mask,7)", String.valueOf(_mask)) + ") = " + _mask + " ")
        .append(" and " + isnull + "(" + COURSE_APPLICATION + "." + ENABLE_IND + ",'Y') = 'Y' ")
        .append(" order by " + CONTENT_HANDLERS + ".pk1 ");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // Both placeholders take the same course id, in the order the two course joins appear in the
      // SQL.
      Bb5Util.setId(stmt, 1, _crs.getId());
      Bb5Util.setId(stmt, 2, _crs.getId());
      return stmt;
    }
  }

  /**
   * Loads the content handlers the plug-in registered.
   */
  public List<ContentHandler> loadByPluginId(Id pluginId) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ContentHandlerDbMap.MAP);
    query.addWhere("PlugInId", pluginId);
    return super.loadList(query, null);
  }

  /**
   * Loads the content handlers the system makes available to courses of the course's kind,
   * whether or not the course itself has turned them off.
   */
  public List<ContentHandler> loadSystemAvailableByCourse(Course crs, Connection con) throws PersistenceException
  {
    LoadSystemAvailableByCourseQuery query = new LoadSystemAvailableByCourseQuery(crs);
    return super.loadList(query, con);
  }

  /**
   * The query used to load the systemAvailableByCourse list: available handlers whose
   * application is enabled for the kind of course (bit 4 for community courses, 2 for others).
   */
  private class LoadSystemAvailableByCourseQuery extends UnmarshallSelectQuery
  {
    int _mask;

    public LoadSystemAvailableByCourseQuery(Course crs)
    {
      _mask = (crs.getServiceLevelType() == Course.ServiceLevel.COMMUNITY) ? 4 : 2;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(ContentHandlerDbMap.MAP, CONTENT_HANDLERS);
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      String isnull = _bbDatabase.isOracle() ? "nvl" : _bbDatabase.isSqlServer() ? "isnull" : "coalesce";
      StringBuffer sql = new StringBuffer();
      sql.append("select ").append(ContentHandlerDbMap.MAP.getSelectColumnListSql(CONTENT_HANDLERS))
        .append(" from content_handlers " + CONTENT_HANDLERS + " ")
        .append(" LEFT JOIN application " + APPLICATION + " on " + CONTENT_HANDLERS + ".application=" + APPLICATION + ".application ")
        .append(" where " + CONTENT_HANDLERS + ".available_ind='Y' ")
        .append(" and (" + bitand(isnull + "(" + APPLICATION + ".enabled_mask,7)", "?") + ") = ? ")
        .append(" order by " + CONTENT_HANDLERS + ".pk1 ");
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      stmt.setInt(1, _mask);
      stmt.setInt(2, _mask);
      return stmt;
    }
  }

  /**
   * Builds a bitwise AND expression in the current database's syntax. Oracle has only the bitand
   * function; the "+0" makes the result a plain number so it can be compared with the mask.
   */
  private String bitand(String arg1, String arg2)
  {
    if(_bbDatabase.isOracle())
    {
      return "bitand( " + arg1 + ", " + arg2 + ")+0";
    }
    return arg1 + " & " + arg2;
  }

  /**
   * Loads a list of content handlers that were added to the course.
   * 
   * @param crs Course
   * @param con Connection
   * @return List The list of content handlers added to the course.
   * @throws PersistenceException
   */
  public List<ContentHandler> loadByCourse(Course crs, Connection con) throws PersistenceException
  {
    LoadByCourseQuery query = new LoadByCourseQuery(crs);
    return super.loadList(query, con);
  }

  /**
   * The query used to load the byCourse list.
   */
  private class LoadByCourseQuery extends UnmarshallSelectQuery
  {
    Course _crs;
    int _mask;

    public LoadByCourseQuery(Course crs)
    {
      _crs = crs;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(ContentHandlerDbMap.MAP, CONTENT_HANDLERS);
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuffer sql = new StringBuffer();
      // An inner join, so only handlers with a course row marked available_ind 'Y' are returned,
      // with no plug-in defaults applied.
      sql.append("select ").append(ContentHandlerDbMap.MAP.getSelectColumnListSql(CONTENT_HANDLERS)).append(" from content_handlers " + CONTENT_HANDLERS + ", course_content_handlers " + COURSE_CONTENT_HANDLERS)
        .append(" where " + CONTENT_HANDLERS + ".pk1=" + COURSE_CONTENT_HANDLERS + ".content_handlers_pk1 ")
        .append(" and " + COURSE_CONTENT_HANDLERS + ".crsmain_pk1=? and " + COURSE_CONTENT_HANDLERS + ".available_ind='Y'");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _crs.getId());
      return stmt;
    }
  }

  /**
   * LoadAvailabilityByCourseIdAndTypeQuery loads every available content handler whose
   * application is enabled for the given navigation type, together with its availability
   * in the given course.
   */
  private class LoadAvailabilityByCourseIdAndTypeQuery extends UnmarshallSelectQuery
  {
    private Id _courseId;
    private NavigationApplicationDbLoader.Type _type;
    
    /**
     * Constructor -- sets the course id and type
     * @param courseId
     * @param type
     */
    public LoadAvailabilityByCourseIdAndTypeQuery(Id courseId, NavigationApplicationDbLoader.Type type)
    {
      // Fails early here, before any SQL is built, when the course id is missing or unset or the
      // type is null.
      if (courseId != null && (courseId.isSet()) && type != null) 
      {
        _courseId = courseId;
        _type = type;
      }
      else {
        throw new IllegalArgumentException("Invalid input parameters passed in to ContentHandlerLoadAvailabilityQuery.");
      }
    }
    
    
    @Override
    protected DbUnmarshaller createUnmarshaller() 
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(ContentHandlerDbMap.MAP, CONTENT_HANDLERS);
      return um;
    }
        
    @Override
    protected Statement prepareStatement(Connection con) throws SQLException 
    {
      StringBuffer sql = new StringBuffer();
      String isnull = _bbDatabase.isSqlServer() ? "isnull" : "coalesce";
      if (_bbDatabase.isOracle())
        isnull = "nvl";
      
      sql.append("SELECT ");
      // Columns are aliased so processRow can read them by name; course_content_handlers pk1 would
      // otherwise clash with content_handlers pk1.
      sql.append(CONTENT_HANDLERS+".pk1 AS " +CONTENT_HANDLERS_ID+", ");
      sql.append(CONTENT_HANDLERS+".name, ");
      sql.append(CONTENT_HANDLERS+".plugins_pk1, ");
      sql.append(CONTENT_HANDLERS+".proxy_tools_pk1, ");
      sql.append(COURSE_CONTENT_HANDLERS+".pk1 AS "+COURSE_CONTENT_HANDLERS_ID+", ");
      sql.append(COURSE_CONTENT_HANDLERS+".available_ind AS "+COURSE_CONTENT_HANDLERS_AVAILABLE+", ");
      sql.append(isnull+"( "+PLUGINS+"."+DEFAULT_ON+", 'Y' ) AS "+DEFAULT_ON+", ");
      sql.append(isnull+"( "+PROXY_TOOLS+"."+PT_DEFAULT_ON+", 'Y' ) AS "+PT_DEFAULT_ON+", ");

      sql.append(APPLICATION+".enabled_mask, ");
      sql.append(isnull+"( "+COURSE_APPLICATION+"."+ENABLE_IND+", 'Y' ) AS "+ENABLE_IND);
      sql.append(" FROM content_handlers "+CONTENT_HANDLERS+" ");
      
      /*
       * Every content handler configured in the system drives the query; the course,
       * plug-in, proxy tool and application rows are joined optionally.
       */
      sql.append(" LEFT OUTER JOIN course_content_handlers "+COURSE_CONTENT_HANDLERS+"");
      sql.append("   ON ( "+CONTENT_HANDLERS+".pk1 = "+COURSE_CONTENT_HANDLERS+".content_handlers_pk1 ");
      sql.append("      AND "+COURSE_CONTENT_HANDLERS+".crsmain_pk1=? ) ");
      sql.append(" LEFT OUTER JOIN plugins "+PLUGINS+"");
      sql.append("   ON ( "+PLUGINS+".pk1 = "+CONTENT_HANDLERS+".plugins_pk1 ) ");
      sql.append(" LEFT OUTER JOIN proxy_tools "+PROXY_TOOLS+"");
      sql.append("   ON ( "+PROXY_TOOLS+".pk1 = "+CONTENT_HANDLERS+".proxy_tools_pk1 ) ");
      sql.append(" LEFT OUTER JOIN application "+APPLICATION+"");
      sql.append("   ON ( "+APPLICATION+".application = "+CONTENT_HANDLERS+".application ) ");
      sql.append(" LEFT OUTER JOIN course_application "+COURSE_APPLICATION+"");
      sql.append("   ON ( "+COURSE_APPLICATION+".application = "+APPLICATION+".application ");
      sql.append("      AND "+COURSE_APPLICATION+".crsmain_pk1=? ) ");
      sql.append(" WHERE ");
      sql.append(" "+CONTENT_HANDLERS+".available_ind = 'Y' ");
      //navigation type mask
      int maskBit = _type.getMaskBit();
      sql.append(" AND ( "+bitand(isnull+"( "+APPLICATION+".enabled_mask, 7 )", String.valueOf(maskBit))+" ) = "+maskBit+" ");
      sql.append(" AND "+isnull+"( "+COURSE_APPLICATION+"."+ENABLE_IND+",'Y' ) = 'Y' ");
      sql.append(" AND "+CONTENT_HANDLERS+".handle NOT IN ( ");
      // The NOT IN list has four values: folder, lesson, course link and file handles.
      sql.append(" 'resource/x-bb-folder', 'resource/x-bb-lesson', "); 
      sql.append("'resource/x-bb-courselink', 'resource/x-bb-file') ");
      
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // The same course id fills both course join placeholders, in SQL order.
      Bb5Util.setId(stmt, 1, _courseId);
      Bb5Util.setId(stmt, 2, _courseId);
      return stmt;
    }
    
    /**
     * Builds a SimpleCourseContentHandler from the row, taking its availability from the
     * course content handler entry if present, otherwise from the plug-in or proxy tool default.
     */
    @Override
    protected void processRow(ResultSet rst) throws SQLException
    {
      // getInt returns 0 for SQL NULL, so ids of 0 mean the outer join found no row.
      String strContentHandlersId = String.valueOf(rst.getInt(CONTENT_HANDLERS_ID));
      String strLabelKey = rst.getString("name");

      String strCourseContentHandlersId = null;
      int iCourseContentHandlersId = rst.getInt(COURSE_CONTENT_HANDLERS_ID);
      
      int iPluginsId = rst.getInt("plugins_pk1");
      String strPluginsId = null;
      if(iPluginsId > 0)
      {
        strPluginsId = String.valueOf(iPluginsId);
      }
      int iProxyToolsId = rst.getInt("proxy_tools_pk1");
      String strProxyToolsId = null;
      if(iProxyToolsId > 0)
      {
        strProxyToolsId = String.valueOf(iProxyToolsId);
      }
      
      boolean bIsAvailable = true;
     
      // A course row takes precedence. Otherwise the proxy tool default is checked after the
      // plug-in default and overrides it when both ids are set. With neither set, the handler
      // counts as available.
      if(iCourseContentHandlersId > 0)
      {
        bIsAvailable = getBoolValueForString(rst.getString(COURSE_CONTENT_HANDLERS_AVAILABLE));
        strCourseContentHandlersId = String.valueOf(iCourseContentHandlersId);
      }
      else
      {
        if(iPluginsId > 0)
        {
          bIsAvailable = getBoolValueForString(rst.getString(DEFAULT_ON));
        }  
        if(iProxyToolsId > 0)
        {
          bIsAvailable = getBoolValueForString(rst.getString(PT_DEFAULT_ON));
        }  
      }
      
      SimpleCourseContentHandler handler = new SimpleCourseContentHandler(strContentHandlersId, strCourseContentHandlersId, strPluginsId, strProxyToolsId, strLabelKey, _type, bIsAvailable);
      
      addResult(handler);
    }

    /**
     * Gets the boolean value of the data value depending on the value of its
     * string.  The method checks to see if the data value is not empty or
     * null.  If so, it will return true if the data value is 'Y'.  Otherwise,
     * it will return false.
     * 
     * @param strDataValue The database data value to retrieve.
     * @return         The boolean value of the data value string.
     */
    private boolean getBoolValueForString(String strDataValue)
    {
      boolean value = false;
      if(!StringUtil.isEmpty(strDataValue))
      {
      	// Only a case-insensitive "y" is true; null, empty and any other value give false.
      	value = strDataValue.equalsIgnoreCase("y");
      }
      return value;
    }
  }
}
