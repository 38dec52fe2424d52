/*
 * Looks up LMS integration records, serving single-record lookups from the shared
 * LmsIntegrationCache when it can and from the database otherwise. Each lookup by id, GLC id, data
 * source, tab or delegation priority asks the cache first. On a null result it runs a one-column
 * select over LmsIntegrationDbMap and puts any non-null row back into the cache, so the next call
 * is a hit. The list queries, for all integrations and for one user's integrations, always go to
 * the database and never fill the cache. Any failure inside the cache surfaces as a
 * PersistenceException.
 */
package blackboard.platform.integration.service.impl;

import blackboard.db.BbDatabase;
import blackboard.persist.CachingLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.UserLmsIntegration;
import blackboard.platform.integration.service.LmsIntegrationDbLoader;
import blackboard.platform.integration.service.LmsIntegrationManagerExFactory;
import blackboard.platform.query.Criteria;

import java.util.List;

/**
 * Database Implementation of LmsIntegrationDbLoader
 */
public class LmsIntegrationDbLoaderImpl extends NewBaseDbLoader<LmsIntegration> implements LmsIntegrationDbLoader,
        CachingLoader
{
    /**
     * Called through the CachingLoader contract, this empties the whole integration cache through
     * the manager rather than dropping a single entry.
     */
    @Override
    public void refreshCache()
    {
        LmsIntegrationManagerExFactory.getInstance().flushIntegrationCache();
    }

    @Override
    public String getCacheFileName()
    {
        // This is the fixed name the loader reports as its cache file.
        return "lms_integrations";
    }

    /**
     * This is a cache-aside lookup by primary key. The other single-record lookups below repeat
     * the same pattern and differ only in the cache method and the where column.
     */
    @Override
    public LmsIntegration getIntegrationById(Id id)
            throws KeyNotFoundException, PersistenceException
    {

        // The value stays null when the cache has no entry, and that null is the signal to fall
        // through to the database.
        LmsIntegration integration = null;
        try
        {
            integration = LmsIntegrationCache.getInstance().getIntegrationById(id);
        }
        catch (Exception e)
        {
            // Any failure inside the cache, checked or unchecked, is rethrown as a
            // PersistenceException, so callers only ever see the declared exception types.
            throw new PersistenceException("Error getting integration from cache", e);
        }
        if (integration != null)
        {
            return integration;
        }

        // Selects every mapped column of the integration table, filtered on the single "id"
        // property.
        SimpleSelectQuery query = new SimpleSelectQuery(LmsIntegrationDbMap.MAP);
        query.addWhere("id", id);

        // Caching happens only after a non-null load. A lookup that finds nothing leaves the cache
        // untouched, so the next call for the same id queries the database again.
        integration = super.loadObject(query, null);
        if (integration != null)
        {
            try
            {
                LmsIntegrationCache.getInstance().cacheIntegration(integration);
            }
            catch (Exception e)
            {
                throw new PersistenceException("Error caching integration", e);
            }
        }
        return integration;
    }

    /**
     * Looks up an integration by its institution GLC id and fills the cache under the same rules
     * as the id lookup.
     */
    @Override
    public LmsIntegration getIntegrationByGlcId(String glcId)
            throws KeyNotFoundException, PersistenceException
    {
        LmsIntegration integration = null;
        try
        {
            integration = LmsIntegrationCache.getInstance().getIntegrationByGlcId(glcId);
        }
        catch (Exception e)
        {
            throw new PersistenceException("Error getting integration from cache", e);
        }
        if (integration != null)
        {
            return integration;
        }

        SimpleSelectQuery query = new SimpleSelectQuery(LmsIntegrationDbMap.MAP);
        // "institutionGlcid" is the mapped property name and matches
        // LmsIntegrationDef.INSTITUTION_GLCID.
        query.addWhere("institutionGlcid", glcId);

        integration = super.loadObject(query, null);
        if (integration != null)
        {
            try
            {
                LmsIntegrationCache.getInstance().cacheIntegration(integration);
            }
            catch (Exception e)
            {
                throw new PersistenceException("Error caching integration", e);
            }
        }
        return integration;
    }

    /**
     * Looks up an integration by data source id; on a cache miss it falls back to a select on
     * "dataSourceId".
     */
    @Override
    public LmsIntegration getIntegrationByDataSourceId(Id dataSrcId)
            throws KeyNotFoundException, PersistenceException
    {
        LmsIntegration integration = null;
        try
        {
            integration = LmsIntegrationCache.getInstance().getIntegrationByDataSourceId(dataSrcId);
        }
        catch (Exception e)
        {
            throw new PersistenceException("Error getting integration from cache", e);
        }
        if (integration != null)
        {
            return integration;
        }

        SimpleSelectQuery query = new SimpleSelectQuery(LmsIntegrationDbMap.MAP);
        query.addWhere("dataSourceId", dataSrcId);

        integration = super.loadObject(query, null);
        if (integration != null)
        {
            try
            {
                LmsIntegrationCache.getInstance().cacheIntegration(integration);
            }
            catch (Exception e)
            {
                throw new PersistenceException("Error caching integration", e);
            }
        }
        return integration;
    }

    /**
     * Looks up an integration by tab id; on a cache miss it falls back to a select on "tabId".
     */
    @Override
    public LmsIntegration getIntegrationByTabId(Id tabId)
            throws KeyNotFoundException, PersistenceException
    {
        LmsIntegration integration = null;
        try
        {
            integration = LmsIntegrationCache.getInstance().getIntegrationByTabId(tabId);
        }
        catch (Exception e)
        {
            throw new PersistenceException("Error getting integration from cache", e);
        }
        if (integration != null)
        {
            return integration;
        }

        SimpleSelectQuery query = new SimpleSelectQuery(LmsIntegrationDbMap.MAP);
        query.addWhere("tabId", tabId);
        integration = super.loadObject(query, null);
        if (integration != null)
        {
            try
            {
                LmsIntegrationCache.getInstance().cacheIntegration(integration);
            }
            catch (Exception e)
            {
                throw new PersistenceException("Error caching integration", e);
            }
        }
        return integration;
    }

    /**
     * The priority is matched exactly, so asking for 2 finds only the row stored with 2, and the
     * result is cached like the other lookups.
     */
    @Override
    public LmsIntegration getIntegrationByDelegationPriority(int delegationPriority)
            throws KeyNotFoundException, PersistenceException
    {

        LmsIntegration integration = null;
        try
        {
            integration = LmsIntegrationCache.getInstance().getIntegrationByDelegationPriority(delegationPriority);
        }
        catch (Exception e)
        {
            throw new PersistenceException("Error getting integration from cache", e);
        }
        if (integration != null)
        {
            return integration;
        }

        SimpleSelectQuery query = new SimpleSelectQuery(LmsIntegrationDbMap.MAP);
        query.addWhere("delegationPriority", delegationPriority);

        integration = super.loadObject(query, null);
        if (integration != null)
        {
            try
            {
                LmsIntegrationCache.getInstance().cacheIntegration(integration);
            }
            catch (Exception e)
            {
                throw new PersistenceException("Error caching integration", e);
            }
        }
        return integration;
    }

    /**
     * This read goes only to the database. Its results are sorted by long name and are not put
     * into the cache.
     */
    @Override
    public List<LmsIntegration> getAllIntegrations()
            throws KeyNotFoundException, PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(LmsIntegrationDbMap.MAP);
        query.addOrderBy("longName");
        return super.loadList(query, null);
    }

    /**
     * Loads the user-to-integration link for one user through a named external query, picking the
     * SQL variant by database vendor.
     */
    @Override
    public UserLmsIntegration getMigrationUserVOByUserId(Id userId)
            throws KeyNotFoundException, PersistenceException
    {
        ExternalQueryFactory factory = ExternalQueryFactory.getInstance();
        // The SQL Server variant is the default and is replaced only when the default database
        // reports Oracle.
        String queryName = "integration/user/load.ownedbyintegrationusers.by.integrated.userid_mssql";

        if (BbDatabase.getDefaultInstance().isOracle())
        {
            queryName = "integration/user/load.ownedbyintegrationusers.by.integrated.userid_oracle";
        }
        ExternalSelectQuery query = factory.loadSelect(queryName);
        query.addMap(UserLmsIntegrationDbMap.MAP);
        query.addMap(LmsIntegrationDbMap.MAP);
        query.setValue("userId", userId);
        query.addMap(UserLmsIntegrationDbMap.MAP);

        try
        {
            // init binds the query to this loader's database and persistence container, and it has
            // to run before executeQuery.
            query.init(_bbDatabase, _pm.getContainer());
            query.executeQuery(null);
        }
        catch (PersistenceException pe)
        {
            // A PersistenceException passes through unchanged so its original cause is kept; only
            // other exception types get wrapped.
            throw pe;
        }
        catch (Exception exc)
        {
            throw new PersistenceException(exc);
        }
        // If the query yields any type other than UserLmsIntegration, this cast throws
        // ClassCastException.
        return (UserLmsIntegration)query.getResult();
    }

    /**
     * Returns the active integrations linked to the given user through the user-integration table.
     */
    @Override
    public List<LmsIntegration> loadByUserId(Id userId,
            boolean allEntriesIncludingASIntegration)
            throws KeyNotFoundException, PersistenceException
    {
        // "li" is the alias for the integration rows and "uli" for the user-link rows joined
        // below.
        SimpleJoinQuery query = new SimpleJoinQuery(LmsIntegrationDbMap.MAP, "li");
        query.setSingleObject(true);
        // This is an inner join on lmsIntegrationId and id, so an integration with no link row for
        // this user never appears.
        query.addJoin(SimpleJoinQuery.JoinType.Inner, UserLmsIntegrationDbMap.MAP, "uli", "lmsIntegrationId", "id",
                false);
        Criteria c = query.getCriteria();
        c.add(c.createBuilder().equal("userId", userId));
        c.add(c.createBuilder().equal("integrationActive", true));
        // With the flag false, rows with a negative delegation priority are dropped: priority -1
        // is excluded, while 0 and above are kept.
        if (!allEntriesIncludingASIntegration)
        {
            c.add(c.createBuilder().greaterThanEqual("delegationPriority", 0));
        }
        // The rows are turned into LmsIntegration objects through this loader, and the list is
        // returned without touching the cache.
        return new QueryLoader<LmsIntegration>().loadList(this, query, null);
    }
}
