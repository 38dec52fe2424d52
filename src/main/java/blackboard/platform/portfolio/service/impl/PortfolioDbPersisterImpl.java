/*
 * Writes and deletes portfolios along with the rows attached to them: their style, pages,
 * comments, rubric associations, reviews and sharing records. Most operations come in pairs, and
 * the one without a Connection passes null to the other. The Connection forms of persist, copy and
 * deleteById wrap their steps in a DatabaseTransaction run through
 * ConnectionManager.performTransaction, and each step inside is given the transaction's
 * connection. Column layouts come from PortfolioDbMap and the user and pass share maps, while
 * comment and review work is delegated to CommentDbPersister and ReviewDbPersister with the
 * matching maps.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.external.ExternalModificationQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.contentarea.service.CommentDbPersister;
import blackboard.platform.contentarea.service.ReviewDbPersister;
import blackboard.platform.portfolio.Portfolio;
import blackboard.platform.portfolio.PortfolioLayout;
import blackboard.platform.portfolio.PortfolioPage;
import blackboard.platform.portfolio.PortfolioPass;
import blackboard.platform.portfolio.PortfolioReview;
import blackboard.platform.portfolio.PortfolioStyle;
import blackboard.platform.portfolio.PortfolioUser;
import blackboard.platform.portfolio.service.PortfolioDbLoader;
import blackboard.platform.portfolio.service.PortfolioDbPersister;
import blackboard.platform.portfolio.service.PortfolioPageDbLoader;
import blackboard.platform.portfolio.service.PortfolioPageDbPersister;
import blackboard.platform.portfolio.service.PortfolioStyleDbLoader;
import blackboard.platform.portfolio.service.PortfolioStyleDbPersister;
import blackboard.platform.rubric.RubricAssociationFactory;
import blackboard.platform.rubric.RubricAssociationManager;
import blackboard.platform.rubric.RubricDeletionManager;
import blackboard.platform.rubric.common.BaseRubricAssocComposite;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;

/**
 * Default implementation of {@link PortfolioDbPersister}
 *
 *
 */
public class PortfolioDbPersisterImpl extends NewBaseDbPersister<Identifiable> implements PortfolioDbPersister{
    public PortfolioDbPersisterImpl() {
        super(false);
    }

    public void persist(Portfolio portfolio) throws ValidationException, PersistenceException {
        persist(portfolio, null);
    }


    /**
     * When a portfolio that needs inserting has no style, this first creates a PortfolioStyle tied
     * to the layout whose layoutId is "default" and stores that style's id on the portfolio, so
     * the new row references a style; updates skip this step even when the style id is unset.
     */
    public void persist(Portfolio portfolio, Connection con) throws ValidationException, PersistenceException {
        final DatabaseTransaction dt = new DatabaseTransaction(getClass().getName())
        {
            // The run parameter con shadows the method's con, so every write here uses the
            // connection the transaction hands in.
            @Override
            public void run(Connection con) throws PersistenceException, ValidationException {
                if(PersistUtil.willRequireInsert(portfolio.getId()))
                {
                    //If style is not specified, then a new one is need to make
                    //Set the default layout to be new style.
                    Id styleId = portfolio.getPortfolioStyleId();
                    // A null id and an Id that is not set are treated alike.
                    if(styleId == null || !styleId.isSet())
                    {
                        PortfolioStyle ps = new PortfolioStyle();
                        Collection<PortfolioLayout> layoutList = PortfolioStyleDbLoader.Default.getInstance().getAllPortfolioLayouts(con);
                        Id layoutId = null;
                        // Linear scan over all layouts; the first one whose layoutId equals
                        // "default" is used, and any later match is ignored.
                        for(PortfolioLayout layout : layoutList) {
                            if("default".equals(layout.getLayoutId())) {
                                layoutId = layout.getId();
                                break;
                            }
                        }

                        if(layoutId == null || !layoutId.isSet()) {
                            // With no "default" layout the transaction fails before the style or
                            // the prtfl row is written.
                            throw new IllegalStateException();

                        }
                        ps.setPortfolioLayoutId(layoutId);
                        // The style is persisted first so its id can be read back and copied onto
                        // the portfolio before the portfolio row is written.
                        PortfolioStyleDbPersister.Default.getInstance().persist(ps, con);
                        portfolio.setPortfolioStyleId(ps.getId());
                    }
                }
                doPersist(PortfolioDbMap.MAP, portfolio, con);
            }
        };

        ConnectionManager.getDefaultInstance().performTransaction(dt, con);
    }

    public Portfolio copy(final Portfolio source, final boolean copyFrozenContent) throws ValidationException, PersistenceException {
        return copy(source, copyFrozenContent, null);
    }


