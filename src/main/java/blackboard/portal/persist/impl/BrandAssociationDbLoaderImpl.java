/*
 * Loads brand associations, the rows of the brands table described by BrandAssociationDbMap,
 * through the persistence manager's shared cache. Each single-row lookup builds a CacheKey from
 * the loader name, its own method name and one parameter. On a hit it returns the cached object.
 * On a miss it queries the database and returns the row without storing it. Only loadAll writes to
 * the cache: it stores the whole list and then files each row under the keys the single-row
 * lookups build, so those lookups hit the cache only after loadAll has run, and refreshCache drops
 * the entries tagged with the loader name.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.portal.data.BrandAssociation;
import blackboard.portal.persist.BrandAssociationDbLoader;

import java.sql.Connection;
import java.util.List;

public class BrandAssociationDbLoaderImpl extends NewBaseDbLoader<BrandAssociation> implements BrandAssociationDbLoader
{
  public BrandAssociation loadByVirtualHost(Id vrtHost)
    throws KeyNotFoundException, PersistenceException
  {
    // Passes a null connection on to the two-argument form; every no-connection overload in this
    // class does the same.
    return loadByVirtualHost(vrtHost, null);
  }

  public BrandAssociation loadByVirtualHost(Id vrtHost, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // This key matches the one loadAll builds from a row's portal branding id, which is the only
    // way an entry for it reaches the cache.
    CacheKey ck = new CacheKey("BrandAssociationDbLoader", "loadByVirtualHost");
    ck.addParameter(vrtHost);

    CacheEh cache = this._pm.getCache();
    Object value = null;
    // Any failure reading the cache becomes a PersistenceException instead of falling through to
    // the database.
    try {
      value = cache.getValue(ck);
    } catch (Exception e) {
      throw new PersistenceException("Error retrieving object from the cache", e);
    }
    if (value != null) {
      return (BrandAssociation)value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(BrandAssociationDbMap.MAP);
    // On a miss, selects on the PortalBranding mapping, column virtual_hosts_pk1; the row found is
    // returned but not cached.
    query.addWhere("PortalBranding", vrtHost);

    value = super.loadObject(query, con);

    return (BrandAssociation)value;
  }

  public BrandAssociation loadById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  public BrandAssociation loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    CacheKey ck = new CacheKey("BrandAssociationDbLoader", "loadById");
    ck.addParameter(id);

    CacheEh cache = this._pm.getCache();
    Object value = null;
    try {
      value = cache.getValue(ck);
    } catch (Exception e) {
      throw new PersistenceException("Error retrieving object from the cache", e);
    }
    if (value != null) {
      return (BrandAssociation)value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(BrandAssociationDbMap.MAP);
    // Selects on the id mapping, column pk1; the result is not added to the cache.
    query.addWhere("id", id);

    value = super.loadObject(query, con);

    return (BrandAssociation)value;
  }

  public BrandAssociation loadByRoleId(Id userRoleId)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByRoleId(userRoleId, null);
  }

  public BrandAssociation loadByRoleId(Id userRoleId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    CacheKey ck = new CacheKey("BrandAssociationDbLoader", "loadByRoleId");
    ck.addParameter(userRoleId);

    CacheEh cache = this._pm.getCache();
    Object value = null;
    try {
      value = cache.getValue(ck);
    } catch (Exception e) {
      throw new PersistenceException("Error retrieving object from the cache", e);
    }
    if (value != null) {
      return (BrandAssociation)value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(BrandAssociationDbMap.MAP);
    // Selects on the PortalRole mapping, column institution_roles_pk1; the result is not added to
    // the cache.
    query.addWhere("PortalRole", userRoleId);

    value = super.loadObject(query, con);

    return (BrandAssociation)value;
  }

  public BrandAssociation loadByHostAndRoleId(String hostName, Id userRoleId)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByHostAndRoleId(hostName, userRoleId, null);
  }

  public BrandAssociation loadByHostAndRoleId(String hostName, Id userRoleId, Connection con)
    throws KeyNotFoundException, PersistenceException
		{
		    CacheKey ck = new CacheKey("BrandAssociationDbLoader", "loadByHostAndRoleId");
		    // The key is the host name alone when no role is given, otherwise the host, then
		    // _userRole_, then the role's external string; for host1 and a role whose external
		    // string is r7 the parameter is host1_userRole_r7. loadAll writes only the second
		    // form, so a host-only lookup never finds a cached entry.
		    String keyParam = hostName;
		    if (userRoleId != null)
		      keyParam = keyParam + "_userRole_" + userRoleId.toExternalString();
		    ck.addParameter(keyParam);

		    CacheEh cache = this._pm.getCache();
		    Object value = null;
		    try {
		      value = cache.getValue(ck);
		    } catch (Exception e) {
		      throw new PersistenceException("Error retrieving object from the cache", e);
		    }
		    if (value != null) {
		      return (BrandAssociation)value;
		    }

		    SimpleSelectQuery query = new SimpleSelectQuery(BrandAssociationDbMap.MAP);
		    // Without a role only the Hostname condition is added, so the query matches on host
		    // alone.
		    if (userRoleId != null)
		      query.addWhere("PortalRole", userRoleId);
		    query.addWhere("Hostname", hostName);

		    value = super.loadObject(query, con);

		    return (BrandAssociation)value;
		}

  public List<BrandAssociation> loadAll() throws KeyNotFoundException, PersistenceException
  {
    return loadAll(null);
  }

  public List<BrandAssociation> loadAll(Connection con) throws KeyNotFoundException, PersistenceException {
    // No parameter is added, so every loadAll call shares this one cache entry.
    CacheKey ck = new CacheKey("BrandAssociationDbLoader", "loadAll");

    CacheEh cache = this._pm.getCache();
    Object value = null;
    try {
      value = cache.getValue(ck);
    } catch (Exception e) {
      throw new PersistenceException("Error retrieving object from the cache", e);
    }
    if (value != null) {
      return (List)value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(BrandAssociationDbMap.MAP);
    // Rows come back ordered by portal branding id.
    query.addOrderBy("PortalBranding");
    List<BrandAssociation> lst = super.loadList(query, con);
    try
    {
      // The list is cached before the per-row entries, so a failure part-way through leaves the
      // list cached with only some rows indexed.
      cache.addEntry(ck, lst);
    } catch (Exception e) {
      throw new PersistenceException("Error adding object to cache.", e);
    }

    // Each row is filed under the keys loadById, loadByVirtualHost and loadByRoleId build. Rows
    // that share a branding or role id map to the same key, so which row that key yields depends
    // on how addEntry treats a repeated key.
    for (int i = 0; i < lst.size(); i++) {
      BrandAssociation pb = (BrandAssociation)lst.get(i);

      CacheKey ckId = new CacheKey("BrandAssociationDbLoader", "loadById");
      ckId.addParameter(pb.getId());
      try
      {
        cache.addEntry(ckId, pb);
      }
      catch (Exception e) {
        throw new PersistenceException("Error adding object to cache.", e);
      }

     
      CacheKey ckVrtHost = new CacheKey("BrandAssociationDbLoader", "loadByVirtualHost");
      ckVrtHost.addParameter(pb.getPortalBrandingId());
      try
      {
        cache.addEntry(ckVrtHost, pb);
      } catch (Exception e) {
        throw new PersistenceException("Error adding object to cache.", e);
      }

      CacheKey ckRoleId = new CacheKey("BrandAssociationDbLoader", "loadByRoleId");
      ckRoleId.addParameter(pb.getPortalRoleId());
      try
      {
        cache.addEntry(ckRoleId, pb);
      } catch (Exception e) {
        throw new PersistenceException("Error adding object to cache.", e);
      }

      Id portalRoleId = pb.getPortalRoleId();
      // Rows without a role get no host-and-role entry; the key built here matches only the role
      // form of loadByHostAndRoleId's key.
      if (null != portalRoleId)
      {
        String keyParam = pb.getHostName() + "_userRole_" + pb.getPortalRoleId().toExternalString();
        CacheKey ckHostRoleId = new CacheKey("BrandAssociationDbLoader", "loadByHostAndRoleId");
        ckHostRoleId.addParameter(keyParam);
        try
        {
          cache.addEntry(ckHostRoleId, pb);
        } catch (Exception e) {
          throw new PersistenceException("Error adding object to cache.", e);
        }
      }
    }

    return lst;
  }

  public void refreshCache() {
    // The filter is given the loader name that is the first part of every CacheKey above, and
    // clear removes the entries it selects.
    FilterCacheByLoader filter = new FilterCacheByLoader("BrandAssociationDbLoader");
    this._pm.getCache().clear(filter);
  }

  public String getCacheFileName() {
    return "brand.db";
  }
}
