package blackboard.platform.portfolio.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.portfolio.PortfolioPage;
import blackboard.platform.portfolio.PortfolioPageContentLink;

import java.sql.Connection;
import java.util.List;

/**
 * Portfolio Page DB Loader
 *
 */
public interface PortfolioPageDbLoader extends Loader
{
    /**
     * Constant <CODE>TYPE</CODE>
     */
    public final static String TYPE = "PortfolioPageDbLoader";

    /**
     * loadById
     * 
     * @param id
     *            Id
     * @return PortfolioPage
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public PortfolioPage loadById(Id id) throws KeyNotFoundException, PersistenceException;

    /**
     * loadById
     * 
     * @param id
     *            Id
     * @param connection
     *            Connection
     * @return PortfolioPage
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public PortfolioPage loadById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

    /**
     * loadAll
     * 
     * @return List<PortfolioPage>
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<PortfolioPage> loadAll() throws KeyNotFoundException, PersistenceException;

    /**
     * loadAll
     * 
     * @param connection
     *            Connection
     * @return List<PortfolioPage>
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<PortfolioPage> loadAll(Connection connection) throws KeyNotFoundException, PersistenceException;

    /**
     * getListByPortfolioIdOrderByDisplay
     * 
     * @param id
     *            Id
     * @return List<PortfolioPage>
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<PortfolioPage> getListByPortfolioIdOrderByDisplay(Id id)
                                                                                throws KeyNotFoundException,
                                                                                PersistenceException;

    /**
     * getListByPortfolioIdOrderByDisplay
     * 
     * @param id
     *            Id
     * @param connection
     *            Connection
     * @return List<PortfolioPage>
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<PortfolioPage> getListByPortfolioIdOrderByDisplay(Id id, Connection connection)
                                                                                                   throws KeyNotFoundException,
                                                                                                   PersistenceException;

    /**
     * loadListByPortfolioId
     * 
     * @param id
     *            Id
     * @return List<PortfolioPage>
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<PortfolioPage> loadListByPortfolioId(Id id) throws KeyNotFoundException, PersistenceException;

    /**
     * loadListByPortfolioId
     * 
     * @param id
     *            Id
     * @param connection
     *            Connection
     * @return List<PortfolioPage>
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<PortfolioPage> loadListByPortfolioId(Id id, Connection connection)
                                                                                  throws KeyNotFoundException,
                                                                                  PersistenceException;

    /**
     * loadContent
     * @param id
     * @return List<PortfolioPageContentLink>
     * @throws PersistenceException
     */
    public List<PortfolioPageContentLink> loadContent(Id id)
        throws PersistenceException;

    /**
     * loadContent
     * @param id
     * @param conn
     * @return List<PortfolioPageContentLink>
     * @throws PersistenceException
     */
    public List<PortfolioPageContentLink> loadContent(Id id, Connection conn)
        throws PersistenceException;

    /**
     * Holder for the lookup of the registered page loader. It has no state of its own, and every
     * call goes back to the persistence manager.
     */
    public static final class Default
    {
        /**
         * Returns the loader registered under PortfolioPageDbLoader.TYPE. Callers should use this
         * rather than construct an implementation.
         */
        public static PortfolioPageDbLoader getInstance() throws PersistenceException
        {
            // The database persistence manager is fetched on every call and not cached here, so
            // whatever the factory holds at call time is what answers.
            BbPersistenceManager bbpm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
            // TYPE is the key the implementation must be registered under. A mismatched
            // registration surfaces as a ClassCastException at run time, not at compile time.
            return (PortfolioPageDbLoader) bbpm.getLoader(TYPE);
        }
    }
}
