/*
 * Declares how folder associations are stored: saving one and deleting one by id, each offered
 * with and without a caller-supplied JDBC Connection. Callers get an implementation through the
 * nested Default.getInstance, which asks the database persistence manager for the persister
 * registered under TYPE. The TYPE string must match the name the implementation is registered
 * under, or the lookup cannot return the right object.
 */
package blackboard.platform.portfolio.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.portfolio.PortfolioFolderAssociation;

import java.sql.Connection;

/**
 * PortfolioFolderAssociationDbPersister
 *
 */
public interface PortfolioFolderAssociationDbPersister extends Persister
{
    /**
     * Constant <CODE>TYPE</CODE>
     */
    public final static String TYPE = "PortfolioFolderAssociationDbPersister";

    /**
     * persist
     * 
     * @param association
     *            PortfolioFolderAssociation
     * @throws ValidationException
     * @throws PersistenceException
     */
    void persist(PortfolioFolderAssociation association) throws ValidationException, PersistenceException;

    /**
     * persist
     * 
     * @param association
     *            PortfolioFolderAssociation
     * @param connection
     *            Connection
     * @throws ValidationException
     * @throws PersistenceException
     */
    void persist(PortfolioFolderAssociation association, Connection connection) throws ValidationException,
                                                                               PersistenceException;

    /**
     * deleteById
     * 
     * @param id
     *            ID
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

    /**
     * deleteById
     * 
     * @param id
     *            ID
     * @param connection
     *            Connection
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    void deleteById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

    /**
     * Holder for the static lookup method only; it keeps no state of its own.
     */
    public static final class Default
    {
        /**
         * Each call repeats the lookup rather than caching a result, so whether callers share one
         * persister depends on the persistence manager.
         */
        public static PortfolioFolderAssociationDbPersister getInstance() throws PersistenceException
        {
            BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
            // The manager returns a general persister, so this cast throws ClassCastException if
            // the object registered under TYPE does not implement this interface.
            return (PortfolioFolderAssociationDbPersister) bbPm.getPersister(TYPE);
        }
    }
}
