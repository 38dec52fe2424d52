/*
 * Saves and deletes PortfolioFolderAssociation rows by handing them to the inherited
 * NewBaseDbPersister operations with PortfolioFolderAssociationDbMap.MAP. The overloads without a
 * Connection pass null to the overloads that take one, where the work is done.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.portfolio.PortfolioFolderAssociation;
import blackboard.platform.portfolio.service.PortfolioFolderAssociationDbPersister;

import java.sql.Connection;

public class PortfolioFolderAssociationDbPersisterImpl extends NewBaseDbPersister<PortfolioFolderAssociation> implements PortfolioFolderAssociationDbPersister
{

    /**
     * Constructor.
     */
    public PortfolioFolderAssociationDbPersisterImpl()
    {
        super(false);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void persist(PortfolioFolderAssociation assoc) throws ValidationException, PersistenceException
    {
        persist(assoc, null);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void persist(PortfolioFolderAssociation assoc, Connection con) throws ValidationException, PersistenceException
    {
        // doPersist receives the column map together with the object; the map is what ties the
        // association's fields to table columns.
        doPersist(PortfolioFolderAssociationDbMap.MAP, assoc, con);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
    {
        deleteById(id, null);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
        // Deletes by the mapped "id" column in one DeleteByIdQuery; callers must handle the
        // declared KeyNotFoundException.
        runQuery(new DeleteByIdQuery(PortfolioFolderAssociationDbMap.MAP, "id", id), con);
    }
}
