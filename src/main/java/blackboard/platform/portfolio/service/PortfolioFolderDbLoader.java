package blackboard.platform.portfolio.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.portfolio.PortfolioFolder;

import java.sql.Connection;
import java.util.List;

/**
 * PortfolioFolderDbLoader
 *
 */
public interface PortfolioFolderDbLoader extends Loader
{
    /**
     * Constant <CODE>TYPE</CODE>
     */
    public final static String TYPE = "PortfolioFolderDbLoader";

    /**
     * loadById
     * 
     * @param id
     *            PortfolioFolder ID
     * @return PortfolioFolder
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    PortfolioFolder loadById(Id id) throws KeyNotFoundException, PersistenceException;

    /**
     * loadById
     * 
     * @param id
     *            Portfolio Folder ID
     * @param connection
     *            Connection
     * @return PortfolioFolder
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    PortfolioFolder loadById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

    /**
     * loadByUserId
     * 
     * @param id
     *            User ID
     * @return List<PortfolioFolder>
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    List<PortfolioFolder> loadByUserId(Id id) throws KeyNotFoundException, PersistenceException;

    /**
     * loadByUserId
     * 
     * @param id
     *            User ID
     * @param connection
     *            Connection
     * @return List<PortfolioFolder>
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    List<PortfolioFolder> loadByUserId(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

    /**
     * loadAll
     * 
     * @return List<PortfolioFolder>
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    List<PortfolioFolder> loadAll() throws KeyNotFoundException, PersistenceException;

    /**
     * loadAll
     * 
     * @param connection
     *            Connection
     * @return List<PortfolioFolder>
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    List<PortfolioFolder> loadAll(Connection connection) throws KeyNotFoundException,
                                                        PersistenceException;

    /**
     * loadAncestors
     * 
     * @param folderId
     *            Folder ID
     * @return List<PortfolioFolder>
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    List<PortfolioFolder> loadAncestors(Id folderId) throws KeyNotFoundException,
                                                   PersistenceException;

    /**
     * loadAncestors
     * 
     * @param folderId
     *            Folder ID
     * @param connection
     *            Connection
     * @return List<PortfolioFolder>
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    List<PortfolioFolder> loadAncestors(Id folderId, Connection connection)
                                                                           throws KeyNotFoundException,
                                                                           PersistenceException;

    /**
     * loadDescendants
     * 
     * @param folderId
     *            Folder ID
     * @return List<PortfolioFolder>
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    List<PortfolioFolder> loadDescendants(Id folderId) throws KeyNotFoundException,
                                                    PersistenceException;

    /**
     * loadDescendants
     * 
     * @param folderId
     *            Folder ID
     * @param connection
     *            Connection
     * @return List<PortfolioFolder>
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    List<PortfolioFolder> loadDescendants(Id folderId, Connection connection)
                                                                             throws KeyNotFoundException,
                                                                             PersistenceException;

    /**
     * Holder for the lookup of the registered folder loader. It has no state of its own, and every
     * call goes back to the persistence manager.
     */
    public static final class Default
    {
        /**
         * Returns the loader registered under PortfolioFolderDbLoader.TYPE. Callers should use
         * this rather than construct an implementation.
         */
        public static PortfolioFolderDbLoader getInstance() throws PersistenceException
        {
            // The database persistence manager is fetched on every call and not cached here, so
            // whatever the factory holds at call time is what answers.
            BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
            // TYPE is the key the implementation must be registered under. A mismatched
            // registration surfaces as a ClassCastException at run time.
            return (PortfolioFolderDbLoader) pm.getLoader(TYPE);
        }
    }

}
