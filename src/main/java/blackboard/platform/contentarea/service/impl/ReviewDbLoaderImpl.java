/*
 * Loads reviews through ReviewQuery, which every loader method here uses, so each review row is
 * joined to a subset of user columns and that user is attached as the review's reviewer. The
 * review table comes with each call as a DbObjectMap, so the same code serves any review map.
 * Filters use the review alias "r"; the response and parent lookups also inner-join the submission
 * entity map as "e". buildBaseQuery adds the optional submission, reviewer, unread and status
 * filters, always adds the self-review flag, and always sorts by submission id, modified date and
 * created date, all descending.
 */
package blackboard.platform.contentarea.service.impl;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.BooleanMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.IntegerMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.StringMapping;
import blackboard.platform.contentarea.Review;
import blackboard.platform.contentarea.service.ReviewDbLoader;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.OrderBuilder;
import blackboard.platform.query.OrderBy;

import java.sql.Connection;
import java.util.List;

public class ReviewDbLoaderImpl extends NewBaseDbLoader<Review> implements ReviewDbLoader
{
  public Review loadById(final DbObjectMap map, final Id id, final Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    ReviewQuery query = new ReviewQuery(map, true);
    Criteria c = query.getCriteria();
    // Only the id is filtered, with no self-review condition, so self reviews and external reviews
    // both match.
    c.add(c.createBuilder("r").equal("id", id));
    return loadObject(query, con); 
  }

  public Review loadSelfReviewBySubmissionId(final DbObjectMap map, final Id submissionId, final Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    ReviewQuery query = buildBaseQuery(map, submissionId, null, false, true, null);
    return loadObject(query, con);
  }
  
  @SuppressWarnings("unchecked")
  public <T extends Review> T loadReviewBySubmissionAndReviewer(final DbObjectMap map, final Id submissionId, final Id userId, final Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    ReviewQuery query = buildBaseQuery(map, submissionId, userId, false, false, null);
    // QueryLoader is used so that the result can be cast to the caller's subtype T. The cast is
    // unchecked, so a review of another type only fails, with a ClassCastException, where the
    // caller assigns it.
    return (T)new QueryLoader<>().loadObject(this, query, con);
  }
  
  public List<? extends Review> loadReviewsBySubmissionId(final DbObjectMap map, final Id submissionId, final Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // selfReview is passed as false, so only external reviews are returned, with any status, read
    // or unread.
    ReviewQuery query = buildBaseQuery(map, submissionId, null, false, false, null);
    return loadList(query, con);
  }
  
  public List<? extends Review> loadPublishedReviewsBySubmissionId(final DbObjectMap map, final Id submissionId, final Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    ReviewQuery query = buildBaseQuery(map, submissionId, null, false, false, Review.Status.PUBLISHED);
    return loadList(query, con);    
  }
  
  public List<? extends Review> loadPublishedUnreadReviewsBySubmissionId(DbObjectMap map, Id submissionId, Connection con)
      throws PersistenceException
  {
    // Filters end up as submissionId equal to the argument, read false, status PUBLISHED and
    // selfReview false.
    ReviewQuery query = buildBaseQuery(map, submissionId, null, true, false, Review.Status.PUBLISHED);
    return loadList(query, con);    
  }

  public List<? extends Review> loadAllReviewsByResponseId(final DbObjectMap map, final DbObjectMap entityMap, final Id responseId)
      throws PersistenceException
  {
    ReviewQuery query = buildBaseQuery(map, null, null, false, false, null);
    // Joins the entity rows whose id matches the review's submissionId, in the same field order as
    // the user join in ReviewQuery, then keeps those whose responseId matches.
    Criteria jc = query.addJoin(SimpleJoinQuery.JoinType.Inner, entityMap, "e", "id", "submissionId", false).getCriteria();
    jc.add(jc.createBuilder("e").equal("responseId", responseId));
    // This method takes no connection and passes null to loadList.
    List<? extends Review> results = loadList(query, null);
    return results;
  }
  
  public List<? extends Review> loadAllPublishedReviews(DbObjectMap map, DbObjectMap entityMap, Id eaId, Connection con)
      throws PersistenceException
  {
    ReviewQuery query = buildBaseQuery(map, null, null, false, false, Review.Status.PUBLISHED);
    Criteria jc = query.addJoin(SimpleJoinQuery.JoinType.Inner, entityMap, "e", "id", "submissionId", false).getCriteria();
    // Restricts to reviews whose submission's parentId equals eaId.
    jc.add(jc.createBuilder("e").equal("parentId", eaId));
    List<? extends Review> results = loadList(query, con);
    return results;    
  }
  
  
  public List<? extends Review> loadAllPublishedUnreadReviews(DbObjectMap map, DbObjectMap entityMap, Id eaId, Connection con)
      throws PersistenceException
  {
    ReviewQuery query = buildBaseQuery(map, null, null, true, false, Review.Status.PUBLISHED);
    Criteria jc = query.addJoin(SimpleJoinQuery.JoinType.Inner, entityMap, "e", "id", "submissionId", false).getCriteria();
    jc.add(jc.createBuilder("e").equal("parentId", eaId));
    List<? extends Review> results = loadList(query, con);
    return results;   
  }


