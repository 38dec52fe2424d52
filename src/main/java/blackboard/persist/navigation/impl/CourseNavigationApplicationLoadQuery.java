package blackboard.persist.navigation.impl;

import blackboard.data.navigation.Mask;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.SimpleCourseNavigationApplication;
import blackboard.persist.Id;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.mapping.query.DbMappingQueryContext;
import blackboard.persist.navigation.NavigationApplicationDbLoader.Filter;
import blackboard.persist.navigation.NavigationApplicationDbLoader.Type;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Course navigation application query.
 * 
 * The flag _excludeUsedItems, when true and _courseMenu is also true (is getting items for course entry point in content tree), 
 *    excludes those navigation items that are already added to the content tree.
 */
public class CourseNavigationApplicationLoadQuery extends SelectQuery
{

  /**
   * Constant use for table alias
   */
  private static final String COURSE_APPLICATION = "ca";

  /**
   * Constant use for table alias
   */
  private static final String APPLICATION = "ap";

  /**
   * Constant use for column alias
   */
  private static final String APP_LABEL = "app_label";

  /**
   * Constant use for column alias
   */
  private static final String COURSE_LABEL = "course_label";

  /**
   * Course ID.
   */
  private Id _courseId = null;

  /**
   * Type.
   */
  private Type _type = null;

  /**
   * Filter
   */
  private Filter _filter = Filter.BB;

  /**
   * Course menu flag.
   */
  private boolean _courseMenu = false;
  
  /**
   * Show only the navigation items that are not used in the content tree.
   * 
   * To determine if it is used, the application name is compared to the internal handle of the navigation items that are linked from the
   * content of the content tree (such as, context navigation).
   */
  private boolean _excludeUsedItems = false;
  
  /**
   * Constructor
   * 
   * @param courseId
   * @param type
   * @param filter
   */
  public CourseNavigationApplicationLoadQuery(Id courseId, Type type, Filter filter) {
    // Defaults mean not in course-menu context, so the used-item exclusion set to true here has no
    // effect on the SQL.
    this(courseId, type, filter, false, true);
  }


  /**
   * Constructor
   * 
   * @param courseId
   * @param type
   * @param filter
   * @param courseMenu
   * @param excludeUsedItemsIfInMenu Applies when courseMenu is true; determines if items already added in content tree should be excluded.
   */
  public CourseNavigationApplicationLoadQuery(Id courseId, Type type, Filter filter, boolean courseMenu, boolean excludeUsedItemsIfInMenu)
  {
    // An unset course id would bind no usable value to the crsmain_pk1 parameter, and a null type
    // would fail later in prepareStatement and in the mask lookups.
    if (courseId == null || !courseId.isSet() || type == null) 
    { 
      throw new IllegalArgumentException("Invalid input parameters passed in to CourseNavigationApplicationLoadQuery."); 
    }

    _courseMenu = courseMenu;
    _courseId = courseId;
    _type = type;
    _excludeUsedItems = excludeUsedItemsIfInMenu;
    
    // A null filter keeps the BB default, so callers get only built-in tools rather than every
    // tool.
    if (filter != null) {
      _filter = filter;
    }
    
    // The aliases registered here must match the "ca" and "ap" prefixes hard-coded into the SQL
    // text.
    DbMappingQueryContext qc = getQuerySupport().getDbMappingQueryContext();
    qc.registerMap(COURSE_APPLICATION, CourseNavigationApplicationDbMap.MAP);
    qc.registerMap(APPLICATION, NavigationApplicationDbMap.MAP);
  }


