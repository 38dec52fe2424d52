package blackboard.platform.portfolio.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.portfolio.Portfolio;
import blackboard.platform.portfolio.PortfolioPass;
import blackboard.platform.portfolio.PortfolioReview;
import blackboard.platform.portfolio.PortfolioUser;

import java.sql.Connection;

/**
 * PortfolioDbPersister
 *
 */
public interface PortfolioDbPersister extends Persister
{
    /**
     * Constant <CODE>TYPE</CODE>
     */
    public final static String TYPE = "PortfolioDbPersister";

    /**
     * persist
     * 
     * @param portfolio
     *            Portfolio
     * @throws ValidationException
     * @throws PersistenceException
     */
    public void persist(Portfolio portfolio) throws ValidationException, PersistenceException;

    /**
     * persist
     * 
     * @param portfolio
     *            Portfolio
     * @param connection
     * @throws ValidationException
     * @throws PersistenceException
     */
    public void persist(Portfolio portfolio, Connection connection) throws ValidationException, PersistenceException;

    /**
     * deleteById
     * 
     * @param id
     *            Id
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

    /**
     * 
     * @param id
     * @param connection
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public void deleteById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

    /**
     * persistComment
     * 
     * @param pId
     *            Id
     * @param c
     *            Comment
     * @throws PersistenceException
     * @throws ValidationException
     */
    public void persistComment(Id pId, Comment c) throws PersistenceException, ValidationException;

    /**
     * persistComment
     * 
     * @param pId
     *            Id
     * @param c
     *            Comment
     * @param connection
     *            Connection
     * @throws PersistenceException
     * @throws ValidationException
     */
    public void persistComment(Id pId, Comment c, Connection connection)
        throws PersistenceException, ValidationException;

    /**
     * persistPortfolioUserShare
     * 
     * @param pUser
     *            PortfolioUser
     * @throws PersistenceException
     */
    public void persistPortfolioUserShare(PortfolioUser pUser) throws PersistenceException, ValidationException;

    /**
     * 
     * @param pUser
     * @param connection
     * @throws PersistenceException
     * @throws ValidationException
     */
    public void persistPortfolioUserShare(PortfolioUser pUser, Connection connection)
        throws PersistenceException, ValidationException;

    /**
     * persistPortfolioPassShare
     * 
     * @param pPass
     *            PortfolioPass
     * @throws PersistenceException
     */
    public void persistPortfolioPassShare(PortfolioPass pPass) throws PersistenceException, ValidationException;

    /**
     * 
     * @param pPass
     * @param connection
     * @throws PersistenceException
     * @throws ValidationException
     */
    public void persistPortfolioPassShare(PortfolioPass pPass, Connection connection)
        throws PersistenceException, ValidationException;

    /**
     * deleteComment
     * 
     * @param id
     *            Id
     * @throws PersistenceException
     */
    public void deleteComment(Id id) throws PersistenceException;

    /**
     * deleteComment
     * 
     * @param id
     *            Id
     * @param connection
     *            Connection
     * @throws PersistenceException
     */
    public void deleteComment(Id id, Connection connection) throws PersistenceException;

    /**
     * 
     * @param portfolio
     * @param usePortfolioId
     * @return Portfolio
     * @throws PersistenceException
     * @throws ValidationException
     */
    public Portfolio copy(Portfolio portfolio, boolean usePortfolioId)
        throws PersistenceException, ValidationException;

    /**
     * 
     * @param portfolio
     * @param usePortfolioId
     * @param connection
     * @return Portfolio
     * @throws PersistenceException
     * @throws ValidationException
     */
    public Portfolio copy(Portfolio portfolio, boolean usePortfolioId, Connection connection)
        throws PersistenceException, ValidationException;

    /**
     * 
     * @param review
     * @throws ValidationException
     * @throws PersistenceException
     */
    public void persistReview(PortfolioReview review)
        throws ValidationException, PersistenceException;

    /**
     * 
     * @param review
     * @param connection
     * @throws ValidationException
     * @throws PersistenceException
     */
    public void persistReview(PortfolioReview review, Connection connection)
        throws ValidationException, PersistenceException;

    /**
     * 
     * @param reviewId
     * @throws PersistenceException
     */
    public void deleteReviewById(Id reviewId)
        throws PersistenceException;

    /**
     * 
     * @param reviewId
     * @param connection
     * @throws PersistenceException
     */
    public void deleteReviewById(Id reviewId, Connection connection)
        throws PersistenceException;

    /**
     * Deletes the draft reviews of the portfolios submitted to a deployment.
     * @param deploymentId
     * @throws PersistenceException
     */
    public void deleteDraftReviews(Id deploymentId)
        throws PersistenceException;

    /**
     * Holder for the lookup of the registered persister. It has no state of its own, and every
     * call goes back to the persistence manager.
     */
    public static final class Default
    {
        /**
         * Returns whatever the database persistence manager has registered under
         * PortfolioDbPersister.TYPE. Callers should use this rather than construct an
         * implementation, so the registered class stays the single source.
         */
        public static PortfolioDbPersister getInstance() throws PersistenceException
        {
            // Fetched fresh on each call from the factory's current database persistence manager,
            // with no caching here.
            BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
            // The cast is checked only at run time. An object registered under TYPE that is not a
            // PortfolioDbPersister raises a ClassCastException at this line.
            return (PortfolioDbPersister) bbPm.getPersister(TYPE);
        }
    }
}
