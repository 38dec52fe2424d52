package blackboard.platform.reporting.service.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.reporting.ReportBrand;
import blackboard.platform.reporting.service.ReportBrandDbPersister;

import java.sql.Connection;

/**
 * Implementation of the report brand persister.
 *
 */
public class ReportBrandDbPersisterImpl
    extends NewBaseDbPersister<ReportBrand>
    implements ReportBrandDbPersister
{
    /**
     * Permission object name shared by the create, modify and delete permissions below.
     */
    private static final String permName = "ReportBrand";

    /**
     * Create a new instance of this class.
     */
    public ReportBrandDbPersisterImpl()
    {
        // The boolean is passed to the base persister as given; its meaning is defined there.
        super(false);
    }

    /**
     * Initialize the permissions.
     */
    @Override
    public void init(BbPersistenceManager pm, AppVersion appVersion)
    {
        // Permissions must be assigned before super.init, which runs after them.
        _createPermission = new PersistPermission(permName, "create");
        _modifyPermission = new PersistPermission(permName, "modify");
        _deletePermission = new PersistPermission(permName, "delete");

        super.init(pm, appVersion);
    }

    /**
     * Persist the specified report brand to the database.
     *
     * @param oReportBrand ReportBrand
     * @throws ValidationException
     * @throws PersistenceException
     */
    public void persist(ReportBrand oReportBrand) throws ValidationException, PersistenceException
    {
        persist(oReportBrand, null);
    }

    /**
     * Persist the specified report brand to the database.
     *
     * @param oReportBrand ReportBrand
     * @param oCon Connection to persist with.
     * @throws ValidationException
     * @throws PersistenceException
     */
    public void persist(ReportBrand oReportBrand, Connection oCon) throws ValidationException, PersistenceException
    {
        DbObjectMap aDbObjectMap = ReportBrandMappingFactory.getMap();
        // The base persister decides between insert and update for the object.
        super.doPersist(aDbObjectMap, oReportBrand, oCon);
    }

    /**
     * Delete a report brand from the database.
     *
     * @param oId The id of the report brand to delete
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public void deleteById(Id oId) throws KeyNotFoundException, PersistenceException
    {
        deleteById(oId, null);
    }

    /**
     * Delete a report brand from the database.
     *
     * @param oId The id of the report brand to delete
     * @param oCon The Connection to run the query on.
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public void deleteById(Id oId, Connection oCon) throws KeyNotFoundException, PersistenceException
    {
        DbObjectMap aDbObjectMap = ReportBrandMappingFactory.getMap();
        // Deletes the row whose id property matches oId.
        DeleteByIdQuery query = new DeleteByIdQuery(aDbObjectMap, ReportBrandDef.ID, oId);
        super.runQuery(query, oCon);
    }
}
