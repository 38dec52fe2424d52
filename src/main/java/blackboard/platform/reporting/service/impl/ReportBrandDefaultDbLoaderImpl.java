package blackboard.platform.reporting.service.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.query.Criteria;
import blackboard.platform.reporting.ReportBrandDefault;
import blackboard.platform.reporting.service.ReportBrandDefaultDbLoader;

import java.sql.Connection;

/**
 * Implementation of the report brand default loader.
 */
public class ReportBrandDefaultDbLoaderImpl
    extends NewBaseDbLoader<ReportBrandDefault>
    implements ReportBrandDefaultDbLoader
{
    /**
     * Create a new instance of this class.
     */
    public ReportBrandDefaultDbLoaderImpl()
    {
        super();
    }

    /**
     * Load a report brand default by context id.
     * 
     * @param workCtxId WorkContext
     * @return ReportBrandDefault
     * @throws PersistenceException
     */
    public ReportBrandDefault loadByWorkContextId(Id workCtxId)
        throws PersistenceException
    {
        return loadByWorkContextId(workCtxId, null);
    }

    /**
     * Load a report brand default by context id.
     * 
     * @param workCtxId WorkContext
     * @return ReportBrandDefault
     * @throws PersistenceException
     */
    public ReportBrandDefault loadByWorkContextId(Id workCtxId, Connection conn)
        throws PersistenceException
    {
        // The lookup is by context only, so at most one default per context is expected by
        // loadObject.
        SimpleSelectQuery query = new SimpleSelectQuery(ReportBrandDefaultMappingFactory.getMap(), "b");
        Criteria criteria = query.getCriteria();
        criteria.add(criteria.equal(ReportBrandDefaultDef.WORK_CTX_ID, workCtxId));
        return super.loadObject(query, conn);
    }

}
