/*
 * Loads portfolios, their comments and reviews, and search views, for callers that may or may not
 * supply a JDBC connection. Each overload without a Connection passes null to the overload that
 * takes one. Portfolio queries are mostly built on the nested PortfolioQuery, which left-joins the
 * owner from the users table and attaches it to each loaded Portfolio. Comment and review loading
 * goes to the shared CommentDbLoader and ReviewDbLoader, with the portfolio-specific maps from
 * PortfolioDbMap. Search methods run the query built by their search object through a QueryLoader,
 * with this loader as the first argument.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.contentarea.service.CommentDbLoader;
import blackboard.platform.contentarea.service.ReviewDbLoader;
import blackboard.platform.portfolio.Portfolio;
import blackboard.platform.portfolio.PortfolioReview;
import blackboard.platform.portfolio.service.EPortfolioResponseDetailQuery;
import blackboard.platform.portfolio.service.EPortfolioResponseDetailView;
import blackboard.platform.portfolio.service.PortfolioDbLoader;
import blackboard.platform.portfolio.service.PortfolioSubmissionSearch;
import blackboard.platform.portfolio.service.PortfolioView;
import blackboard.platform.portfolio.service.PortfolioViewQuery;
import blackboard.platform.portfolio.service.ReceivedPortfolioSearch;
import blackboard.platform.portfolio.service.ReceivedPortfolioView;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.OrderBy;

import java.sql.Connection;
import java.util.List;

/**
 * Implementation of the {@link PortfolioDbLoader} interface.
 */
public class PortfolioDbLoaderImpl extends NewBaseDbLoader<Portfolio> implements PortfolioDbLoader
{
  /**
   * {@inheritDoc}
   */
  public Portfolio loadById(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    // The cast does not change the argument; the lookup and all its criteria live in the
    // two-argument overload below.
    return loadById(id, (Connection)null);
  }

  /**
   * {@inheritDoc}
   */
  public Portfolio loadById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Passing true makes transformRow return the bare Portfolio, with its user set when the join
    // found one, rather than the list of row objects.
    PortfolioQuery query = new PortfolioQuery(true);

    Criteria c = query.getCriteria();
    // "p" is the alias PortfolioQuery gives the portfolio table; qualifying with it ties "id" to
    // the portfolio rather than to the joined user map, which also maps an "id".
    c.add(c.createBuilder("p").equal("id", id));

