package blackboard.platform.reporting.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.query.Criteria;
import blackboard.platform.reporting.ReportBrand;
import blackboard.platform.reporting.service.ReportBrandDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * Implementation of the report brand loader.
 */
public class ReportBrandDbLoaderImpl
    extends NewBaseDbLoader<ReportBrand>
    implements ReportBrandDbLoader
{
  
    /**
     * Create a new instance of this class.
     */
    public ReportBrandDbLoaderImpl()
    {
        super();
    }


    /**
     * Load a report brand by id.
     * 
     * @param id
     * @return ReportBrand
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public ReportBrand loadById(Id id)
        throws KeyNotFoundException, PersistenceException
    {
        return loadById(id, null);
    }

    /**
     * Load a report brand by id.
     * 
     * @param id
     * @param conn The connection to use.
     * @return ReportBrand
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public ReportBrand loadById(Id id, Connection conn)
        throws KeyNotFoundException, PersistenceException
    {
        // Missing rows surface as KeyNotFoundException from loadObject, per this method's
        // signature.
        SimpleSelectQuery query = new SimpleSelectQuery(ReportBrandMappingFactory.getMap(), "b");
        Criteria criteria = query.getCriteria();
        criteria.add(criteria.equal(ReportBrandDef.ID, id));
        // A null connection is passed on to the base loader by every single-argument overload
        // here.
        return super.loadObject(query, conn);
    }

    /**
     * Load the report brands by context id.
     * 
     * @param workCtxId WorkContext
     * @return List
     * @throws PersistenceException
     */
    public List<ReportBrand> loadByWorkContextId(Id workCtxId)
        throws PersistenceException
    {
        return loadByWorkContextId(workCtxId, null);
    }

    /**
     * Load the report brands by context id.
     * 
     * @param workCtxId WorkContext
     * @return List
     * @throws PersistenceException
     */
    public List<ReportBrand> loadByWorkContextId(Id workCtxId, Connection conn)
        throws PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(ReportBrandMappingFactory.getMap(), "b");
        Criteria criteria = query.getCriteria();
        // Only brands tied to exactly this context. System brands, which have a null context, are
        // excluded, unlike in loadAllForWorkContext.
        criteria.add(criteria.equal(ReportBrandDef.WORK_CTX_ID, workCtxId));
        // Results are sorted by name in ascending order.
        query.getOrderBy().add(query.getOrderBy().ascending(ReportBrandDef.NAME));
        return super.loadList(query, conn);
    }

    /**
     * Get all brands associated with WorkContext.
     * 
     * @param workCtxId WorkContext
     * @return List
     * @throws PersistenceException
     */
    public List<ReportBrand> loadAllForWorkContext(Id workCtxId) throws PersistenceException
    {
        return loadAllForWorkContext(workCtxId, null);
    }
    
    /**
     * Returns the context's own brands plus system brands, meaning those with a null context. A
     * null workCtxId therefore effectively gives system brands only.
     */
    public List<ReportBrand> loadAllForWorkContext(Id workCtxId, Connection conn) throws PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(ReportBrandMappingFactory.getMap(), "b");
        Criteria criteria = query.getCriteria();
        criteria.add(criteria.or(criteria.equal(ReportBrandDef.WORK_CTX_ID, workCtxId), criteria.isNull(ReportBrandDef.WORK_CTX_ID)));
        query.getOrderBy().add(query.getOrderBy().ascending(ReportBrandDef.NAME));
        return super.loadList(query, conn);
    }

    /**
     * Load all report brands regardless of association to context.
     * 
     * @return List
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<ReportBrand> loadAll() throws KeyNotFoundException, PersistenceException
    {
        return loadAll(null);
    }

    public List<ReportBrand> loadAll(Connection conn) throws PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(ReportBrandMappingFactory.getMap(), "b");
        query.getOrderBy().add(query.getOrderBy().ascending(ReportBrandDef.NAME));
        return super.loadList(query, conn);
    }

    /**
     * Get all system brands.
     * 
     * @return List
     * @throws PersistenceException
     */
    public List<ReportBrand> loadSystemBrands() throws PersistenceException
    {
        return loadSystemBrands(null);
    }

    /**
     * Get all system brands.
     * 
     * @param conn
     * @return List
     * @throws PersistenceException
     */
    public List<ReportBrand> loadSystemBrands(Connection conn) throws PersistenceException
    {
        // System brands are those with no work context. The list is unordered, unlike the other
        // list loaders.
        SimpleSelectQuery aQuery = new SimpleSelectQuery(ReportBrandMappingFactory.getMap(), "b");
        Criteria criteria = aQuery.getCriteria();
        criteria.add(criteria.isNull(ReportBrandDef.WORK_CTX_ID));
        return loadList(aQuery, conn);
    }
}
