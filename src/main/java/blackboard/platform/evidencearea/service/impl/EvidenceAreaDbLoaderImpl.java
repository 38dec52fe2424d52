/*
 * Reads evidence areas and the data around them: single records, child submissions, search views,
 * reviews, comments and portfolio artifact rows. Most entity loads build an EvidenceAreaQuery, add
 * criteria on alias "e" and hand it to loadObject or loadList. EvidenceAreaQuery is rooted on the
 * evidence area table as "e" and outer-joins the owning user. Review and comment loads delegate to
 * ReviewDbLoader and CommentDbLoader, passing the evidence area review or comment map. Search
 * loads run a query built by the caller through QueryLoader. Overloads without a Connection pass
 * null for it.
 */
package blackboard.platform.evidencearea.service.impl;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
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
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.EvidenceAreaReview;
import blackboard.platform.evidencearea.service.EvidenceAreaDbLoaderEx;
import blackboard.platform.evidencearea.service.EvidenceAreaPickerSearch;
import blackboard.platform.evidencearea.service.EvidenceAreaResponseDetailQuery;
import blackboard.platform.evidencearea.service.EvidenceAreaResponseDetailView;
import blackboard.platform.evidencearea.service.EvidenceAreaSearch;
import blackboard.platform.evidencearea.service.EvidenceAreaSubmissionSearch;
import blackboard.platform.evidencearea.service.EvidenceAreaView;
import blackboard.platform.portfolio.service.impl.PortfolioDbMap;
import blackboard.platform.portfolio.service.impl.PortfolioPageEvidenceAreaTemplateDbMap;
import blackboard.platform.portfolio.service.impl.PortfolioPageTemplateDbMap;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.OrderBy;
import blackboard.platform.query.Reference;

import java.sql.Connection;
import java.util.List;

public class EvidenceAreaDbLoaderImpl extends NewBaseDbLoader<EvidenceArea> implements EvidenceAreaDbLoaderEx
{

  public EvidenceArea loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  public EvidenceArea loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Passing true makes transformRow return the EvidenceArea itself, with its user set, rather
    // than the list of row objects, which matches the declared return type.
    EvidenceAreaQuery query = new EvidenceAreaQuery(true);

    Criteria c = query.getCriteria();
    // Filters on the primary key of alias "e".
    c.add(c.createBuilder("e").equal("id", id));
    
