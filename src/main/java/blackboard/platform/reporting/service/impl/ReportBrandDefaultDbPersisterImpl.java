package blackboard.platform.reporting.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.reporting.ReportBrandDefault;
import blackboard.platform.reporting.service.ReportBrandDefaultDbPersister;

import java.sql.Connection;

/**
 * Implementation of the report brand default persister.
 */
public class ReportBrandDefaultDbPersisterImpl
    extends NewBaseDbPersister<ReportBrandDefault>
    implements ReportBrandDefaultDbPersister
{
    /**
     * Create a new instance of this class.
     */
    public ReportBrandDefaultDbPersisterImpl()
    {
        // The same constructor flag as the report brand persister.
        super(false);
    }

    /**
     * Persist the specified report brand default to the database.
     *
     * @param oReportBrandDefault ReportBrandDefault
     * @throws ValidationException
     * @throws PersistenceException
     */
    public void persist(ReportBrandDefault oReportBrandDefault) throws ValidationException, PersistenceException
    {
        // A null connection is passed on to the base persister.
        persist(oReportBrandDefault, null);
    }

    /**
     * Persist the specified report brand default to the database.
     *
     * @param oReportBrandDefault ReportBrandDefault
     * @param oCon Connection to persist with.
     * @throws ValidationException
     * @throws PersistenceException
     */
    public void persist(ReportBrandDefault oReportBrandDefault, Connection oCon) throws ValidationException, PersistenceException
    {
        DbObjectMap aDbObjectMap = ReportBrandDefaultMappingFactory.getMap();
        super.doPersist(aDbObjectMap, oReportBrandDefault, oCon);
    }

}
