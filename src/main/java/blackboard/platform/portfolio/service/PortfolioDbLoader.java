package blackboard.platform.portfolio.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.portfolio.Portfolio;
import blackboard.platform.portfolio.PortfolioReview;

import java.sql.Connection;
import java.util.List;

/**
 * Loader contract for portfolios, their comments, reviews and submission searches. Every method
 * has an overload taking a Connection, so callers can run the call on a connection they already
 * hold, for example inside their own transaction, while the plain form leaves the connection
 * choice to the implementation. Obtain an instance through Default rather than by constructing an
 * implementation, so the persistence manager decides which class answers to TYPE.
 */
public interface PortfolioDbLoader extends Loader
{
    /**
     * Constant <CODE>TYPE</CODE>
     */
    public final static String TYPE = "PortfolioDbLoader";

    /**
     * loadById
     * 
     * @param id
     *            Input id
     * @return Portfolio
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public Portfolio loadById(Id id) throws KeyNotFoundException, PersistenceException;

    /**
     * loadById
     * 
     * @param id
     *            Input id
     * @param connection
     *            connection
     * @return Portfolio
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public Portfolio loadById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

    /**
     * loadByParentId
     * 
     * @param id
     *            Input id
     * @return List<Portfolio>
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<Portfolio> loadByParentId(Id id) throws KeyNotFoundException, PersistenceException;

    /**
     * loadByParentId
     * 
     * @param id
     *            Input id
     * @param connection
     *            connection
     * @return List<Portfolio>
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<Portfolio> loadByParentId(Id id, Connection connection) throws KeyNotFoundException,
        PersistenceException;

    /**
     * loadAll
     * 
     * @return List<Portfolio>
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<Portfolio> loadAll() throws KeyNotFoundException, PersistenceException;

    /**
     * loadAll
     * 
     * @param connection
     *            connection
     * @return List<Portfolio>
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<Portfolio> loadAll(Connection connection) throws KeyNotFoundException, PersistenceException;

    /**
     * loadComments
     * 
     * @param id
     *            Input id
     * @return List<Comment>
     * @throws PersistenceException
     */
    public List<Comment> loadComments(Id id) throws PersistenceException;

    /**
     * 
     * @param id
     * @param connection
     * @return List<Comment>
     * @throws PersistenceException
     */
    public List<Comment> loadComments(Id id, Connection connection) throws PersistenceException;

