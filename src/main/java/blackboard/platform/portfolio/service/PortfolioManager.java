package blackboard.platform.portfolio.service;

import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.portfolio.Portfolio;
import blackboard.platform.portfolio.PortfolioFolder;
import blackboard.platform.portfolio.PortfolioFolderAssociation;
import blackboard.platform.portfolio.PortfolioPass;
import blackboard.platform.portfolio.PortfolioReview;
import blackboard.platform.portfolio.PortfolioStyle;
import blackboard.platform.portfolio.PortfolioTemplate;
import blackboard.platform.rubric.common.RubricMemberResult;
import blackboard.platform.rubric.common.RubricResultContainer;
import blackboard.platform.security.AccessException;

import java.util.List;

/**
 * Portfolio manager
 *
 */
public interface PortfolioManager
{
    /**
     * 
     * @return int
     * @throws Exception
     */
    public int getMyPortfoliosBasicCount()
        throws Exception;

    /**
     * 
     * @return int
     * @throws Exception
     */
    public int getMyPortfoliosPersonalCount()
        throws Exception;

    /**
     * Returns total count of user's outcomes portfolios
     * 
     * @return int
     * @throws Exception
     */
    public int getMyPortfoliosOutcomesCount()
        throws Exception;

    /**
     * 
     * @return int
     * @throws Exception
     */
    public int getReceivedPortfoliosBasicCount()
        throws Exception;

    /**
     * 
     * @return int
     * @throws Exception
     */
    public int getReceivedPortfoliosPersonalCount()
        throws Exception;

    /**
     * 
     * @return int
     * @throws Exception
     */
    public int getReceivedPortfoliosOutcomesCount()
        throws Exception;

    /**
     * 
     * @param query
     *       PortfolioViewQuery
     * @return List<PortfolioView>
     * @throws Exception
     */
    public List<PortfolioView> getAllPortfoliosForUser(PortfolioViewQuery query)
        throws Exception;

    /**
     * 
     * @param query
     * @return List<EPortfolioResponseDetailView>
     * @throws Exception
     */
    public List<EPortfolioResponseDetailView> searchSubmissionDetail(EPortfolioResponseDetailQuery query)
        throws Exception;

    /**
     * 
     * @param mpSearch
     *          PortfolioSubmissionSearch
     * @return List<PortfolioView>
     * @throws Exception
     */
    public List<PortfolioView> searchSubmission(PortfolioSubmissionSearch mpSearch)
        throws Exception;

    /**
     * 
     * @param rpSearch
     *       ReceivedPortfolioSearch
     * @return List<ReceivedPortfolioView>
     * @throws Exception
     */
    public List<ReceivedPortfolioView> getReceivedPortfolios(ReceivedPortfolioSearch rpSearch)
        throws Exception;

    /**
     * Removes the sharing of the specified Portfolio to an individual User.
     * 
     * @param portPk The primary key of the shared portfolio object
     * @param userPk The primary key of the user the portfolio was shared to.
     * @throws Exception
     */
    public void removePortfolioShare(Id portPk, Id userPk)
        throws Exception;

    /**
     * 
     * @param folderId
     * @throws Exception
     */
    public void removeFolder(Id folderId)
        throws Exception;

    /**
     * 
     * @param assocId
     * @throws Exception
     */
    public void removeFolderAssociation(Id assocId)
        throws Exception;

    /**
     * 
     * @param folderId
     * @return true/false
     * @throws Exception
     */
    public boolean hasFolderDescendants(Id folderId)
        throws Exception;

    /**
     * 
     * @param folderId
     * @return true/false
     * @throws Exception
     */
    public boolean hasFolderAssociations(Id folderId)
        throws Exception;

    /**
     * 
     * @param userId
     * @return List<PortfolioFolder>
     * @throws Exception
     */
    public List<PortfolioFolder> loadUserFolders(Id userId)
        throws Exception;

    /**
     * 
     * @param assocId
     * @return PortfolioFolderAssociation
     * @throws Exception
     */
    public PortfolioFolderAssociation loadFolderAssociation(Id assocId)
        throws Exception;

    /**
     * 
     * @param assoc
     * @throws Exception
     */
    public void saveFolderAssociation(PortfolioFolderAssociation assoc)
        throws Exception;

    /**
     * 
     * @param folderId
     * @return PortfolioFolder
     * @throws Exception
     */
    public PortfolioFolder loadFolder(Id folderId)
        throws Exception;

    /**
     * 
     * @param folder
     * @throws Exception
     */
    public void saveFolder(PortfolioFolder folder)
        throws Exception;

    /**
     * 
     * @param folderId
     * @return List<PortfolioFolder>
     * @throws Exception
     */
    public List<PortfolioFolder> getParentPortfolioFolders(Id folderId)
        throws Exception;

    /**
     * 
     * @param folderId
     * @return List<PortfolioFolder>
     * @throws Exception
     */
    public List<PortfolioFolder> getChildPortfolioFolders(Id folderId)
        throws Exception;

    /**
     * 
     * @return List<PortfolioTemplate>
     * @throws Exception
     */
    public List<PortfolioTemplate> getAllPortfolioTemplates()
        throws Exception;