  private ReviewQuery buildBaseQuery(final DbObjectMap map, final Id submissionId, final Id reviewerId, 
                                     final boolean unreadOnly, final boolean selfReview, final Review.Status status)
  {
    ReviewQuery query = new ReviewQuery(map, true);
    Criteria c = query.getCriteria();
    // All filters are built on alias "r", so they apply to review columns.
    // loadAllPublishedUnreadReviews, for example, passes null ids, true, false and PUBLISHED,
    // which gives read false, status PUBLISHED and selfReview false.
    CriterionBuilder cb = c.createBuilder("r");
    // apply submissionId if provided
    if(null != submissionId) c.add(cb.equal("submissionId", submissionId));
    // Apply reviewId if provided
    if(null != reviewerId) c.add(cb.equal("reviewerId", reviewerId));
    // Only unread please
    if(unreadOnly) c.add(cb.equal("read", false));
    // Get by status only if provided
    if (status != null) c.add(cb.equal("status", status));
    // Get self reviews or external reviews
    c.add(cb.equal("selfReview", selfReview));
    // order the results in this way
    OrderBy o = query.getOrderBy();
    // Among two reviews of the same submission, the one with the later modifiedDate comes first;
    // createdDate decides only when modified dates are equal.
    OrderBuilder ob = o.createBuilder("r");
    o.add(ob.descending("submissionId"));
    o.add(ob.descending("modifiedDate"));
    o.add(ob.descending("createdDate"));
    
    return query;
  }
  
  
  private static final class ReviewQuery extends SimpleJoinQuery
  {
    /**
     * buildBaseQuery and loadById build their criteria on this alias, so the two must stay the
     * same.
     */
    private static final String REVIEW_ALIAS = "r";
    private static final String USER_ALIAS = "u";

    /**
     * Maps a subset of the users table's columns onto User; it is built once in the static block
     * and shared by every query.
     */
    private static final DbObjectMap USER_NAME_MAP;

    /**
     * Chooses what transformRow returns; every query built in this class passes true.
     */
    private final boolean _singleObject;
    
    static
    {
      USER_NAME_MAP = new DbBbObjectMap(User.class, "users");
      USER_NAME_MAP.addMapping(new IdMapping("id", User.DATA_TYPE, "pk1",
          Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
      USER_NAME_MAP.addMapping(new StringMapping("BatchUid",
          "batch_uid", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new StringMapping("UserName",
          "user_id", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new StringMapping("Title", "title",
          Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new StringMapping("JobTitle",
          "job_title", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new StringMapping("GivenName",
          "firstname", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new StringMapping("MiddleName",
          "middlename", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new StringMapping("FamilyName",
          "lastname", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new StringMapping("OtherName",
          "othername", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new StringMapping("Suffix",
          "suffix", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new StringMapping("Email",
          "email", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
      USER_NAME_MAP.addMapping(new IntegerMapping("RowStatus",
          "row_status", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
      USER_NAME_MAP.addMapping(new BooleanMapping("IsAvailable",
          "available_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));

    }

    private ReviewQuery(final DbObjectMap map, final boolean singleObject)
    {
      super(map, REVIEW_ALIAS);
      _singleObject = singleObject;
      
      // A left outer join keeps a review even when no user row matches its reviewerId, and
      // transformRow allows for the user slot being null. The join's criteria then require the
      // user to be available with row status 0.
      Criteria c = addJoin(JoinType.LeftOuter, USER_NAME_MAP, USER_ALIAS, "id", "reviewerId", true).getCriteria();
      
      CriterionBuilder cb = c.createBuilder(USER_ALIAS);
      c.add(c.and(cb.equal("IsAvailable", true), cb.equal("RowStatus", 0)));
    }

    @Override
    protected Object transformRow(List<Object> objects)
    {
      // The review comes first in each row because the review map is the query's base map, with
      // the joined user after it.
      Review review = (Review)objects.get(0);
      // user
      if(objects.size() > 1)
      {
        User u = (User)objects.get(1);
        if(u != null)
        {
          review.setReviewer(u);
        }
        // The user entry is removed after it is attached, so a row returned as a list holds only
        // the review.
        objects.remove(1);
      }
      // Return the Review alone for single-object queries, otherwise the row list
      return _singleObject ? review : (Object) objects; 
    }
  }

}