    // loadObject is used because at most one portfolio can carry a given id.
    return loadObject(query, con);
  }

  /**
   * {@inheritDoc}
   */
  public List<Portfolio> loadByParentId(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByParentId(id, (Connection)null);
  }

  /**
   * {@inheritDoc}
   */
  public List<Portfolio> loadByParentId(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    PortfolioQuery query = new PortfolioQuery(true);

    Criteria c = query.getCriteria();
    // This returns every child of the given portfolio, submitted or not; loadSubmissionsById
    // narrows the same parent filter to submitted children.
    c.add(c.createBuilder("p").equal("parentId", id));

    return loadList(query, con);
  }

  public List<Portfolio> loadAll()
      throws KeyNotFoundException, PersistenceException
  {
    return loadAll((Connection)null);
  }

  public List<Portfolio> loadAll(Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    PortfolioQuery query = new PortfolioQuery(true);
    // With no criteria this loads every portfolio row, each with its owner attached through the
    // user join.
    return loadList(query, con);
  }

  /**
   * {@inheritDoc}
   */
  public List<Comment> loadComments(Id pId, Connection con)
      throws PersistenceException
  {
    // Portfolio comments share the generic comment loader; PORTFOLIO_COMMENT_MAP selects the
    // portfolio comment mapping and pId is matched as the owning entity.
    return CommentDbLoader.Default.getInstance().loadByEntityId(pId, PortfolioDbMap.PORTFOLIO_COMMENT_MAP, con);
  }

  public Comment loadCommentById(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    return loadCommentById(id, (Connection)null);
  }

  public Comment loadCommentById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // The comment is looked up by its own id, not by the portfolio, but through the same portfolio
    // comment map as loadComments.
    return CommentDbLoader.Default.getInstance().loadByCommentId(id, PortfolioDbMap.PORTFOLIO_COMMENT_MAP, con);
  }

  /**
   * {@inheritDoc}
   */
  public List<Comment> loadComments(Id pId)
      throws PersistenceException
  {
    return loadComments(pId, (Connection)null);
  }

  /**
   * {@inheritDoc}
   */
  public List<ReceivedPortfolioView> searchReceivedPortfolios(ReceivedPortfolioSearch query)
      throws KeyNotFoundException, PersistenceException
  {
    return searchReceivedPortfolios(query, (Connection)null);
  }

  /**
   * {@inheritDoc}
   */
  public List<ReceivedPortfolioView> searchReceivedPortfolios(ReceivedPortfolioSearch query, Connection connection)
      throws KeyNotFoundException, PersistenceException
  {
    // The SQL shape comes entirely from ReceivedPortfolioSearch.getQuery(); this method only runs
    // it and returns the rows as views.
    return new QueryLoader<ReceivedPortfolioView>().loadList(this, query.getQuery(), connection);
  }

  /**
   * {@inheritDoc}
   */
  public List<PortfolioView> searchSubmission(PortfolioSubmissionSearch query)
      throws KeyNotFoundException, PersistenceException
  {
    return searchSubmission(query, (Connection)null);
  }

  public List<PortfolioView> searchSubmission(PortfolioSubmissionSearch query, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Same pattern as searchReceivedPortfolios, with the query supplied by
    // PortfolioSubmissionSearch.
    return new QueryLoader<PortfolioView>().loadList(this, query.getQuery(), con);
  }

  /**
   * {@inheritDoc}
   */
  public List<EPortfolioResponseDetailView> searchSubmissionDetail(EPortfolioResponseDetailQuery query)
      throws KeyNotFoundException, PersistenceException
  {
    return searchSubmissionDetail(query, (Connection)null);
  }

  /**
   * {@inheritDoc}
   */
  public List<EPortfolioResponseDetailView> searchSubmissionDetail(EPortfolioResponseDetailQuery query, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // The detail query object builds its own SQL; the rows come back as
    // EPortfolioResponseDetailView objects.
    return new QueryLoader<EPortfolioResponseDetailView>().loadList(this, query.getQuery(), con);
  }

  /**
   * {@inheritDoc}
   */
  public List<PortfolioView> search(PortfolioViewQuery query, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    return new QueryLoader<PortfolioView>().loadList(this, query.getQuery(), con);
  }

  /**
   * {@inheritDoc}
   */
  public List<PortfolioView> search(PortfolioViewQuery query) throws KeyNotFoundException, PersistenceException
  {
    return search(query, (Connection)null);
  }

  /**
   * {@inheritDoc}
   */
  public List<Portfolio> loadReceivedPortfoliosByUserId(Id userId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadReceivedPortfoliosByUserId(userId, (Connection)null);
  }

  /**
   * {@inheritDoc}
   */
  public List<Portfolio> loadReceivedPortfoliosByUserId(Id userId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Starts from the portfolio-user link rows (alias "pu") and inner-joins the portfolio (alias
    // "m") where the portfolio id equals the link's portfolioId, so only linked portfolios come
    // back.
    SimpleJoinQuery query = new SimpleJoinQuery(PortfolioUserDbMap.MAP, "pu");
    query.addJoin(SimpleJoinQuery.JoinType.Inner, PortfolioDbMap.MAP, "m", "id", "portfolioId", false);

    Criteria c = query.getCriteria();
    // The filter is on the link table's userId, so this finds portfolios linked to the user, not
    // ones the user owns.
    c.add(c.createBuilder("pu").equal("userId", userId));

    // One object per row is asked for instead of the list of row objects, as PortfolioQuery does
    // with its _singleObject flag.
    query.setSingleObject(true);

    return loadList(query, con);
  }

  /**
   * {@inheritDoc}
   */
  public List<Portfolio> loadByUserIdAndType(Id userId, boolean personal)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByUserIdAndType(userId, personal, (Connection)null);
  }

  /**
   * {@inheritDoc}
   */
  public List<Portfolio> loadByUserIdAndType(Id userId, boolean personal, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // A plain select without the user join, so the returned portfolios do not get their User set.
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioDbMap.MAP);

    Criteria c = query.getCriteria();
    Criterion userCriterion = c.createBuilder().equal("userId", userId);
    Criterion portfolioCriterion = c.createBuilder().equal("basic", personal);
    Criterion liveCriterion = c.createBuilder().isNull("parentId");
    // All three conditions must hold; for example personal=true returns the user's portfolios
    // whose basic flag is true and that have no parent.
    c.add(c.and(userCriterion, portfolioCriterion, liveCriterion));

    return loadList(query, con);
  }

  /**
   * {@inheritDoc}
   */
  public PortfolioReview loadReviewById(Id reviewId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // The shared review loader returns a general review type; the cast holds as long as
    // PORTFOLIO_REVIEW_MAP builds PortfolioReview objects, otherwise it throws ClassCastException.
    return (PortfolioReview)ReviewDbLoader.Default.getInstance().loadById(PortfolioDbMap.PORTFOLIO_REVIEW_MAP, reviewId,
        con);
  }

  /**
   * {@inheritDoc}
   */
  public PortfolioReview loadReviewById(Id reviewId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadReviewById(reviewId, (Connection)null);
  }

  /**
   * {@inheritDoc}
   */
  public PortfolioReview loadReview(Id pId, Id reviewerId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Finds the single review one reviewer left on the given portfolio, through the same portfolio
    // review map.
    return (PortfolioReview)ReviewDbLoader.Default.getInstance().loadReviewBySubmissionAndReviewer(
        PortfolioDbMap.PORTFOLIO_REVIEW_MAP, pId,
        reviewerId, con);
  }

  /**
   * {@inheritDoc}
   */
  public PortfolioReview loadReview(Id pId, Id reviewerId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadReview(pId, reviewerId, (Connection)null);
  }

  /**
   * {@inheritDoc}
   */
  public PortfolioReview loadSelfReview(Id pId, Connection con)
      throws PersistenceException
  {
    // The repeated cast has the same effect as a single one.
    return (PortfolioReview)(PortfolioReview)ReviewDbLoader.Default.getInstance().loadSelfReviewBySubmissionId(
        PortfolioDbMap.PORTFOLIO_REVIEW_MAP, pId,
        con);
  }

  /**
   * {@inheritDoc}
   */
  public PortfolioReview loadSelfReview(Id pId)
      throws PersistenceException
  {
    return loadSelfReview(pId, (Connection)null);
  }

  /**
   * {@inheritDoc}
   */
  public List<PortfolioReview> loadReviews(Id pId, Connection con)
      throws PersistenceException
  {
    // The raw List cast lets the shared loader's result be returned as List<PortfolioReview>;
    // elements are not checked until a caller reads them.
    return (List)ReviewDbLoader.Default.getInstance().loadReviewsBySubmissionId(PortfolioDbMap.PORTFOLIO_REVIEW_MAP, pId,
        con);
  }

  /**
   * {@inheritDoc}
   */
  public List<PortfolioReview> loadReviews(Id pId)
      throws PersistenceException
  {
    return loadReviews(pId, (Connection)null);
  }

  /**
   * {@inheritDoc}
   */
  public List<PortfolioReview> loadPublishedReviews(Id pId, Connection con)
      throws PersistenceException
  {
    // Only published reviews of this portfolio are loaded, which the shared loader filters on.
    return (List)ReviewDbLoader.Default.getInstance().loadPublishedReviewsBySubmissionId(
        PortfolioDbMap.PORTFOLIO_REVIEW_MAP, pId,
        con);
  }

  /**
   * {@inheritDoc}
   */
  public List<PortfolioReview> loadPublishedReviews(Id pId)
      throws PersistenceException
  {
    return loadPublishedReviews(pId, (Connection)null);
  }

  /**
   * {@inheritDoc}
   */
  public List<PortfolioReview> loadPublishedUnreadReviews(Id eaId, Connection con)
      throws PersistenceException
  {
    // Adds the unread condition to the published filter of loadPublishedReviews.
    return (List)ReviewDbLoader.Default.getInstance().loadPublishedUnreadReviewsBySubmissionId(
        PortfolioDbMap.PORTFOLIO_REVIEW_MAP,
        eaId, con);
  }

  /**
   * {@inheritDoc}
   */
  public List<PortfolioReview> loadPublishedUnreadReviews(Id eaId)
      throws PersistenceException
  {
    return loadPublishedUnreadReviews(eaId, (Connection)null);
  }

  public List<PortfolioReview> loadAllPublishedReviews(Id eaId)
      throws PersistenceException
  {
    return loadAllPublishedReviews(eaId, (Connection)null);
  }

  public List<PortfolioReview> loadAllPublishedReviews(Id eaId, Connection con)
      throws PersistenceException
  {
    // Unlike the per-submission methods, this also hands PortfolioDbMap.MAP to the shared loader
    // along with the review map.
    return (List)ReviewDbLoader.Default.getInstance().loadAllPublishedReviews(PortfolioDbMap.PORTFOLIO_REVIEW_MAP,
        PortfolioDbMap.MAP, eaId, con);
  }

  public List<PortfolioReview> loadAllPublishedUnreadReviews(Id eaId, Connection con)
      throws PersistenceException
  {
    // Same arguments as loadAllPublishedReviews, asking only for the unread ones.
    return (List)ReviewDbLoader.Default.getInstance().loadAllPublishedUnreadReviews(PortfolioDbMap.PORTFOLIO_REVIEW_MAP,
        PortfolioDbMap.MAP,
        eaId, con);
  }

  public List<PortfolioReview> loadAllPublishedUnreadReviews(Id eaId)
      throws PersistenceException
  {
    return loadAllPublishedUnreadReviews(eaId, (Connection)null);
  }
  /**
   * {@inheritDoc}
   */
  public List<Portfolio> loadSubmissionsById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    final PortfolioQuery query = new PortfolioQuery(true);
    final Criteria c = query.getCriteria();
    final CriterionBuilder cb = c.createBuilder("p");
    // The parent filter matches loadByParentId; the next two criteria keep only children that are
    // flagged submitted and carry a submission date.
    c.add(cb.equal("parentId", id));
    c.add(cb.equal("isSubmitted", true));
    c.add(cb.isNotNull("submittedDate"));

    final OrderBy ob = query.getOrderBy();
    // Ordering by submittedDate ascending lists the oldest submission first.
    ob.add(ob.createBuilder("p").ascending("submittedDate"));

    return loadList(query, con);
  }

  /**
   * {@inheritDoc}
   */
  public List<Portfolio> loadSubmissionsById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadSubmissionsById(id, (Connection)null);
  }

  public Portfolio loadByTemplateIdAndResponseIdForUserId(Id templateId, Id responseId, Id userId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    final PortfolioQuery query = new PortfolioQuery(true);
    final Criteria c = query.getCriteria();
    final CriterionBuilder cb = c.createBuilder("p");
    // Every criterion is ANDed: the portfolio must match template, response and owner, be
    // unsubmitted with no submission date, not be basic, and have no parent.
    c.add(cb.equal("portfolioTemplateId", templateId));
    c.add(cb.equal("responseId", responseId));
    c.add(cb.equal("userId", userId));
    c.add(cb.equal("isSubmitted", false));
    c.add(cb.equal("basic", false));
    c.add(cb.isNull("submittedDate"));
    c.add(cb.isNull("parentId"));
    // loadObject gives one portfolio for the template, response and user combination.
    return loadObject(query, con);
  }

  public Portfolio loadByTemplateIdAndResponseIdForUserId(Id templateId, Id responseId, Id userId)
      throws KeyNotFoundException, PersistenceException
  {
    // A bare null is enough here since only one four-argument overload exists.
    return loadByTemplateIdAndResponseIdForUserId(templateId, responseId, userId, null);
  }


  /**
   * A join query over portfolios that can return the owner either attached to the Portfolio or as
   * part of the row list.
   */
  private static final class PortfolioQuery extends SimpleJoinQuery
  {
    private static final String PORTFOLIO = "p";
    private static final String USER = "u";

    /**
     * Maps only the users columns needed for an owner: primary key, batch uid, user name, title,
     * job title, name parts, email, row status and availability.
     */
    private static final DbObjectMap USER_NAME_MAP;
    static
    {
      USER_NAME_MAP = new DbBbObjectMap(User.class, "users");
      USER_NAME_MAP.addMapping(new DbIdMapping("id", User.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
      USER_NAME_MAP.addMapping(new DbStringMapping("BatchUid", "batch_uid", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new DbStringMapping("UserName", "user_id", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new DbStringMapping("Title", "title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new DbStringMapping("JobTitle", "job_title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new DbStringMapping("GivenName", "firstname", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new DbStringMapping("MiddleName", "middlename", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new DbStringMapping("FamilyName", "lastname", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new DbStringMapping("Email", "email", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
      USER_NAME_MAP.addMapping(new DbIntegerMapping("RowStatus", "row_status", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
      USER_NAME_MAP.addMapping(new DbBooleanMapping("IsAvailable", "available_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    }

    /**
     * Chosen at construction and read only by transformRow to decide the return shape.
     */
    private boolean _singleObject = false;

    private PortfolioQuery()
    {
      // The no-argument form keeps the row-list return shape.
      this(false);
    }

    private PortfolioQuery(boolean singleObject)
    {
      super(PortfolioDbMap.MAP, PORTFOLIO);
      _singleObject = singleObject;

      // A left outer join keeps portfolios whose userId matches no users row; the user slot is
      // then null, which transformRow checks before setting it.
      addJoin(SimpleJoinQuery.JoinType.LeftOuter, USER_NAME_MAP, USER, "id", "userId", true);
    }

    @Override
    protected Object transformRow(List<Object> objects)
    {
      // Index 0 holds the portfolio because the portfolio map is the query's base table.
      Portfolio p = (Portfolio)objects.get(0);

      // A second entry exists only when the joined user object was returned with the row.
      if (objects.size() > 1)
      {
        User u = (User)objects.get(1);
        if (u != null)
        {
          p.setUser(u);
        }

        // Removing the user leaves the passed list holding only the portfolio, so the list form
        // never repeats the user that is already set on it.
        objects.remove(1);
      }

      // For a row [portfolio, user] the user is set on the portfolio and the list shrinks to
      // [portfolio]; with _singleObject true the portfolio itself is returned, otherwise that
      // one-element list.
      return (_singleObject ? p : objects);
    }
  }
}