    /**
     * 
     * @param ps
     * @throws Exception
     */
    public void savePortfolioDesign(PortfolioStyle ps)
        throws Exception;

    /**
     * 
     * @return List<PortfolioTemplate>
     * @throws Exception
     */
    public List<PortfolioTemplate> getAllAvailBasicPortfolioTemplates()
        throws Exception;

    /**
     * 
     * @param toAdd
     * @throws Exception
     */
    public void addPortfolio(Portfolio toAdd)
        throws Exception;

    /**
     * 
     * @param toEdit
     * @throws Exception
     */
    public void editPortfolio(Portfolio toEdit)
        throws Exception;

    /**
     * 
     * @param id
     * @return PortfolioTemplate
     * @throws Exception
     */
    public PortfolioTemplate getPortfolioTemplate(Id id)
        throws Exception;

    /**
     * getPortfolio(Id oid)
     * 
     * @param oid
     *            Id
     * @return Portfolio
     * @throws Exception
     */
    public Portfolio getPortfolio(Id oid)
        throws Exception;

    /**
     * 
     * @param portfolio
     * @return Portfolio
     * @throws AccessException
     * @throws ValidationException
     */
    public Portfolio submitForReview(Portfolio portfolio)
        throws AccessException, ValidationException;

    /**
     * deleteById
     * 
     * @param id
     * @throws Exception
     */
    public void deleteById(Id id)
        throws Exception;

    /**
     * loadReviewById
     * 
     * @param id
     * @return PortfolioReview
     * @throws AccessException
     */
    public PortfolioReview loadReviewById(Id id)
        throws AccessException;

    /**
     * loadReview
     * 
     * @param parentId
     * @param userId
     * @return PortfolioReview
     * @throws KeyNotFoundException
     * @throws AccessException
     */
    public PortfolioReview loadReview(Id parentId, Id userId)
        throws KeyNotFoundException, AccessException;

    /**
     * loadSelfReview
     * 
     * @param id
     * @return PortfolioReview
     * @throws AccessException
     */
    public PortfolioReview loadSelfReview(Id id)
        throws AccessException;

    /**
     * loadReviews
     * 
     * @param id
     * @return List<PortfolioReview>
     * @throws AccessException
     */
    public List<PortfolioReview> loadReviews(Id id)
        throws AccessException;

    /**
     * loadPublishedReviews
     * 
     * @param id
     * @return List<PortfolioReview>
     * @throws AccessException
     */
    public List<PortfolioReview> loadPublishedReviews(Id id)
        throws AccessException;

    /**
     * persistReview
     * 
     * @param review
     * @param results
     * @throws AccessException
     */
    public void persistReview(PortfolioReview review, List<RubricMemberResult> results)
        throws AccessException;

    /**
     * persistReview
     * 
     * @param review
     * @throws AccessException
     */
    public void persistReview(PortfolioReview review)
        throws AccessException;

    /**
     * deleteReview
     * 
     * @param review
     * @throws AccessException
     */
    public void deleteReview(PortfolioReview review)
        throws AccessException;

    /**
     * publishReview
     * 
     * @param review
     * @throws AccessException
     */
    public void publishReview(PortfolioReview review)
        throws AccessException;

    /**
     * isReviewerEntitled
     * 
     * @return boolean
     */
    public boolean isReviewerEntitled();

    /**
     * isReviewPublisherEntitled
     * 
     * @return boolean
     */
    public boolean isReviewPublisherEntitled();

    /**
     * Returns a PortfolioPass from a PortfolioPass database id.
     * 
     * @param id
     *            the id of db entry for PortfolioPass table
     * @return the PortfolioPass for the db entry
     * @throws KeyNotFoundException
     *             if portfolio:null or portfolio not found
     */
    public PortfolioPass getPortfolioPass(Id id)
        throws KeyNotFoundException;

    /**
     * 
     * @param portfolio
     * @param review
     * @param rubricResults
     */
    public void persist(Portfolio portfolio, PortfolioReview review, List<RubricResultContainer> rubricResults);

    /**
     * updateReviewStatus
     * 
     * @param id
     * @param flag
     */
    public void updateReviewStatus(Id id, boolean flag);

    /**
     * getSubmissions
     * 
     * @param id
     * @return List<Portfolio>
     */
    public List<Portfolio> getSubmissions(Id id);

    /**
     * loadAllPublishedUnreadReviews
     * 
     * @param id
     * @return List<PortfolioReview>
     */
    public List<PortfolioReview> loadAllPublishedUnreadReviews(Id id);

    /**
     * loadAllPublishedReviews
     * 
     * @param id
     * @return List<PortfolioReview>
     */
    public List<PortfolioReview> loadAllPublishedReviews(Id id);

    /**
     * loadPublishedUnreadReviews
     * 
     * @param id
     * @return List<PortfolioReview>
     */
    public List<PortfolioReview> loadPublishedUnreadReviews(Id id);

    /**
     * 
     * @param user
     * @param portfolio
     * @return true/false
     */
    public boolean canView(User user, Portfolio portfolio);

    /**
     * getPortfolio
     * 
     * @param userId
     * @param prId
     * @param srId
     * @return Portfolio
     */
    public Portfolio getPortfolio(Id userId, Id prId, Id srId);
}
