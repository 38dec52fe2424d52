package blackboard.platform.security.persist.impl;

import blackboard.base.AppVersion;
import blackboard.base.BbEnum;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.impl.CourseMembershipDbMap;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.EntitlementList;
import blackboard.platform.security.Entitlements;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.SystemRole;
import blackboard.platform.security.persist.EntitlementDbLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Resolves entitlements for course, system, group and caliper roles, caching each result per type
 * and role.
 */
public class EntitlementDbLoaderImpl extends NewBaseDbLoader<Entitlement> implements EntitlementDbLoader
{

  private Map<BbEnum, String> _systemRoles = null;
  private Map<BbEnum, String> _courseRoles = null;
  public static final String TYPE = "EntitlementDbLoader";

  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    super.init(pm, appVersion);

    // Role maps must be built after super.init; until then the enum lookups fail with a
    // NullPointerException, caught and rethrown as RuntimeException.
    initRoleEnumMaps();
  }

  @Override
  public void refreshCache()
  {
    FilterCacheByLoader filter = new FilterCacheByLoader(TYPE);
    _pm.getCache().clear(filter);
  }

  @Override
  public String getCacheFileName()
  {
    return "entitlements.db";
  }

  /**
   * Initialize the maps from the role enums to their identifier strings
   * for fast look-up later.
   * @see CourseMembershipDbMap
   */
  private void initRoleEnumMaps()
  {
    // Map CourseMembership.Role to its course_role string
    _courseRoles = new HashMap<BbEnum, String>();
    DbBbEnumMapping courseRoleMapping = CourseMembershipDbMap.COURSE_ROLE_MAPPING ;
    BbEnum[] courseRoleEnums = CourseMembership.Role.getValues();
    int numRoles = courseRoleEnums.length;
    for (int i=0; i<numRoles; ++i) {
        _courseRoles.put(courseRoleEnums[i], courseRoleMapping.enumToString(courseRoleEnums[i]));
    }

    _systemRoles = new HashMap<BbEnum, String>();
    User.SystemRole[]  systemRoleEnums = User.SystemRole.getValues();
    numRoles = systemRoleEnums.length;
    for (int i=0; i<numRoles; ++i) {
      _systemRoles.put(systemRoleEnums[i], systemRoleEnums[i].getIdentifier()); // already a string
    }
  }

  @Override
  public Entitlements loadByCourseRole(CourseMembership.Role courseRole)
  {
	try {
		// An enum absent from the map yields a null string, which queries for no rows rather than
		// failing.
		String courseRoleString =  _courseRoles.get(courseRole);
		return loadByCourseRole(courseRoleString);
	} catch (Exception e) {
		//yes, this could return null or throw an NPE if this isn't initialized with the correct data
		//we have to catch and throw but we can log it as well.
		LogServiceFactory.getInstance().logError("Security infrastructure has not been initialized correctly", e);		
		throw new RuntimeException(SecurityUtil.getBundle().getString("security.entitlementloader.error"));
	}
  }

  @Override
  public Entitlements loadBySystemRole(User.SystemRole systemRole)
  {
	try {  
		String sysRoleString =  _systemRoles.get(systemRole);
		return loadBySystemRole(sysRoleString);
	} catch (Exception e) {
		//yes, this could return null or throw an NPE if this isn't initialized with the correct data
		//we have to catch and throw but we can log it as well.
		LogServiceFactory.getInstance().logError("Security infrastructure has not been initialized correctly", e);		
		throw new RuntimeException(SecurityUtil.getBundle().getString("security.entitlementloader.error"));
	}
  }

  /**
   * Load the entitlements associated with the given system role.
   *
   * @param role system role
   * @return entitlements, or null if they could not be loaded
   */
  public Entitlements loadBySystemRole(SystemRole role)
  {
    try
    {
      // Unlike the enum overloads, failure here is logged and yields null rather than an
      // exception.
      return loadBySystemRole(role.getIdentifier());
    }
    catch (Exception ex)
    {
      LogServiceFactory.getInstance().logError("Unrecoverable error initializing entitlements", ex);
      return null;
    }
  }

  @Override
  public Entitlement loadByEntitlementUid(String name)
  {
    // Built without a database read; the uid is not checked against the entitlement table.
    return new Entitlement(name);
  }

  private Entitlements loadByCourseRole(String cRoleVal)
  {
	return loadByTypeAndRole("courseRole", cRoleVal );
  }

  private Entitlements loadBySystemRole(String sRoleVal)
  {
	return loadByTypeAndRole("systemRole", sRoleVal );
  }

  public Entitlements loadByTypeAndRole(String type, String role)
  {
    // Key holds type and role string; refreshCache clears it through the TYPE namespace.
    CacheKey ck = new CacheKey(TYPE, "loadByTypeAndRole");
    ck.addParameter(type);
    ck.addParameter(role);

    CacheEh cache = _pm.getCache();

    Object value = null;
    try
    {
      value = cache.getValue(ck);
    }
    catch (Exception e)
    {
      throw new RuntimeException("Error retrieving object from the cache", e);
    }

    // An empty EntitlementList is still non-null, so a role with no entitlements stays cached
    // until refresh.
    if(value != null)
    {
      return (EntitlementList)value;
    }
    else
    {

      try
      {
        SelectQuery query = new GenericRoleEntitlementSelectQuery(type, role);
        List<Entitlement> list = super.loadList(query, null);

        EntitlementList result = new EntitlementList(list);
        try
        {
          cache.addEntry(ck, result);
          return result;
        }
        catch (Exception e)
        {
          // A cache write failure is only logged; the loaded list is still returned.
          LogServiceFactory.getInstance().logError("Error adding object to cache.", e);
          return result;
        }
      }
      catch (Exception ex)
      {
        LogServiceFactory.getInstance().logError("Error loading entitlements by Type and Role", ex);
        // Load errors are not cached, so the next call retries the query.
        return new EntitlementList();
      }
    }
  }

  /**
   * Variant for role types keyed by Id, such as "caliperRole"; a separate cache method name keeps
   * its entries apart from string lookups.
   */
  public Entitlements loadByTypeAndRole(String type, Id roleId)
  {
    CacheKey ck = new CacheKey(TYPE, "loadByTypeAndRoleId");
    ck.addParameter(type);
    ck.addParameter(roleId);

    CacheEh cache = _pm.getCache();

    Object value = null;
    try
    {
      value = cache.getValue(ck);
    }
    catch (Exception e)
    {
        throw new RuntimeException("Error retrieving object from the cache", e);
    }

    if(value != null)
    {
        return (EntitlementList)value;
    }
    else
    {
        try
        {
            SelectQuery query = new GenericRoleEntitlementSelectQuery(type, roleId);
            List<Entitlement> list = super.loadList(query, null);

            EntitlementList result = new EntitlementList(list);
            try
            {
            cache.addEntry(ck, result);
            return result;
            }
            catch (Exception e)
            {
            LogServiceFactory.getInstance().logError("Error adding object to cache.", e);
            return result;
            }
        }
        catch (Exception ex)
        {
            LogServiceFactory.getInstance().logError("Error loading entitlements by Type and Role", ex);
            return new EntitlementList();
        }
    }
  }

  /**
   * Loads the entitlements a plug-in brought with it; not cached.
   */
  public Entitlements loadByPlugInId(Id plugInId) throws PersistenceException
  {
    return new EntitlementList(super.loadList(new PlugInEntitlementSelectQuery(plugInId), null));
  }

  /**
   * Finds the entitlements of a plug-in by the plugins_pk1 column of the entitlement table.
   */
  static final class PlugInEntitlementSelectQuery extends UnmarshallSelectQuery
  {
    private final Id _plugInId;

    PlugInEntitlementSelectQuery(Id plugInId)
    {
      _plugInId = plugInId;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(EntitlementDbMap.MAP);
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      PreparedStatement stmt = con.prepareStatement("SELECT e.pk1, e.entitlement_uid FROM entitlement e WHERE e.plugins_pk1 = ?");
      Bb5Util.setId(stmt, 1, _plugInId);
      return stmt;
    }
  }

  /**
   * Generic SelectQuery class for finding entitlements based on the role identifier and the SQL table name.
   */
  static final class GenericRoleEntitlementSelectQuery extends UnmarshallSelectQuery
  {

    // table and role type map
    static Map<String, String[]> typeToTableMap = new HashMap<String, String[]>();
    static Map<String, String[]> caliperTypeToTableMap = new HashMap<String, String[]>();
    /**
     * Each entry is table name then role column, in the order the two %s placeholders in
     * prepareStatement expect.
     */
    static
    {
      // Type, <table name, role colum>
      typeToTableMap.put("courseRole", new String[] { "course_roles_entitlement", "course_role" });
      typeToTableMap.put("systemRole", new String[] { "system_roles_entitlement", "system_role" });
      typeToTableMap.put("groupRole", new String[] { "group_role_entitlement", "group_role" });
      caliperTypeToTableMap.put("caliperRole", new String[] { "clp_role_entitlement", "clp_role_pk1" });
    }

    /**
     * Object fields
     */
    private String _roleValue = null;
    private String _roleType = null;
    /**
     * Defaults to unset, so the string constructor can never pass the caliper branch's isSet
     * check.
     */
    private Id _roleId = Id.UNSET_ID;


    /**
     * Instantiate a new query
     *
     * @param type type of role lookup - use CourseRole, Group Role, System Role, etc.
     *              The string used for type must match the key used in typeToTableMap
     *              object above.
     * @param roleValue String version of the role enum
     */
    GenericRoleEntitlementSelectQuery(String type, String roleValue)
    {
      this._roleValue = roleValue;
      this._roleType = type;
    }
    /**
     * Instantiate a new query
     *
     * @param type type of role lookup; must match a key used in caliperTypeToTableMap
     *              object above.
     * @param roleId id of the role
     */
    GenericRoleEntitlementSelectQuery(String type, Id roleId)
    {
      this._roleId = roleId;
      this._roleType = type;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbUnmarshaller unmarshaller = new DbBbObjectMapUnmarshaller(EntitlementDbMap.MAP);
      return unmarshaller;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      // String-keyed types are tried first; only if none matches is the caliper map used with the
      // Id.
      String[] lookups = typeToTableMap.get(_roleType);
      String value = _roleValue;
      if(null == lookups)
      {
        lookups = caliperTypeToTableMap.get(_roleType);
        if (null == lookups || !_roleId.isSet()) {
        	throw new KeyNotFoundException("Unsupported role type or role id is not set");
        }
        // The Id's hashCode is bound as the role value, in decimal string form.
        value = Integer.toString(_roleId.hashCode());
      }
      // Only the table and column names, taken from fixed maps, are formatted into the SQL; the
      // role value is bound as a parameter.
      String sql = "SELECT e.pk1, e.entitlement_uid FROM entitlement e inner join %s t on e.entitlement_uid = t.entitlement_uid WHERE t.%s = ?";
      PreparedStatement stmt = con.prepareStatement(String.format(sql, (Object[])lookups));
      DbUtil.setNString(stmt, 1, value, _bbDatabase.isOracle());
      return stmt;
    }
  }
}