  /**
   * Prepare the statement
   * 
   * @param con
   * @return Statement
   * @throws SQLException
   */
  protected Statement prepareStatement(Connection con) throws SQLException
  {
    StringBuilder sql = new StringBuilder();
    PreparedStatement stmt = null;

    // For any other type no SQL is built and a null statement is returned.
    if (_type.equals(Type.COURSE) || _type.equals(Type.ORG)) 
    {
      sql.append("SELECT ");
      sql.append(APPLICATION + ".label AS " + APP_LABEL +", ");
      sql.append(APPLICATION + ".application, ");
      sql.append(APPLICATION + ".enabled_mask, ");
      sql.append(APPLICATION + ".can_allow_guest_ind, ");
      sql.append(APPLICATION + ".can_allow_observer_ind, ");
      sql.append(APPLICATION + ".allow_guest_mask, ");
      sql.append(APPLICATION + ".allow_observer_mask, ");
      sql.append(APPLICATION + ".can_relabel_ind, ");
      sql.append(APPLICATION + ".relabel_ind, ");
      sql.append(APPLICATION + ".plugins_pk1, ");
      sql.append(APPLICATION + ".proxy_tools_pk1, ");
      sql.append(COURSE_APPLICATION + ".pk1, ");
      sql.append(COURSE_APPLICATION + ".label AS " + COURSE_LABEL + ", ");
      sql.append(COURSE_APPLICATION + ".enable_ind, ");
      sql.append(COURSE_APPLICATION + ".visible_ind, ");
      sql.append(COURSE_APPLICATION + ".allow_guest_ind, ");
      sql.append(COURSE_APPLICATION + ".allow_observer_ind, ");
      sql.append(COURSE_APPLICATION + ".crsmain_pk1 ");
    

      // add tables
      if (!getBbDatabase().isOracle())
      {
        // The course id test sits inside the outer join's ON clause, so applications with no row
        // for this course still come back with null course columns rather than being dropped.
        sql.append(" FROM " + NavigationApplicationDbMap.MAP.getTableName() + " " + APPLICATION);
        sql.append(" LEFT OUTER JOIN " + CourseNavigationApplicationDbMap.MAP.getTableName() + " " + COURSE_APPLICATION +" ON ( ");
        sql.append(" " + APPLICATION + ".application = " + COURSE_APPLICATION + ".application ");
        sql.append(" AND " + COURSE_APPLICATION + ".crsmain_pk1 = ?) ");
        
        sql.append(" where ("+APPLICATION+".COURSE_TOOL_IND = 'Y' or "+APPLICATION+".ORG_TOOL_IND = 'Y')");
      }
      else
      {
        // This branch uses the (+) outer-join syntax, which also puts the course id test on the
        // optional side so unmatched applications are kept.
        sql.append(" FROM " + NavigationApplicationDbMap.MAP.getTableName() + " " + APPLICATION + ", ");
        sql.append(CourseNavigationApplicationDbMap.MAP.getTableName() + " " + COURSE_APPLICATION + "  ");
  
        // here we create a bare "WHERE" and just add clauses to it
        // add tables to the where
        sql.append(" WHERE " + APPLICATION + ".APPLICATION = " + COURSE_APPLICATION + ".APPLICATION (+) ");
        // This "?" is always parameter 1, bound to the course id below.
        sql.append(" AND " + COURSE_APPLICATION + ".CRSMAIN_PK1 (+) = ? ");
        
        sql.append(" AND ("+APPLICATION+".COURSE_TOOL_IND = 'Y' or "+APPLICATION+".ORG_TOOL_IND = 'Y')");
      }
  
      if (_type.equals(Type.ORG)) 
      {
        // don't return the observer_tools tools if we're in an org context
        sql.append(" AND " + APPLICATION + ".application <> 'observer_tools'");
      }
      
      // add filter
      if (_filter != null && _filter.equals(Filter.BB))
      {
        // BB means built-in only: rows from a plugin or a proxy tool are both excluded.
        sql.append(" AND " + APPLICATION + ".plugins_pk1 IS NULL");
        sql.append(" AND " + APPLICATION + ".proxy_tools_pk1 IS NULL");
      }
      else if (_filter != null && _filter.equals(Filter.PLUGIN)) 
      {
        sql.append(" AND " + APPLICATION + ".plugins_pk1 IS NOT NULL");
      }
      else if (_filter != null && _filter.equals(Filter.PROXYTOOL)) 
      {
        sql.append(" AND " + APPLICATION + ".proxy_tools_pk1 IS NOT NULL");
      }
      
      // Add additional criteria when we are in the course menu context
      if (_courseMenu) {

        // application should be a course entry navigation item
        sql.append(" AND " +APPLICATION +".application in ");  
        // The nested "?" exists only when both _courseMenu and _excludeUsedItems are true, and it
        // becomes parameter 2; the binding below uses the same condition so the placeholder count
        // matches.
        sql.append(" ( SELECT Application FROM "+ NavigationItemDbMap.MAP.getTableName() + 
                   " WHERE component_type" + " = '" + NavigationItem.ComponentType.COURSE_ENTRY.toFieldName() + "' " +
                      ((_excludeUsedItems) ?
                       (" and not exists (select * from course_toc " +
                       " where course_toc.internal_handle=" + NavigationItemDbMap.MAP.getTableName() + ".internal_handle " +
                           		" and course_toc.crsmain_pk1=?)") : "" )
                   + ") ");
      }
        
      // Only the course id and fixed constants are bound or concatenated; the component type
      // string comes from an enum, not from input.
      stmt = con.prepareStatement(sql.toString());
  
      // set param
      Bb5Util.setId(stmt, 1, _courseId);
      
      // Must keep the same condition as the subquery text above, or binding fails with a wrong
      // parameter count.
      if ((_excludeUsedItems)&&(_courseMenu))
        Bb5Util.setId(stmt, 2, _courseId);
      
    }

    return stmt;
  }


