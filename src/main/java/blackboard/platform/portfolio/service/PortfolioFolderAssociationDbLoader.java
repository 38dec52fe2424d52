package blackboard.platform.portfolio.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.portfolio.PortfolioFolderAssociation;

import java.sql.Connection;
import java.util.List;

/**
 * PortfolioFolderAssociationDbLoader
 *
 */
public interface PortfolioFolderAssociationDbLoader extends Loader
{
    /**
     * Constant <CODE>TYPE</CODE>
     */
    public final static String TYPE = "PortfolioFolderAssociationDbLoader";

    /**
     * loadById
     * 
     * @param id
     *            ID
     * @return PortfolioFolderAssociation
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public PortfolioFolderAssociation loadById(Id id) throws KeyNotFoundException, PersistenceException;

    /**
     * loadById
     * 
     * @param id
     *            ID
     * @param connection
     *            Connection
     * @return PortfolioFolderAssociation
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public PortfolioFolderAssociation loadById(Id id, Connection connection)
                                                                            throws KeyNotFoundException,
                                                                            PersistenceException;

    /**
     * loadByPortfolioFolderId
     * 
     * @param folderId
     *            Folder ID
     * @return List<PortfolioFolderAssociation>
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<PortfolioFolderAssociation> loadByPortfolioFolderId(Id folderId)
                                                                                throws KeyNotFoundException,
                                                                                PersistenceException;

    /**
     * loadByPortfolioFolderId
     * 
     * @param folderId
     *            Folder ID
     * @param connection
     *            Connection
     * @return List<PortfolioFolderAssociation>
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<PortfolioFolderAssociation> loadByPortfolioFolderId(Id folderId, Connection connection)
                                                                                                         throws KeyNotFoundException,
                                                                                                         PersistenceException;

    /**
     * loadByPortfolioUserId
     * 
     * @param id
     *            ID
     * @return PortfolioFolderAssociation
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public PortfolioFolderAssociation loadByPortfolioUserId(Id id)
                                                                  throws KeyNotFoundException,
                                                                  PersistenceException;

    /**
     * loadByPortfolioUserId
     * 
     * @param id
     *            ID
     * @param connection
     *            Connection
     * @return PortfolioFolderAssociation
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public PortfolioFolderAssociation loadByPortfolioUserId(Id id, Connection connection)
                                                                                            throws KeyNotFoundException,
                                                                                            PersistenceException;

    /**
     * loadByUserIdAndPortfolioId
     * 
     * @param userId
     *            User ID
     * @param portfolioId
     *            Portfolio ID
     * @return PortfolioFolderAssociation
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public PortfolioFolderAssociation loadByUserIdAndPortfolioId(Id userId, Id portfolioId)
                                                                                           throws KeyNotFoundException,
                                                                                           PersistenceException;

    /**
     * loadByUserIdAndPortfolioId
     * 
     * @param userId
     *            User ID
     * @param portfolioId
     *            Portfolio ID
     * @param connection
     *            Connection
     * @return PortfolioFolderAssociation
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public PortfolioFolderAssociation loadByUserIdAndPortfolioId(Id userId, Id portfolioId, Connection connection)
                                                                                                                  throws KeyNotFoundException,
                                                                                                                  PersistenceException;

    /**
     * loadAll
     * 
     * @return List<PortfolioFolderAssociation>
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<PortfolioFolderAssociation> loadAll() throws KeyNotFoundException, PersistenceException;

    /**
     * loadAll
     * 
     * @return List<PortfolioFolderAssociation>
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<PortfolioFolderAssociation> loadAll(Connection connection)
                                                                              throws KeyNotFoundException,
                                                                              PersistenceException;

    /**
     * Holder for the lookup of the registered association loader. It has no state of its own, and
     * every call goes back to the persistence manager.
     */
    public static final class Default
    {
        /**
         * Returns the loader registered under this interface's TYPE. Callers must go through here
         * so that the persistence manager decides the implementing class.
         */
        public static PortfolioFolderAssociationDbLoader getInstance() throws PersistenceException
        {
            // The database persistence manager is fetched on every call and not cached here, so
            // whatever the factory holds at call time is what answers.
            BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
            // TYPE is the key the implementation must be registered under. A mismatched
            // registration surfaces as a ClassCastException at run time, not at compile time.
            return (PortfolioFolderAssociationDbLoader) bbPm.getLoader(TYPE);
        }
    }
}