    /**
     * loadCommentById
     * 
     * @param id
     *            Input id
     * @return Comment
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public Comment loadCommentById(Id id) throws KeyNotFoundException, PersistenceException;

    /**
     * 
     * @param id
     * @param connection
     * @return Comment
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public Comment loadCommentById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

    /**
     * loadReceivedPortfoliosByUserId
     * 
     * @param userId
     *            user id
     * @return list of portfolios
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<Portfolio> loadReceivedPortfoliosByUserId(Id userId) throws KeyNotFoundException,
        PersistenceException;

    /**
     * loadReceivedPortfoliosByUserId
     * 
     * @param userId
     *            user id
     * @return list of portfolios
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<Portfolio> loadReceivedPortfoliosByUserId(Id userId, Connection connection)
        throws KeyNotFoundException, PersistenceException;

    /**
     * 
     * @param psSearch
     *            PortfolioSubmissionSearch
     * @return List<PortfolioView>
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<PortfolioView> searchSubmission(PortfolioSubmissionSearch psSearch) throws KeyNotFoundException,
        PersistenceException;

    /**
     * 
     * @param psSearch
     *            PortfolioSubmissionSearch
     * @param connection
     *            Connection
     * @return List<PortfolioView>
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<PortfolioView> searchSubmission(PortfolioSubmissionSearch psSearch, Connection connection)
        throws KeyNotFoundException, PersistenceException;

    /**
     * 
     * @param query
     * @return List<EPortfolioResponseDetailView>
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<EPortfolioResponseDetailView> searchSubmissionDetail(EPortfolioResponseDetailQuery query)
        throws KeyNotFoundException, PersistenceException;

    /**
     * 
     * @param query
     * @param connection
     * @return List<EPortfolioResponseDetailView>
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<EPortfolioResponseDetailView> searchSubmissionDetail(EPortfolioResponseDetailQuery query,
                                                                     Connection connection)
        throws KeyNotFoundException, PersistenceException;

    /**
     * 
     * @param psSearch
     * @return List<ReceivedPortfolioView>
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<ReceivedPortfolioView> searchReceivedPortfolios(ReceivedPortfolioSearch psSearch)
        throws KeyNotFoundException, PersistenceException;

    /**
     * 
     * @param psSearch
     * @param connection
     * @return
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<ReceivedPortfolioView> searchReceivedPortfolios(ReceivedPortfolioSearch psSearch, Connection connection)
        throws KeyNotFoundException, PersistenceException;

    /**
     * 
     * @param prQuery
     * @param connection
     * @return
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<PortfolioView> search(PortfolioViewQuery prQuery, Connection connection)
        throws KeyNotFoundException, PersistenceException;

    /**
     * 
     * @param prReviewId
     * @return
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public PortfolioReview loadReviewById(Id prReviewId)
        throws KeyNotFoundException, PersistenceException;

    /**
     * 
     * @param prReviewId
     * @param connection
     * @return
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public PortfolioReview loadReviewById(Id prReviewId, Connection connection)
        throws KeyNotFoundException, PersistenceException;

    /**
     * 
     * @param portfolioId
     * @param reviewerId
     * @return
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public PortfolioReview loadReview(Id portfolioId, Id reviewerId)
        throws KeyNotFoundException, PersistenceException;

    /**
     * 
     * @param portfolioId
     * @param reviewerId
     * @param connection
     * @return
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public PortfolioReview loadReview(Id portfolioId, Id reviewerId, Connection connection)
        throws KeyNotFoundException, PersistenceException;

    /**
     * 
     * @param portfolioId
     * @return
     * @throws PersistenceException
     */
    public PortfolioReview loadSelfReview(Id portfolioId)
        throws PersistenceException;

    /**
     * 
     * @param portfolioId
     * @param connection
     * @return
     * @throws PersistenceException
     */
    public PortfolioReview loadSelfReview(Id portfolioId, Connection connection)
        throws PersistenceException;

    /**
     * 
     * @param portfolioId
     * @return List<PortfolioReview>
     * @throws PersistenceException
     */
    public List<PortfolioReview> loadReviews(Id portfolioId)
        throws PersistenceException;

    /**
     * 
     * @param portfolioId
     * @param connection
     * @return List<PortfolioReview>
     * @throws PersistenceException
     */
    public List<PortfolioReview> loadReviews(Id portfolioId, Connection connection)
        throws PersistenceException;

    /**
     * 
     * @param portfolioId
     * @return List<PortfolioReview>
     * @throws PersistenceException
     */
    public List<PortfolioReview> loadPublishedReviews(Id portfolioId)
        throws PersistenceException;

    /**
     * 
     * @param portfolioId
     * @param connection
     * @return List<PortfolioReview>
     * @throws PersistenceException
     */
    public List<PortfolioReview> loadPublishedReviews(Id portfolioId, Connection connection)
        throws PersistenceException;

    /**
     * 
     * @param prQuery
     * @return List<PortfolioView>
     * 
     * @throws KeyNotFoundException
     * 
     * @throws PersistenceException
     */
    public List<PortfolioView> search(PortfolioViewQuery prQuery)
        throws KeyNotFoundException, PersistenceException;

    /**
     * 
     * @param agent
     * @param isTemplate
     * @return List<Portfolio>
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<Portfolio> loadByUserIdAndType(Id agent, boolean isTemplate) throws KeyNotFoundException,
        PersistenceException;

    /**
     * Load by userId and type
     * @param agent user id
     * @param isTemplate true/false
     * @param connection connection
     * @return List<Portfolio>
     * @throws KeyNotFoundException if not found
     * @throws PersistenceException if persistence error
     */
    public List<Portfolio> loadByUserIdAndType(Id agent, boolean isTemplate, Connection connection)
        throws KeyNotFoundException, PersistenceException;