  /**
   * Process the result set and add objects to the formatted result list
   * 
   * @param rst Result set
   * @throws SQLException
   */
  protected void processRow(ResultSet rst) throws SQLException
  {

    // get application enabled mask
    int appEnabledMask = rst.getInt("enabled_mask");
    // The mask bit checked depends on _type, so one enabled_mask can enable an application for
    // courses but not for organizations.
    boolean appEnabled = getBoolValueForMask(appEnabledMask);

    // Applications disabled for this type are skipped entirely and never added to the results.
    if (appEnabled) 
    {
      // get info from the result set
      String strCourseAppId = String.valueOf(rst.getInt("pk1"));
      // With the outer join, the course columns below may be null: getInt then returns 0, so pk1
      // and crsmain_pk1 become "0".
      String strApplicationName = rst.getString("application");
      String strCourseOrgId = String.valueOf(rst.getInt("crsmain_pk1"));

      // get the label to use based on can_relabel, relabel ind and data label
      String strLabel = rst.getString(APP_LABEL);
      // The course label overrides the application label only when relabelling is allowed,
      // relabel_ind is set and a course label exists.
      String strCanRelabel = rst.getString("can_relabel_ind");
      boolean bCanRelabel = getBoolValueForString(strCanRelabel);

      if (bCanRelabel) 
      {
        // use the course application to get the label if needed
        String strRelabelled = rst.getString("relabel_ind");
        String strCourseLabel = rst.getString(COURSE_LABEL);
        boolean bRelabelled = getBoolValueForString(strRelabelled);
        if (bRelabelled && strCourseLabel != null) {
          strLabel = strCourseLabel;
        }
      }

      // create the course nav application, type and labels are required data items
      SimpleCourseNavigationApplication courseApp = 
        new SimpleCourseNavigationApplication(strCourseAppId, strApplicationName, _type, strLabel, strCourseOrgId);
      
      // get the is enabled, defaults to false
      String strCourseAppEnabled = rst.getString("enable_ind");
      // A missing course row gives a null enable_ind, which reads as false.
      courseApp.setEnabled(getBoolValueForString(strCourseAppEnabled));

      // get the visible ind, defaults to false
      String strCourseAppVisible = rst.getString("visible_ind");
      courseApp.setVisible(getBoolValueForString(strCourseAppVisible));

      // get the can allow guest, defaults to false;
      String strCanAllowGuest = rst.getString("can_allow_guest_ind");
      boolean canAllowGuest = getBoolValueForString(strCanAllowGuest);
      // Guest access needs three gates: can_allow_guest_ind, the type's bit in allow_guest_mask,
      // and the course's allow_guest_ind.
      if (canAllowGuest) 
      {
        int allowGuestMask = rst.getInt("allow_guest_mask");
        boolean allowGuest = getBoolValueForMask(allowGuestMask);
        if (allowGuest) 
        {
          String strAllowGuest = rst.getString("allow_guest_ind");
          // When the mask allows it, the course setting decides, and a null course row gives
          // false.
          allowGuest = getBoolValueForString(strAllowGuest);
          courseApp.setAllowGuest(allowGuest);
        }
        else {
          // guest is not allowed so set canAllowGuest to false;
          canAllowGuest = false;
        }
      }
      // A cleared mask bit also turns canAllowGuest off, so the flag means guest access can
      // actually be offered for this type.
      courseApp.setCanAllowGuest(canAllowGuest);

      // get the can allow observer, defaults to false;
      String strCanAllowObserver = rst.getString("can_allow_observer_ind");
      boolean canAllowObserver = getBoolValueForString(strCanAllowObserver);
      // Same three gates as for guests, using the observer columns.
      if (canAllowObserver) 
      {
        int allowObserverMask = rst.getInt("allow_observer_mask");
        boolean allowObserver = getBoolValueForMask(allowObserverMask);
        if (allowObserver) 
        {
          String strAllowObserver = rst.getString("allow_observer_ind");
          allowObserver = getBoolValueForString(strAllowObserver);
          courseApp.setAllowObserver(allowObserver);
        }
        else {
          // observer is not allowed so set canAllowObserver to false;
          canAllowObserver = false;
        }
      }
      // A cleared observer mask bit also turns canAllowObserver off.
      courseApp.setCanAllowObserver(canAllowObserver);

      // get the plugin id if present
      int pluginId = rst.getInt("plugins_pk1");
      // A NULL plugins_pk1 reads as 0 from getInt, so only positive ids count as present.
      if (pluginId > 0) 
      {
        courseApp.setPluginId(String.valueOf(pluginId));
      }

      // get the proxy tool id if present
      int proxyToolId = rst.getInt("proxy_tools_pk1");
      // Same NULL-as-0 rule as the plugin id.
      if (proxyToolId > 0) 
      {
         courseApp.setProxyToolId(String.valueOf(proxyToolId));
      }

      // add course app to result list
      addResult(courseApp);

    }
  }


  /**
   * Calculate associated bit value of a mask value.
   * 
   * @param maskIntValue
   * @return boolean
   */
  private boolean getBoolValueForMask(int maskIntValue) 
  {

    Mask mask = new Mask(maskIntValue);
    // The bit index comes from the query's type, so a mask is read differently for COURSE and ORG.
    return mask.getValue(_type.getMaskBit());
  }


  /**
   * Get boolean value for string value.
   * 
   * @param strDataValue
   * @return boolean
   */
  private boolean getBoolValueForString(String strDataValue) 
  {

    boolean value = false;

    // A null or empty value reads as false; only "y" or "Y" gives true.
    if (!StringUtil.isEmpty(strDataValue)) {
      value = strDataValue.equalsIgnoreCase("y");
    }

    return value;
  }

}
