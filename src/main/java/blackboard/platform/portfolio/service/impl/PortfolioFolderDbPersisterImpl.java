/*
 * Saves and deletes PortfolioFolder rows through the inherited NewBaseDbPersister methods, using
 * PortfolioFolderDbMap.MAP for column mapping. Each overload without a Connection forwards null to
 * its counterpart, which does the work.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.portfolio.PortfolioFolder;
import blackboard.platform.portfolio.service.PortfolioFolderDbPersister;

import java.sql.Connection;

public class PortfolioFolderDbPersisterImpl extends NewBaseDbPersister<PortfolioFolder> implements PortfolioFolderDbPersister
{

    /**
     * Constructor.
     */
    public PortfolioFolderDbPersisterImpl()
    {
        super(false);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void persist(PortfolioFolder portfolioFolder) throws ValidationException, PersistenceException
    {
        persist(portfolioFolder, null);        
    }

    /**
     * @inheritDoc
     */
    @Override
    public void persist(PortfolioFolder portfolioFolder, Connection con) throws ValidationException, PersistenceException
    {
        // No checks are made here before doPersist; the method passes on the ValidationException
        // it declares.
        doPersist(PortfolioFolderDbMap.MAP, portfolioFolder, con);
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
        // Runs one DeleteByIdQuery on the folder table keyed by the "id" column; association and
        // hierarchy rows are not part of this query.
        runQuery(new DeleteByIdQuery(PortfolioFolderDbMap.MAP, "id", id), con);
    }
}