    /**
     * Creates a new portfolio from source inside one transaction: a shallow copy with a cleared id
     * and its own copy of the style, followed by copies of every page and rubric association
     * pointed at the new id. The new Portfolio is returned through the transaction's result.
     */
    public Portfolio copy(final Portfolio source, final boolean copyFrozenContent, Connection con) throws ValidationException, PersistenceException
    {
        // A named local class lets the result travel through _result and be read back with
        // getResult after performTransaction returns.
        class CopyTransaction extends DatabaseTransaction
        {
            CopyTransaction()
            {
                    super(CopyTransaction.class.getName());
            }

            public void run(Connection con) throws PersistenceException, ValidationException {
                Portfolio target = (Portfolio)source.unpersistedShallowCopy();
                Id sourceId = source.getId();

                // Only set the source Portfolio as the parent if the source has no parent
                Id parentId = source.getParentId();
                // Copying A, which has no parent, sets the target's parent to A; copying a
                // portfolio that already has a parent leaves the target's parent as
                // unpersistedShallowCopy set it.
                if(parentId == null || !parentId.isSet()) {
                    target.setParentId(sourceId);
                }             

                // Clearing the id makes doPersist write a new row instead of overwriting the
                // source.
                target.setId(Id.UNSET_ID);
                
                // The style is copied rather than shared, so deleting either portfolio, which also
                // deletes its style in deleteById, leaves the other one's style in place.
                PortfolioStyle newStyle = PortfolioStyleDbPersister.Default.getInstance().copy(source.getPortfolioStyleId(), con);
                target.setPortfolioStyleId(newStyle.getId());

                // doPersist is called directly instead of persist, so the default-style branch is
                // skipped; the copied style id is already set.
                doPersist(PortfolioDbMap.MAP, target, con);

                // targetId is only known after the insert, which is why pages and rubric
                // associations are copied after doPersist.
                Id targetId = target.getId();
                List<PortfolioPage> pages = PortfolioPageDbLoader.Default.getInstance().loadListByPortfolioId(sourceId, con);
                if(pages != null && !pages.isEmpty()) {
                    PortfolioPageDbPersister persister = PortfolioPageDbPersister.Default.getInstance();
                    for(PortfolioPage page : pages) {
                        // Each loaded page is re-pointed at the target before the page persister
                        // copies it, so the copies belong to the new portfolio.
                        page.setPortfolioId(targetId);
                        persister.copy(page, copyFrozenContent, con);
                    }
                }

                // copy rubric
                List<BaseRubricAssocComposite> rl = RubricAssociationFactory.getInstance().getBaseRubricAssocCompositeByEntityObjectId(sourceId, true);
                // Each association is recreated on targetId with the same rubric, rubric
                // visibility and sub-association id.
                if(rl != null && !rl.isEmpty()) {
                    RubricAssociationManager ram = RubricAssociationManager.getInstance();
                    for(BaseRubricAssocComposite brac : rl) {
                        ram.createNewRubricAssociation(brac.getRubric().getId(), targetId,
                                brac.getRubricAssociation().getRubricVisible(),
                                brac.getRubricAssociation().getSubRubricAssociationId(), con);
                    }
                }                             

                // _result is what getResult hands back once performTransaction finishes.
                _result = target;
            }
        }

        CopyTransaction ct = new CopyTransaction();
        ConnectionManager.getDefaultInstance().performTransaction(ct, con);
        Portfolio target = (Portfolio)ct.getResult();
        return target;
    }

    public void deleteById(final Id portfolioId) throws KeyNotFoundException, PersistenceException {
        deleteById(portfolioId, null);
    }


