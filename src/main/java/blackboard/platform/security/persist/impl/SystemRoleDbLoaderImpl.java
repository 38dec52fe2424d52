/*
 * Loads system roles from the system_roles table through SystemRoleDbMap.MAP. Each method builds a
 * query and passes it, with an optional Connection, to the inherited loadObject or loadList. Each
 * overload without a Connection passes null to its Connection-taking twin. Identifier lookups are
 * kept in the persistence manager's cache under keys tagged "SystemRoleDbLoader". refreshCache
 * clears entries by that same tag, and loadBySystemRole goes through the cached identifier path.
 * loadWithEntitlement uses its own join query against the role-entitlement table.
 */
package blackboard.platform.security.persist.impl;

import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.platform.LicenseComponent;
import blackboard.platform.LicenseManagerFactory;
import blackboard.platform.security.SystemRole;
import blackboard.platform.security.persist.SystemRoleDbLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * @see blackboard.platform.security.persist.SystemRoleDbLoader
 */
public class SystemRoleDbLoaderImpl
  extends NewBaseDbLoader<SystemRole>
  implements SystemRoleDbLoader
{
  public SystemRole loadById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * @see blackboard.platform.security.persist.SystemRoleDbLoader#loadById(blackboard.persist.Id, java.sql.Connection)
   */
  @SuppressWarnings("unchecked")
  public SystemRole loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(SystemRoleDbMap.MAP);
    // "id" is the mapped property name from SystemRoleDbMap, which corresponds to column pk1.
    query.addWhere("id", id);
    return (SystemRole)super.loadObject(query, con);
  }

  /**
   * @see blackboard.platform.security.persist.SystemRoleDbLoader#loadByIdentifier(java.lang.String)
   */
  public SystemRole loadByIdentifier(String strIdentifier)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByIdentifier(strIdentifier, null);
  }

  /**
   * @see blackboard.platform.security.persist.SystemRoleDbLoader#loadByIdentifier(java.lang.String, java.sql.Connection)
   */
  @SuppressWarnings("unchecked")
  public SystemRole loadByIdentifier(String strIdentifier, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    CacheEh cache = _pm.getCache();

    // Build the cache key for this identifier
    CacheKey ck = new CacheKey("SystemRoleDbLoader", "loadByIdentifier");
    // The key is the loader tag and method name plus the identifier, so each distinct identifier
    // gets its own cache entry; the "SystemRoleDbLoader" tag is what refreshCache filters on.
    ck.addParameter(strIdentifier);

    // Check the cache
    SystemRole value = null;

    try 
    {
      value = (SystemRole)cache.getValue(ck);
    }
    catch (Exception e)
    {
      // A failed cache read aborts the call with PersistenceException instead of falling back to
      // the database.
      throw new PersistenceException("Error retrieving object from cache.", e);
    }

    // Check for a cached copy
    if (value == null)
    {
      // Cache miss: query on the Identifier property, which maps to column system_role.
      SimpleSelectQuery query = new SimpleSelectQuery(SystemRoleDbMap.MAP);
      query.addWhere("Identifier", strIdentifier);
      value = (SystemRole)super.loadObject(query, con);

      // Add new value to the cache
      try
      {
        // Reached only if loadObject returned without throwing, so a lookup that throws leaves
        // nothing in the cache and the next call queries again.
        cache.addEntry(ck, value);
      }
      catch (Exception e)
      {
        // The role was already loaded, but a caching failure still makes the whole call fail.
        throw new PersistenceException("Error caching object", e);
      }
    }
    return value;
  }

  public final SystemRole loadBySystemRole(User.SystemRole sysRole)
    throws KeyNotFoundException, PersistenceException
  {
    return loadBySystemRole(sysRole, null);
  }

  public final SystemRole loadBySystemRole(User.SystemRole sysRole, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    // Converts the User.SystemRole value to its identifier string and reuses loadByIdentifier, so
    // both methods share cache entries; a null sysRole throws NullPointerException here.
    return loadByIdentifier(sysRole.getIdentifier(), con);
  }

  public List<SystemRole> loadAll()
    throws PersistenceException
  {
    return loadAll(null);
  }

  @SuppressWarnings("unchecked")
  public List<SystemRole> loadAll(Connection con)
    throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(SystemRoleDbMap.MAP);
    // No where clause, so every row of system_roles is returned; the raw List cast adapts the
    // untyped loadList result.
    return (List)super.loadList(query, con);
  }

  public List<SystemRole> loadAllAdmin()
    throws PersistenceException
  {
    return loadAllAdmin(null);
  }

  public List<SystemRole> loadAllAdmin(Connection con)
    throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(SystemRoleDbMap.MAP);
    // Each not-equal clause removes one identifier: Guest, User, Integration and Observer are left
    // out, and all other roles remain.
    query.addNotEqualsWhere("Identifier", SystemRole.Ident.Guest.getIdentifier());
    query.addNotEqualsWhere("Identifier", SystemRole.Ident.User.getIdentifier());
    query.addNotEqualsWhere("Identifier", SystemRole.Ident.Integration.getIdentifier());
    query.addNotEqualsWhere("Identifier", SystemRole.Ident.Observer.getIdentifier());
    return (List)super.loadList(query, con);
  }

  public List<SystemRole> loadAllManaged()
    throws PersistenceException
  {
    return loadAllManaged(null);
  }

  public List<SystemRole> loadAllManaged(Connection con)
    throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(SystemRoleDbMap.MAP);
    // Integration is left out on every call, while the two admin identifiers below are left out
    // only when ENTERPRISE_OUTCOMES is not licensed.
    query.addNotEqualsWhere("Identifier", SystemRole.Ident.Integration.getIdentifier());
    // The license is checked on each call, so the result follows the current license state rather
    // than a stored value.
    if (!LicenseManagerFactory.getInstance().isLicensed(LicenseComponent.ENTERPRISE_OUTCOMES)) {
      query.addNotEqualsWhere("Identifier", "BB_OUTCOMES_ADMIN");
      query.addNotEqualsWhere("Identifier", "BB_TEMPLATES_ADMIN");
    }
    return (List)super.loadList(query, con);
  }

  public List<SystemRole> loadRemovable()
    throws PersistenceException
  {
    return loadRemovable(null);
  }

  public List<SystemRole> loadRemovable(Connection con)
    throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(SystemRoleDbMap.MAP);
    // Matches rows whose removable_ind column maps to true.
    query.addWhere("IsRemovable", true);
    return (List)super.loadList(query, con);
  }

  public List<SystemRole> loadWithEntitlement(String uid)
    throws PersistenceException 
  {
    return loadWithEntitlement(uid, null);
  }

  public List<SystemRole> loadWithEntitlement(String uid, Connection con) 
    throws PersistenceException
  {
    // A custom query is used here because this lookup joins system_roles with the role-entitlement
    // table.
    LoadWithEntitlementQuery query = new LoadWithEntitlementQuery(uid);
    return (List)super.loadList(query, con);
  }

  public void refreshCache()
  {
    FilterCacheByLoader filter = new FilterCacheByLoader("SystemRoleDbLoader");
    // Clears the cache entries selected by the "SystemRoleDbLoader" filter, the same tag built
    // into the loadByIdentifier cache keys.
    _pm.getCache().clear(filter);
  }

  public String getCacheFileName()
  {
    return "system_roles_hashref.db";
  }

  /**
   * Join query returning the system roles linked to one entitlement uid; the statement and the
   * unmarshaller must use the same table alias.
   */
  public class LoadWithEntitlementQuery extends UnmarshallSelectQuery
  {
    String _uid = null;
    public LoadWithEntitlementQuery(String uid) 
    {
      _uid = uid;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // The alias "sr" must match the prefix given to getSelectColumnListSql below, or the
      // unmarshaller would look for the wrong column names.
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(SystemRoleDbMap.MAP, "sr");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con)
      throws SQLException
    {
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT " + SystemRoleDbMap.MAP.getSelectColumnListSql("sr"));
      sql.append(" FROM " + SystemRoleDbMap.MAP.getTableName() + " sr,");
      sql.append("      " + SystemRoleEntitlementDbMap.MAP.getTableName() + " sre");
      // The tables are joined on the role identifier column system_role, not on pk1.
      sql.append(" WHERE sr.system_role = sre.system_role");
      sql.append("   AND sre.entitlement_uid = ?");
      // Rows come back sorted by role identifier.
      sql.append(" ORDER BY sr.system_role");
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // Index 1 is the only placeholder; the uid is bound rather than concatenated into the SQL.
      DbUtil.setString(stmt, 1, _uid);
      return stmt;
    }
  }
}
