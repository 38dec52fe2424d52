/*
 * Builds, once when the class loads, five reflection-based maps that tie portfolio-related Java
 * properties to database columns. MAP, TITLE_MAP and SUBMISSION_MAP all describe the prtfl table
 * for Portfolio: MAP covers every stored property, and the other two list only a subset of those
 * columns. PORTFOLIO_COMMENT_MAP links portfolio rows to comments through prtfl_comment, and
 * PORTFOLIO_REVIEW_MAP stores PortfolioReview rows in prtfl_review. The maps are public static
 * objects shared by every caller, and PortfolioDbPersisterImpl passes them to its persist, delete
 * and query calls.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.user.User;
import blackboard.persist.impl.mapping.BooleanMapping;
import blackboard.persist.impl.mapping.CalendarMapping;
import blackboard.persist.impl.mapping.DateCreatedMapping;
import blackboard.persist.impl.mapping.DateModifiedMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FormattedTextClobMapping;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.JavaEnumMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.persist.impl.mapping.StringMapping;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.contentarea.ContentArea;
import blackboard.platform.contentarea.Review;
import blackboard.platform.contentarea.service.impl.EntityComment;
import blackboard.platform.deployment.service.impl.ResponseImpl;
import blackboard.platform.portfolio.Portfolio;
import blackboard.platform.portfolio.PortfolioReview;
import blackboard.platform.portfolio.PortfolioStyle;
import blackboard.platform.portfolio.PortfolioTemplate;

public class PortfolioDbMap {
    /**
     * Full mapping of Portfolio to prtfl, used by persist, copy and deleteById; a property added
     * to Portfolio needs a mapping here before those paths read or write it.
     */
    public static final DbObjectMap MAP;
    /**
     * Subset of MAP on the same table, holding only the key, template, user, response, title and
     * description columns.
     */
    public static final DbObjectMap TITLE_MAP;
    /**
     * Subset with the same key columns as TITLE_MAP plus submission_date and complete_ind, but
     * without description.
     */
    public static final DbObjectMap SUBMISSION_MAP;
    /**
     * Mapping for the prtfl_comment link table; persistComment hands it to CommentDbPersister so
     * that a comment is tied to a portfolio through prtfl_pk1.
     */
    public static final DbObjectMap PORTFOLIO_COMMENT_MAP;
    /**
     * Mapping for prtfl_review, used by the review persist, delete and draft-deletion methods of
     * PortfolioDbPersisterImpl.
     */
    public static final DbObjectMap PORTFOLIO_REVIEW_MAP;

    static {
        MAP = new ReflectionObjectMap(Portfolio.class, "prtfl");
        // The primary key pk1 is the only mapping here with OUTPUT and NONE uses and a true final
        // flag; every column below that names its uses passes INPUT for both.
        MAP.addMapping(new IdMapping("id", Portfolio.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
        MAP.addMapping(new IdMapping("portfolioTemplateId", PortfolioTemplate.DATA_TYPE, "prtfl_tmplt_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
        MAP.addMapping(new IdMapping("portfolioStyleId", PortfolioStyle.DATA_TYPE, "prtfl_style_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
        MAP.addMapping(new IdMapping("userId", User.DATA_TYPE, "users_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
        MAP.addMapping(new IdMapping("responseId", ResponseImpl.DATA_TYPE, "response_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
        // parent_pk1 points back into prtfl itself; copy sets it to the source portfolio, and
        // deleteById uses it to find the child portfolios it removes along with the parent.
        MAP.addMapping(new IdMapping("parentId", Portfolio.DATA_TYPE, "parent_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
        MAP.addMapping(new StringMapping("title", "title", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
        MAP.addMapping(new StringMapping("description", "description", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
        MAP.addMapping(new StringMapping("submissionComment", "submission_comment", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
        MAP.addMapping(new BooleanMapping("accountsAccessInd", "acc_accounts_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
        MAP.addMapping(new BooleanMapping("available", "available_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
        MAP.addMapping(new BooleanMapping("commentShared", "comment_shared_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
        MAP.addMapping(new BooleanMapping("evaluationViewable", "evaluation_viewable_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
        MAP.addMapping(new BooleanMapping("isSubmitted", "submission_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
        MAP.addMapping(new BooleanMapping("complete", "complete_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
        MAP.addMapping(new CalendarMapping("submittedDate", "submission_date", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
        // Formatted text spans two columns: the text body in reflection and its type in
        // reflection_type.
        MAP.addMapping(new FormattedTextClobMapping("reflection", "reflection", "reflection_type", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
        MAP.addMapping(new BooleanMapping("basic", "basic_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
        MAP.addMapping(new StringMapping("tagStatusStyle", "tab_status_style", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
        MAP.addMapping(new StringMapping("tagStatusBuild", "tab_status_build", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
        MAP.addMapping(new StringMapping("tagStatusReflect", "tab_status_reflect", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
        MAP.addMapping(new StringMapping("tagStatusSettings", "tab_status_settings", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
        // The created and modified timestamps are built with no arguments, so their column names
        // come from those mapping classes themselves.
        MAP.addMapping(new DateCreatedMapping());
        MAP.addMapping(new DateModifiedMapping());
        MAP.addMapping(new BooleanMapping("commentEnabled", "comment_enabled_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
        // TITLE_MAP repeats the first mappings of MAP but leaves out style, parent and every flag,
        // date and formatted-text column.
        TITLE_MAP = new ReflectionObjectMap(Portfolio.class, "prtfl");
        TITLE_MAP.addMapping(new IdMapping("id", Portfolio.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
        TITLE_MAP.addMapping(new IdMapping("portfolioTemplateId", PortfolioTemplate.DATA_TYPE, "prtfl_tmplt_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
        TITLE_MAP.addMapping(new IdMapping("userId", User.DATA_TYPE, "users_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
        TITLE_MAP.addMapping(new IdMapping("responseId", ResponseImpl.DATA_TYPE, "response_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
        TITLE_MAP.addMapping(new StringMapping("title", "title", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
        TITLE_MAP.addMapping(new StringMapping("description", "description", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
        SUBMISSION_MAP = new ReflectionObjectMap(Portfolio.class, "prtfl");
        SUBMISSION_MAP.addMapping(new IdMapping("id", Portfolio.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
        SUBMISSION_MAP.addMapping(new IdMapping("portfolioTemplateId", PortfolioTemplate.DATA_TYPE, "prtfl_tmplt_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
        SUBMISSION_MAP.addMapping(new IdMapping("userId", User.DATA_TYPE, "users_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
        SUBMISSION_MAP.addMapping(new IdMapping("responseId", ResponseImpl.DATA_TYPE, "response_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
        SUBMISSION_MAP.addMapping(new StringMapping("title", "title", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
        SUBMISSION_MAP.addMapping(new CalendarMapping("submittedDate", "submission_date", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
        SUBMISSION_MAP.addMapping(new BooleanMapping("complete", "complete_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));

        // The row id is typed as a Comment id, entityId as a ContentArea id stored in prtfl_pk1,
        // and commentId points at the comment itself through user_comment_pk1.
        PORTFOLIO_COMMENT_MAP = new ReflectionObjectMap(EntityComment.class, "prtfl_comment");
        PORTFOLIO_COMMENT_MAP.addMapping(new IdMapping("id", Comment.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
        PORTFOLIO_COMMENT_MAP.addMapping(new IdMapping("entityId", ContentArea.DATA_TYPE, "prtfl_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
        PORTFOLIO_COMMENT_MAP.addMapping(new IdMapping("commentId", Comment.DATA_TYPE, "user_comment_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
        PORTFOLIO_REVIEW_MAP = new ReflectionObjectMap(PortfolioReview.class, "prtfl_review");
        PORTFOLIO_REVIEW_MAP.addMapping(new IdMapping("id", PortfolioReview.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
        // submissionId is the reviewed portfolio, stored in prtfl_pk1; deleteDraftReviews names
        // this same column when it runs its external query.
        PORTFOLIO_REVIEW_MAP.addMapping(new IdMapping("submissionId", Portfolio.DATA_TYPE, "prtfl_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
        PORTFOLIO_REVIEW_MAP.addMapping(new IdMapping("reviewerId", User.DATA_TYPE, "reviewer_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
        PORTFOLIO_REVIEW_MAP.addMapping(new BooleanMapping("selfReview", "self_review_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
        // The status column holds one of the Review.Status constants; the values array gives the
        // mapping the set of constants it can convert.
        PORTFOLIO_REVIEW_MAP.addMapping(new JavaEnumMapping("status", "status", Mapping.Use.INPUT, Mapping.Use.INPUT, Review.Status.values()));
        // The review text is formatted text split over the comments and comments_type columns.
        PORTFOLIO_REVIEW_MAP.addMapping(new FormattedTextClobMapping("comment", "comments", "comments_type", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
        PORTFOLIO_REVIEW_MAP.addMapping(new BooleanMapping("commentVisible", "comments_visible_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
        PORTFOLIO_REVIEW_MAP.addMapping(new BooleanMapping("read", "read_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
        PORTFOLIO_REVIEW_MAP.addMapping(new DateCreatedMapping());
        PORTFOLIO_REVIEW_MAP.addMapping(new DateModifiedMapping());
    }
}
