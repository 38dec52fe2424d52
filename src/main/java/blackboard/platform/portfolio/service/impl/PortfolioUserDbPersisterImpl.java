/*
 * Saves and deletes links between a user and a portfolio. persist writes the row directly through
 * the shared map without opening a transaction of its own. Each delete first looks up any folder
 * association tied to the link, removes it, then removes the link rows, all inside one
 * DatabaseTransaction run by the default ConnectionManager. The no-connection overloads pass null,
 * leaving the choice of connection to performTransaction.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.portfolio.PortfolioFolderAssociation;
import blackboard.platform.portfolio.PortfolioUser;
import blackboard.platform.portfolio.service.PortfolioFolderAssociationDbLoader;
import blackboard.platform.portfolio.service.PortfolioFolderAssociationDbPersister;
import blackboard.platform.portfolio.service.PortfolioUserDbPersister;
import blackboard.platform.query.Criteria;

import java.sql.Connection;

public class PortfolioUserDbPersisterImpl extends NewBaseDbPersister<PortfolioUser> implements PortfolioUserDbPersister
{
	public PortfolioUserDbPersisterImpl()
	{
		super(false);
	}

	public void persist(final PortfolioUser portfolioUser) throws ValidationException, PersistenceException
	{
	    persist(portfolioUser, null);
	}
	
	public void persist(final PortfolioUser portfolioUser, Connection con) throws ValidationException, PersistenceException
	{
	    // No transaction wrapper here; the write runs on the given connection as doPersist handles
	    // it.
	    doPersist(PortfolioUserDbMap.MAP, portfolioUser, con);
	}	

	public void deleteById(final Id id)throws PersistenceException, ValidationException
	{
	    deleteById(id, null);
	}
	
	public void deleteById(final Id id, Connection con) throws PersistenceException, ValidationException
	{
        // The association delete and the link delete share this transaction, so both happen or
        // neither does.
        DatabaseTransaction dt = new DatabaseTransaction(getClass().getName())
        {
            @Override
            public void run(Connection con) throws PersistenceException
            {
                PortfolioFolderAssociation pfu;
                try
                {
                    pfu = PortfolioFolderAssociationDbLoader.Default.getInstance().loadByPortfolioUserId(id, con);
                }
                catch (KeyNotFoundException e)
                {
                    // A missing association is normal; the link row is still deleted.
                    pfu = null;
                }
    
                // The association goes first, ahead of the link row it is tied to.
                if (pfu != null)
                {
                     // remove the folder association first
                     PortfolioFolderAssociationDbPersister.Default.getInstance().deleteById(pfu.getId(), con);
                }
                // Runs even when no association existed.
                runQuery(new DeleteByIdQuery(PortfolioUserDbMap.MAP, "id", id), con);                
            }          
        };
        
        ConnectionManager.getDefaultInstance().performTransaction(dt, con);
	}
		
	public void deleteByUserIdAndPortfolioId(final Id userId, final Id portfolioId, Connection con) throws PersistenceException, ValidationException
	{
	    // Same steps as deleteById, but the association is found and the rows are matched by the
	    // user and portfolio pair instead of the link's own id.
	    DatabaseTransaction dt = new DatabaseTransaction(getClass().getName())
	    {
	        @Override
	        public void run(Connection con) throws PersistenceException
	        {
	            PortfolioFolderAssociation pfu;
                try
                {
                    pfu = PortfolioFolderAssociationDbLoader.Default.getInstance().loadByUserIdAndPortfolioId(userId, portfolioId, con);
                }
                catch (KeyNotFoundException e)
                {
                    pfu = null;
                }
    
                if (pfu != null)
                {
                     // remove the folder association first
                     PortfolioFolderAssociationDbPersister.Default.getInstance().deleteById(pfu.getId(), con);
                }  
                
	            // Deletes every prtfl_user row whose user and portfolio both match, using the
	            // property names registered in PortfolioUserDbMap.
	            DeleteQuery q = new DeleteQuery(PortfolioUserDbMap.MAP);
	            Criteria c = q.getCriteria();
                c.add(c.equal("userId", userId));
                c.add(c.equal("portfolioId", portfolioId));
                runQuery(q, con);                
	        }
	        
	    };
	    
	    ConnectionManager.getDefaultInstance().performTransaction(dt, con);
	}
	
    public void deleteByUserIdAndPortfolioId(final Id userId, final Id portfolioId) throws PersistenceException,
            ValidationException
    {
        // Passes a null connection, leaving the choice of connection to performTransaction.
        deleteByUserIdAndPortfolioId(userId, portfolioId, null);
    }
}