    /**
     * 
     * @param pId
     * @return List<Portfolio>
     * @throws PersistenceException
     */
    public List<Portfolio> loadSubmissionsById(Id pId)
        throws PersistenceException;

    /**
     * loadAllPublishedReviews
     * @param id Portfolio Id
     * @return List<PortfolioReview>
     * @throws PersistenceException
     */
    public List<PortfolioReview> loadAllPublishedReviews(Id id)
        throws PersistenceException;

    /**
     * loadAllPublishedUnreadReviews
     * @param id Portfolio Id
     * @return List<PortfolioReview>
     * @throws PersistenceException
     */
    public List<PortfolioReview> loadAllPublishedUnreadReviews(Id id)
        throws PersistenceException;

    /**
     * loadPublishedUnreadReviews
     * @param id Portfolio Id
     * @return List<PortfolioReview>
     * @throws PersistenceException
     */
    public List<PortfolioReview> loadPublishedUnreadReviews(Id id)
        throws PersistenceException;

    /**
     * 
     * @param pId
     * @param connection
     * @return List<Portfolio>
     * @throws PersistenceException
     */
    public List<Portfolio> loadSubmissionsById(Id pId, Connection connection)
        throws PersistenceException;

    /**
     * loadAllPublishedReviews
     * @param id Portfolio Id
     * @param connection
     * @return List<PortfolioReview>
     * @throws PersistenceException
     */
    public List<PortfolioReview> loadAllPublishedReviews(Id id, Connection connection)
        throws PersistenceException;

    /**
     * loadAllPublishedUnreadReviews
     * @param id Portfolio Id
     * @param connection
     * @return List<PortfolioReview>
     * @throws PersistenceException
     */
    public List<PortfolioReview> loadAllPublishedUnreadReviews(Id id, Connection connection)
        throws PersistenceException;

    /**
     * loadPublishedUnreadReviews
     * @param id Portfolio Id
     * @param connection
     * @return List<PortfolioReview>
     * @throws PersistenceException
     */
    public List<PortfolioReview> loadPublishedUnreadReviews(Id id, Connection connection)
        throws PersistenceException;

    /**
     * Load a portfolio by Portfolio Id & EPortfolioResponseID & userId.
     * @param templateId Portfolio Id
     * @param responseId EPortfolioResponseID
     * @param userId user Id
     * @return Portfolio
     * @throws KeyNotFoundException if not found
     * @throws PersistenceException if persistence error
     */
    Portfolio loadByTemplateIdAndResponseIdForUserId(Id templateId, Id responseId, Id userId) throws KeyNotFoundException,
        PersistenceException;

    /**
     * Load a portfolio by Portfolio Id & EPortfolioResponseID & userId.
     * @param templateId Portfolio Id
     * @param responseId EPortfolioResponseID
     * @param userId user Id
     * @param connection connection
     * @return Portfolio
     * @throws KeyNotFoundException if not found
     * @throws PersistenceException if persistence error
     */
    Portfolio loadByTemplateIdAndResponseIdForUserId(Id templateId, Id responseId,
                                                     Id userId, Connection connection) throws KeyNotFoundException,
        PersistenceException;

    /**
     * Holder for the lookup of the registered implementation. It has no state of its own, and
     * every call goes back to the persistence manager.
     */
    public static final class Default
    {
        /**
         * 
         * @return PortfolioDbLoader
         * @throws PersistenceException
         */
        public static PortfolioDbLoader getInstance() throws PersistenceException
        {
            // The database persistence manager is fetched on every call and not cached here, so
            // whatever the factory holds at call time is what answers.
            BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
            // TYPE is the key the implementation must be registered under. If the names differ, or
            // the registered object does not implement this interface, the cast fails at run time
            // with a ClassCastException, not at compile time.
            return (PortfolioDbLoader) bbPm.getLoader(TYPE);
        }
    }
}