    return loadObject(query, con);
  }

  public List<EvidenceArea> loadAll() throws KeyNotFoundException, PersistenceException
  {
    return loadAll(null);
  }

  public List<EvidenceArea> loadAll(Connection con) throws KeyNotFoundException, PersistenceException
  {
    // No criteria and no order: every evidence area row, each with its user attached.
    return loadList(new EvidenceAreaQuery(true), con);
  }

  public List<Comment> loadComments(Id eaId, Connection con) throws PersistenceException
  {
    // Comments are looked up by the evidence area id as the entity id, using the evidence area
    // comment map.
    return CommentDbLoader.Default.getInstance().loadByEntityId(eaId,
                                                                EvidenceAreaDbMap.EVIDENCE_AREA_COMMENT_MAP, con);
  }

  public List<Comment> loadComments(Id eaId) throws PersistenceException
  {
    return loadComments(eaId, null);
  }

  public List<EvidenceArea> loadChildrenById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    EvidenceAreaQuery query = new EvidenceAreaQuery(true);

    Criteria c = query.getCriteria();
    // Children are the rows whose parentId is the given id. No order is applied, unlike
    // loadSubmissionsById.
    c.add(c.createBuilder("e").equal("parentId", id));

    return loadList(query, con);
  }

  public List<EvidenceArea> loadChildrenById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadChildrenById(id, null);
  }

  public List<EvidenceArea> loadSubmissionsById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    EvidenceAreaQuery query = new EvidenceAreaQuery(true);

    Criteria c = query.getCriteria();
    CriterionBuilder cb = c.createBuilder("e");
    // A submission is a child that is both flagged submitted and has a submitted date. A child
    // with only one of the two is left out.
    c.add(cb.equal("parentId", id));

    c.add(cb.equal("submitted", Boolean.valueOf(true)));
    c.add(cb.isNotNull("submittedDate"));

    OrderBy ob = query.getOrderBy();
    // Oldest submission first.
    ob.add(ob.createBuilder("e").ascending("submittedDate"));

    return loadList(query, con);
  }

  public List<EvidenceArea> loadSubmissionsById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadSubmissionsById(id, null);
  }

  public List<EvidenceAreaView> search(EvidenceAreaSearch query) throws PersistenceException
  {
    // The caller builds the query. QueryLoader runs it against this loader with no Connection, and
    // the query object decides how each row becomes a view.
    return new QueryLoader<EvidenceAreaView>().loadList(this, query.getQuery(), null);
  }

  public List<EvidenceAreaView> pickerSearch(EvidenceAreaPickerSearch query) throws PersistenceException
  {
    return new QueryLoader<EvidenceAreaView>().loadList(this, query.getQuery(), null);
  }

  public List<EvidenceAreaView> versionpickerSearch(UnmarshallSelectQuery query) throws PersistenceException
  {
    // Unlike the other searches, this takes a raw UnmarshallSelectQuery rather than a search
    // wrapper that supplies one.
    return new QueryLoader<EvidenceAreaView>().loadList(this, query, null);
  }

  public List<EvidenceAreaView> searchSubmission(EvidenceAreaSubmissionSearch query) throws PersistenceException
  {
    return new QueryLoader<EvidenceAreaView>().loadList(this, query.getQuery(), null);
  }

  public List<EvidenceAreaResponseDetailView> searchSubmissionDetail(EvidenceAreaResponseDetailQuery query)
      throws KeyNotFoundException, PersistenceException
  {
    return searchSubmissionDetail(query, null);
  }

  public List<EvidenceAreaResponseDetailView> searchSubmissionDetail(EvidenceAreaResponseDetailQuery query,
                                                                     Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    // Same as the other searches, but the caller can supply a Connection.
    return new QueryLoader<EvidenceAreaResponseDetailView>().loadList(this, query.getQuery(), con);
  }

  public EvidenceAreaReview loadReviewById(Id reviewId, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    // Every review load goes through ReviewDbLoader with the evidence area review map and casts
    // the result to EvidenceAreaReview. The casts rely on that map producing EvidenceAreaReview
    // objects.
    return (EvidenceAreaReview) ReviewDbLoader.Default.getInstance().loadById(EvidenceAreaDbMap.EVIDENCE_AREA_REVIEW_MAP,
                                                                              reviewId, con);
  }

  public EvidenceAreaReview loadReviewById(Id reviewId) throws KeyNotFoundException, PersistenceException
  {
    return loadReviewById(reviewId, null);
  }

  public EvidenceAreaReview loadSelfReview(Id eaId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The evidence area id is passed as the submission id.
    return (EvidenceAreaReview) ReviewDbLoader.Default.getInstance().loadSelfReviewBySubmissionId(EvidenceAreaDbMap.EVIDENCE_AREA_REVIEW_MAP,
                                                                                                  eaId, con);
  }

  public EvidenceAreaReview loadSelfReview(Id eaId) throws KeyNotFoundException, PersistenceException
  {
    return loadSelfReview(eaId, null);
  }

  public EvidenceAreaReview loadReview(Id eaId, Id reviewerId, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    // Narrows the reviews of one evidence area to those of a single reviewer.
    return (EvidenceAreaReview) ReviewDbLoader.Default.getInstance().loadReviewBySubmissionAndReviewer(
        EvidenceAreaDbMap.EVIDENCE_AREA_REVIEW_MAP, eaId, reviewerId, con);
  }

  public EvidenceAreaReview loadReview(Id eaId, Id reviewerId) throws KeyNotFoundException, PersistenceException
  {
    return loadReview(eaId, reviewerId, null);
  }

  @SuppressWarnings("unchecked")
  public List<EvidenceAreaReview> loadReviews(Id eaId, Connection con) throws PersistenceException
  {
    return (List<EvidenceAreaReview>) ReviewDbLoader.Default.getInstance().loadReviewsBySubmissionId(
        EvidenceAreaDbMap.EVIDENCE_AREA_REVIEW_MAP, eaId, con);
  }

  public List<EvidenceAreaReview> loadReviews(Id eaId) throws PersistenceException
  {
    return loadReviews(eaId, null);
  }

  @SuppressWarnings("unchecked")
  public List<EvidenceAreaReview> loadPublishedReviews(Id eaId, Connection con) throws PersistenceException
  {
    return (List<EvidenceAreaReview>) ReviewDbLoader.Default.getInstance().loadPublishedReviewsBySubmissionId(
        EvidenceAreaDbMap.EVIDENCE_AREA_REVIEW_MAP, eaId, con);
  }

  public List<EvidenceAreaReview> loadPublishedReviews(Id eaId) throws PersistenceException
  {
    return loadPublishedReviews(eaId, null);
  }

  @SuppressWarnings("unchecked")
  public List<EvidenceAreaReview> loadPublishedUnreadReviews(Id eaId, Connection con) throws PersistenceException
  {
    return (List<EvidenceAreaReview>) ReviewDbLoader.Default.getInstance().loadPublishedUnreadReviewsBySubmissionId(
        EvidenceAreaDbMap.EVIDENCE_AREA_REVIEW_MAP, eaId, con);
  }

  public List<EvidenceAreaReview> loadPublishedUnreadReviews(Id eaId) throws PersistenceException
  {
    return loadPublishedUnreadReviews(eaId, null);
  }

  public List<EvidenceAreaReview> loadAllPublishedReviews(Id eaId) throws PersistenceException
  {
    return loadAllPublishedReviews(eaId, null);
  }

  @SuppressWarnings("unchecked")
  public List<EvidenceAreaReview> loadAllPublishedReviews(Id eaId, Connection con) throws PersistenceException
  {
    // Unlike loadPublishedReviews, this passes the evidence area map as well as the review map.
    return (List<EvidenceAreaReview>) ReviewDbLoader.Default.getInstance().loadAllPublishedReviews(
        EvidenceAreaDbMap.EVIDENCE_AREA_REVIEW_MAP, EvidenceAreaDbMap.MAP, eaId, con);
  }

  public List<EvidenceAreaReview> loadAllPublishedUnreadReviews(Id eaId, Connection con) throws PersistenceException
  {
    return (List<EvidenceAreaReview>) ReviewDbLoader.Default.getInstance().loadAllPublishedUnreadReviews(
        EvidenceAreaDbMap.EVIDENCE_AREA_REVIEW_MAP, EvidenceAreaDbMap.MAP, eaId, con);
  }

  public List<EvidenceAreaReview> loadAllPublishedUnreadReviews(Id eaId) throws PersistenceException
  {
    return loadAllPublishedUnreadReviews(eaId, null);
  }

  public List<List<?>> loadArtifactInfo(Id id) throws PersistenceException
  {
    return loadArtifactInfo(id, null);
  }

  public List<List<?>> loadArtifactInfo(Id id, Connection con) throws PersistenceException
  {
    // Rooted on the template title map "a", so rows start from the templates on the portfolio's
    // pages, not from artifacts.
    SimpleJoinQuery query = new SimpleJoinQuery(EvidenceAreaTemplateDbMap.TITLE_MAP, "a");
    // Inner chain: "a" to page-template links "b", to page templates "c", to portfolio "d". The
    // join criteria on "d" keep only the given portfolio, so templates on other portfolios drop
    // out.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, PortfolioPageEvidenceAreaTemplateDbMap.MAP, "b", "evidenceAreaTemplateId", "id", true);
    query.addJoin(SimpleJoinQuery.JoinType.Inner, PortfolioPageTemplateDbMap.MAP, "c", "id", "b", "portfolioPageTemplateId", true);
    Criteria jc = query.addJoin(SimpleJoinQuery.JoinType.Inner, PortfolioDbMap.MAP, "d", "portfolioTemplateId", "c",
        "portfolioTemplateId", true).getCriteria();
    jc.add(jc.createBuilder("d").equal("id", id));

    // outer join on the user's artifact for each template
    jc = query.addJoin(SimpleJoinQuery.JoinType.LeftOuter, EvidenceAreaDbMap.LIST_VIEW_MAP, "e", "evidenceAreaTemplateId", "id", true)
        .getCriteria();
    // Ties the outer-joined artifact to the portfolio's owner. Because this sits in the join
    // criteria and not the WHERE clause, a template with no artifact for that user still yields a
    // row, with nulls.
    jc.add(jc.createBuilder("d").equal("userId", new Reference("e", "userId")));

    // outer join on the artifact's reviews
    query.addJoin(SimpleJoinQuery.JoinType.LeftOuter, EvidenceAreaDbMap.EVIDENCE_AREA_REVIEW_MAP, "f", "submissionId", "e", "id", true);

    // Each row is the raw list of joined objects. Example: a template matched by one artifact with
    // two reviews gives two rows. A template with no matching artifact gives one row with a null
    // artifact and a null review.
    return new QueryLoader<List<?>>().loadList(this, query, con);
  }

  public List<EvidenceArea> loadLiveArtifactsForPortfolioTemplate(Id templateId, Id userId, Connection con)
      throws PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(EvidenceAreaDbMap.MAP, "a");
    query.setSingleObject(true);
    // Inner chain: artifact "a" to its template "b", to page links "c", to page templates "d",
    // with "d" limited to the given portfolio template. Only artifacts whose template sits on one
    // of that portfolio template's pages come back.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, EvidenceAreaTemplateDbMap.MAP, "b", "id", "evidenceAreaTemplateId", false);
    query.addJoin(SimpleJoinQuery.JoinType.Inner, PortfolioPageEvidenceAreaTemplateDbMap.MAP, "c", "evidenceAreaTemplateId", "b", "id",
        false);
    Criteria jc = query.addJoin(SimpleJoinQuery.JoinType.Inner, PortfolioPageTemplateDbMap.MAP, "d", "id", "c",
        "portfolioPageTemplateId", false).getCriteria();
    jc.add(jc.createBuilder("d").equal("portfolioTemplateId", templateId));

    Criteria c = query.getCriteria();
    CriterionBuilder cb = c.createBuilder("a");
    // A null parentId keeps top-level artifacts and drops submission children, which always carry
    // a parent id; the second criterion keeps only the given user's rows.
    c.add(cb.isNull("parentId"));
    c.add(cb.equal("userId", userId));

    return loadList(query, con);
  }

  public List<EvidenceArea> loadLiveArtifactsForPortfolioTemplate(Id templateId, Id userId) throws PersistenceException
  {
    return loadLiveArtifactsForPortfolioTemplate(templateId, userId, null);
  }

  public EvidenceArea loadByResponse(Id eatId, Id responseId, Id userId, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    EvidenceAreaQuery query = new EvidenceAreaQuery(true);

    Criteria c = query.getCriteria();
    CriterionBuilder cb = c.createBuilder("e");
    // Matches template, response and user. It then requires not submitted, no submitted date and
    // no parent, which is the reverse of the submission test in loadSubmissionsById.
    c.add(cb.equal("evidenceAreaTemplateId", eatId));
    c.add(cb.equal("responseId", responseId));
    c.add(cb.equal("userId", userId));
    c.add(cb.equal("submitted", Boolean.valueOf(false)));
    c.add(cb.isNull("submittedDate"));
    c.add(cb.isNull("parentId"));
    
    return loadObject(query, con);
  }

  public EvidenceArea loadByResponse(Id eatId, Id responseId, Id userId) throws KeyNotFoundException,
      PersistenceException
  {
    return loadByResponse(eatId, responseId, userId, null);
  }

  /**
   * Base builder class for delivering EvidenceAreas.
   */
  @SuppressWarnings("unchecked")
  private static final class EvidenceAreaQuery extends SimpleJoinQuery
  {
    private static final String EVIDENCE_AREA = "e";
    private static final String USER = "u";
    /**
     * Map of the users table built here and limited to the columns listed below. Every
     * EvidenceAreaQuery joins it to read the owner's id, batch uid, user name, name parts, email,
     * row status and availability.
     */
    private static final DbObjectMap USER_NAME_MAP = new DbBbObjectMap(User.class, "users");
    /**
     * Runs once when the class loads, so the map is complete before any constructor joins it.
     */
    static
    {
      USER_NAME_MAP.addMapping(new DbIdMapping("id", User.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT,
                                               DbMapping.Use.NONE, true));
      USER_NAME_MAP.addMapping(new DbStringMapping("BatchUid", "batch_uid", DbMapping.Use.INPUT,
                                                   DbMapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new DbStringMapping("UserName", "user_id", DbMapping.Use.INPUT,
                                                   DbMapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new DbStringMapping("Title", "title", DbMapping.Use.INPUT,
                                                   DbMapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new DbStringMapping("JobTitle", "job_title", DbMapping.Use.INPUT,
                                                   DbMapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new DbStringMapping("GivenName", "firstname", DbMapping.Use.INPUT,
                                                   DbMapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new DbStringMapping("MiddleName", "middlename", DbMapping.Use.INPUT,
                                                   DbMapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new DbStringMapping("FamilyName", "lastname", DbMapping.Use.INPUT,
                                                   DbMapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new DbStringMapping("Email", "email", DbMapping.Use.INPUT,
                                                   DbMapping.Use.INPUT, false));
      USER_NAME_MAP.addMapping(new DbIntegerMapping("RowStatus", "row_status", DbMapping.Use.INPUT,
                                                    DbMapping.Use.INPUT, false));
      USER_NAME_MAP.addMapping(new DbBooleanMapping("IsAvailable", "available_ind", DbMapping.Use.INPUT,
                                                    DbMapping.Use.INPUT, false));
    }

    /**
     * Chooses what transformRow returns. Each query built by this loader's methods passes true.
     */
    private boolean _singleObject = false;

    protected EvidenceAreaQuery()
    {
      this(false);
    }

    protected EvidenceAreaQuery(boolean singleObject)
    {
      super(EvidenceAreaDbMap.MAP, EVIDENCE_AREA);

      _singleObject = singleObject;

      // Joins user "u" by its id to e.userId. The join is outer, so an evidence area whose userId
      // matches no user still loads, with a null user.
      addJoin(JoinType.LeftOuter, USER_NAME_MAP, USER, "id", "userId", true);
    }

    @Override
    protected Object transformRow(List<Object> objects)
    {
      // Index 0 is the root evidence area; index 1, when present, is the user from the outer join.
      EvidenceArea ea = (EvidenceArea) objects.get(0);

      // The size check guards rows that have no user slot, so get(1) is never reached on a
      // one-element list.
      if (objects.size() > 1)
      {
        User u = (User) objects.get(1);
        if (u != null)
        {
          ea.setUser(u);
        }

        // Removing the user means list-mode callers get only the evidence area and any later
        // joined objects; they reach the user through the evidence area instead.
        objects.remove(1);
      }

      // Single-object mode yields the entity; otherwise it yields the trimmed row list.
      return _singleObject ? ea : objects;
    }
  }
}