    /**
     * Removes the portfolio and each portfolio whose parent_pk1 is this one, one level deep; for
     * each of them it deletes the comments, the rubric associations, the prtfl row and then the
     * style, handling children before the parent.
     */
    public void deleteById(final Id portfolioId, Connection con) throws KeyNotFoundException, PersistenceException
    {
        DatabaseTransaction dt = new DatabaseTransaction(getClass().getName())
        {
            @Override
            public void run(Connection con) throws PersistenceException {
                // The portfolio is loaded first because its style id is still needed after its row
                // has been deleted.
                Portfolio portfolio = PortfolioDbLoader.Default.getInstance().loadById(portfolioId, con);

                List<Portfolio> submittedVersions = PortfolioDbLoader.Default.getInstance().loadByParentId(portfolioId, con);

                // Children go first, so no prtfl row is left pointing through parent_pk1 at a
                // parent that is already gone.
                for (Portfolio submittedPortfolio : submittedVersions) {
                    List<Comment> commentList = PortfolioDbLoader.Default.getInstance().loadComments(submittedPortfolio.getId(), con);
                    if(commentList != null && commentList.size() > 0) {
                        for(Comment comment : commentList) {
                            deleteComment(comment.getId(), con);
                        }
                    }

                    // delete rubric association
                    RubricDeletionManager.getInstance().deleteBaseAssociationEntityByEntityObjectId(submittedPortfolio.getId(), con);
                    runQuery(new DeleteByIdQuery(PortfolioDbMap.MAP, "id", submittedPortfolio.getId()), con);
                    // The style is deleted only after the row that references it.
                    PortfolioStyleDbPersister.Default.getInstance().deleteById(submittedPortfolio.getPortfolioStyleId(), con);
                }

                List<Comment> commentList = PortfolioDbLoader.Default.getInstance().loadComments(portfolio.getId(), con);
                if(commentList != null && commentList.size() > 0) {
                    for(Comment comment : commentList) {
                        deleteComment(comment.getId(), con);
                    }
                }

                // delete rubric association
                RubricDeletionManager.getInstance().deleteBaseAssociationEntityByEntityObjectId(portfolio.getId(), con);

                    // The parent row is removed by the requested id, then its style, whose id
                    // comes from the portfolio loaded at the start.
                    runQuery(new DeleteByIdQuery(PortfolioDbMap.MAP, "id", portfolioId), con);
                    PortfolioStyleDbPersister.Default.getInstance().deleteById(portfolio.getPortfolioStyleId(), con);
            }
        };

        // run throws no ValidationException, but performTransaction declares it, so it is wrapped
        // here to match this method's signature.
        try {
            ConnectionManager.getDefaultInstance().performTransaction(dt, con);
        } catch (ValidationException e) {
            throw new PersistenceException(e);
        }
    }
    
    public void deleteComment(Id commentId, Connection con) throws PersistenceException
    {
        CommentDbPersister.Default.getInstance().deleteByCommentId(commentId, con);
    }
    
    public void deleteComment(Id commentId) throws PersistenceException
    {
        deleteComment(commentId, null);
    }

    public void persistComment(Id pId, Comment comment, Connection con) throws PersistenceException, ValidationException {
        // The comment is linked to portfolio pId through the prtfl_comment table described by
        // PORTFOLIO_COMMENT_MAP.
        CommentDbPersister.Default.getInstance().persist(pId, comment, PortfolioDbMap.PORTFOLIO_COMMENT_MAP, con);
    }
    
    public void persistComment(Id pId, Comment comment) throws PersistenceException, ValidationException {
        persistComment(pId, comment, null);
    }
    
    public void persistPortfolioUserShare(PortfolioUser pUser) throws PersistenceException, ValidationException {
        persistPortfolioUserShare(pUser, null);
    }
    
    public void persistPortfolioUserShare(PortfolioUser pUser, Connection con) throws PersistenceException, ValidationException {
        // Written with the base persister's doPersist through PortfolioUserDbMap.MAP, without a
        // DatabaseTransaction wrapper.
        super.doPersist(PortfolioUserDbMap.MAP, pUser, con);
    }

    public void persistPortfolioPassShare(PortfolioPass pPass) throws PersistenceException, ValidationException {
        persistPortfolioPassShare(pPass, null);
    }

    public void persistPortfolioPassShare(PortfolioPass pPass, Connection con) throws PersistenceException, ValidationException {
        // Same pattern as the user share, using PortfolioPassDbMap.MAP.
        super.doPersist(PortfolioPassDbMap.MAP, pPass, con);
    }
    
    public void deleteReviewById(Id reviewId, Connection con) throws PersistenceException {
        // Review rows live in prtfl_review, so the review map tells the shared ReviewDbPersister
        // which table to delete from.
        ReviewDbPersister.Default.getInstance().deleteById(PortfolioDbMap.PORTFOLIO_REVIEW_MAP, reviewId, con);
    }

    public void deleteReviewById(Id reviewId) throws PersistenceException {
        deleteReviewById(reviewId, null);
    }

    public void persistReview(PortfolioReview review, Connection con) throws ValidationException, PersistenceException {
        ReviewDbPersister.Default.getInstance().persist(PortfolioDbMap.PORTFOLIO_REVIEW_MAP, review, con);
    }

    public void persistReview(PortfolioReview review) throws ValidationException, PersistenceException {
        persistReview(review, null);
    }

    /**
     * Has no Connection overload, so runQuery always receives null here; the named external query
     * is given both the review and portfolio maps.
     */
    public void deleteDraftReviews(Id deploymentId) throws PersistenceException {
        ExternalModificationQuery query = ExternalQueryFactory.getInstance().loadModify("caliper/review/response/delete_draft_reviews");
        query.addMap(PortfolioDbMap.PORTFOLIO_REVIEW_MAP);
        query.addMap(PortfolioDbMap.MAP);
        // prtfl_pk1 is the review table's link to the portfolio, as mapped in
        // PORTFOLIO_REVIEW_MAP; it is passed as a variable, while the deployment id is passed as a
        // value.
        query.setVariable("artifactPkColumnName", "prtfl_pk1");
        query.setValue("deploymentPk1", deploymentId);
        runQuery(query, null);
    }
}
