package blackboard.platform.gradebook2.impl;

import blackboard.data.course.Course;
import blackboard.data.gradebook.impl.AttemptReceipt;
import blackboard.data.gradebook.impl.AttemptReceiptFile;
import blackboard.data.gradebook.impl.AttemptReceiptUser;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.QueryUtil;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.query.Criteria;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @see AttemptReceipt for more information
 */
public class AttemptReceiptDAO extends SimpleDAO<AttemptReceipt> {
  /**
   * Built eagerly and returned by get(); the public constructor still allows further instances.
   */
  private static final AttemptReceiptDAO INSTANCE = new AttemptReceiptDAO();

  /**
   * Constructs a new <code>AttemptReceiptDAO</code> object.
   */
  public AttemptReceiptDAO() {
    super(AttemptReceipt.class, "AttemptReceipt");
  }

  /**
   * @return a <code>AttemptReceiptDAO</code> that can be used to access methods of <code>AttemptReceiptDAO</code>
   */
  public static AttemptReceiptDAO get() {
    return INSTANCE;
  }

  /**
   * @return db mapping for this class
   */
  public DbObjectMap getMap() {
    return AnnotationMappingFactory.getMap(AttemptReceipt.class);
  }

  /**
   * Fetches the users and stored versions of the files
   * and attaches it to the passed in attempt receipt.
   *
   * @param attemptReceipt
   */
  private void populateUsersAndFiles(AttemptReceipt attemptReceipt) {
    // Each call runs two more queries, so loading 10 receipts costs 20 extra queries.
    attemptReceipt.setAttemptReceiptUsers(AttemptReceiptUserDAO.get().loadByAttemptReceiptId(attemptReceipt.getId()));
    attemptReceipt.setAttemptReceiptFiles(AttemptReceiptFileDAO.get().loadByAttemptReceiptId(attemptReceipt.getId()));
  }

  /**
   * See {@link #populateUsersAndFiles(AttemptReceipt)}
   *
   * @param attemptReceipts receipts to modify with users and files
   */
  private void populateUsersAndFiles(List<AttemptReceipt> attemptReceipts) {
    for (AttemptReceipt attemptReceipt : attemptReceipts) {
      populateUsersAndFiles(attemptReceipt);
    }
  }

  /**
   * Fetches all of the receipts for a user in a course.
   * @param userId - the user to load the receipts for
   * @param courseId - the course to search within
   * @return the persisted receipt for the passed in user in the passed in course
   */
  public List<AttemptReceipt> loadListByUserIdAndCourseId(Id userId, Id courseId)
  {
    List<Id> userIds = new ArrayList<Id>();

    // An id that fails Id.isValid is left out, so the list stays empty and no query runs.
    if(Id.isValid(userId))
    {
      userIds.add(userId);
    }

    return loadListByUserIdsAndCourseId(courseId, userIds);
  }

  /**
   * Fetches all of the receipts for the list of users in a course.
   * @param courseId - the course to search within
   * @param userIds - the users to load the receipts for
   * @return the persisted receipts for the passed in users in the passed in course
   */
  public List<AttemptReceipt> loadListByUserIdsAndCourseId(Id courseId, List<Id> userIds)
  {
    // A null or empty user list returns an immutable empty list without querying, so callers must
    // not add to the result.
    if(userIds == null || userIds.isEmpty())
      return Collections.emptyList();

    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("gradebook2/gradebook/gradebook.get_attempt_receipts", getMap());
    DbObjectMap attemptReceiptUserMap = AttemptReceiptUserDAO.get().getMap();
    // The IN criteria below is built against this receipt-user map under the alias "u".
    query.addMap(attemptReceiptUserMap);

    Criteria userIdsCriteria = QueryUtil.createInCriteria(attemptReceiptUserMap, "u", "userId", userIds);
    // The same criteria object both binds the IN values and fills the user_ids variable, so the
    // two calls must stay in step.
    query.setStatementPreparer(QueryUtil.createStatementPreparer(query.getHelper(), new Criteria[] { userIdsCriteria }));
    query.setVariable("user_ids", userIdsCriteria);
    query.setValue("course_id", courseId);
    query.setRowHandler(new AttemptReceiptRowHandler());
    try
    {
      query.run();
    }
    catch (PersistenceException e)
    {
      // Checked failures are rethrown unchecked because this method declares no checked
      // exceptions.
      throw new PersistenceRuntimeException(e);
    }

    QueryLoader<AttemptReceipt> loader = new QueryLoader<AttemptReceipt>();
    return loader.getResults(query);
  }

  /**
   * Builds each receipt from its columns and then loads its users and files, so every row costs
   * two more queries.
   */
  private class AttemptReceiptRowHandler implements RowHandler
  {
    @Override
    public Object processRow(SelectQuery q, ResultSet rs) throws SQLException, PersistenceException
    {
      AttemptReceipt attemptReceipt = new AttemptReceipt();
      attemptReceipt.setId(DbUtil.getId(rs, "pk1", AttemptReceipt.DATA_TYPE));
      attemptReceipt.setCourseId(DbUtil.getId(rs, "crs_main_pk1", Course.DATA_TYPE));
      attemptReceipt.setGradableItemId(DbUtil.getId(rs, "gradable_item_pk1", GradableItem.DATA_TYPE));
      attemptReceipt.setAttemptId(DbUtil.getId(rs, "attempt_pk1", AttemptDetail.DATA_TYPE));
      attemptReceipt.setGroupAttemptId(DbUtil.getId(rs, "group_attempt_pk1", GroupAttempt.DATA_TYPE));
      attemptReceipt.setUuid(rs.getString("uuid"));
      attemptReceipt.setSubmissionDate(DbUtil.getCalendar(rs, "submission_date", null));
      // JDBC getLong returns 0 for a SQL NULL, so a missing size reads as 0.
      attemptReceipt.setSubmittedContentSize(rs.getLong("submitted_content_size"));
      attemptReceipt.setGradebookTitle(rs.getString("gradebook_title"));
      attemptReceipt.setUserId(DbUtil.getId(rs, "users_pk1", User.DATA_TYPE));
      populateUsersAndFiles(attemptReceipt);
      return attemptReceipt;
    }
  }

  /**
   * Fetches all of the receipts in a course.
   *
   * @param courseId id of the course to fetch receipts for
   * @return the persisted listing of all receipts for a course
   */
  public List<AttemptReceipt> loadListByCourseId(Id courseId) {
    SimpleSelectQuery query = new SimpleSelectQuery(getMap());
    query.addWhere("courseId", courseId);
    query.addOrderBy("submissionDate", false);

    List<AttemptReceipt> attemptReceipts = getDAOSupport().loadList(query);
    populateUsersAndFiles(attemptReceipts);

    return attemptReceipts;
  }

  /**
   * Fetches the persisted AttemptReceipt that matches the passed in UUID
   *
   * @param uuid - the uuid for the receipt requested
   * @returns - the persisted AttemptReceipt
   */
  public AttemptReceipt loadByUUID(String uuid) throws KeyNotFoundException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getMap());
    query.addWhere("uuid", uuid);

    AttemptReceipt attemptReceipt = getDAOSupport().load(query);

    // Users and files are attached only when a receipt was found; a null result is returned
    // unchanged.
    if(attemptReceipt != null)
      populateUsersAndFiles(attemptReceipt);

    return attemptReceipt;
  }

  /**
   * Fetches the persisted AttemptReceipt that matches the passed in attempt id
   *
   * @param attemptId - the attempt for the receipt requested
   * @returns - the persisted AttemptReceipt
   */
  public AttemptReceipt loadByAttemptId(Id attemptId) throws KeyNotFoundException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getMap());
    query.addWhere("attemptId", attemptId);

    AttemptReceipt attemptReceipt = getDAOSupport().load(query);

    if(attemptReceipt != null)
      populateUsersAndFiles(attemptReceipt);

    return attemptReceipt;
  }

  /**
   * Fetches the persisted AttemptReceipt that matches the passed in group attempt id
   *
   * @param groupAttemptId - the group attempt for the receipt requested
   * @returns - the persisted AttemptReceipt
   */
  public AttemptReceipt loadByGroupAttemptId(Id groupAttemptId) throws KeyNotFoundException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getMap());
    query.addWhere("groupAttemptId", groupAttemptId);

    AttemptReceipt attemptReceipt = getDAOSupport().load(query);

    if(attemptReceipt != null)
      populateUsersAndFiles(attemptReceipt);

    return attemptReceipt;
  }

  /**
   * The receipts are only persisted once and after that they are never removed. This method does not take any changes in
   * to account. It does not change AttemptReceiptUsers or AttemptReceiptFiles. Use the DAOs for AttemptReceiptUser and
   * AttemptReceiptFile to add new items to those lists.
   *
   * @see blackboard.platform.gradebook2.impl.AttemptReceiptUserDAO
   * @see blackboard.platform.gradebook2.impl.AttemptReceiptFileDAO
   *
   * @param attemptReceipt - the attempt receipt to persist
   */
  @Override
  public void persist(AttemptReceipt attemptReceipt)
  {
    // Existence is tested by loading the id. A receipt that is found is left untouched, together
    // with its users and files. Only a KeyNotFoundException leads to a write.
    try
    {
      // check if the attempt receipt is already persisted, if so, don't persist
      this.loadById(attemptReceipt.getId());
    }
    catch(KeyNotFoundException e)
    {
      // The receipt is written first so its id is in place before each child is tagged with it.
      super.persist(attemptReceipt);

      AttemptReceiptUserDAO attemptReceiptUserDAO = AttemptReceiptUserDAO.get();
      List<AttemptReceiptUser> attemptReceiptUsers = attemptReceipt.getAttemptReceiptUsers();
      if (attemptReceiptUsers != null)
        for (AttemptReceiptUser attemptReceiptUser : attemptReceiptUsers)
        {
          // Each child gets this receipt's id, whatever id it held before.
          attemptReceiptUser.setAttemptReceiptId(attemptReceipt.getId());
          attemptReceiptUserDAO.persist(attemptReceiptUser);
        }

      AttemptReceiptFileDAO attemptReceiptFileDAO = AttemptReceiptFileDAO.get();
      List<AttemptReceiptFile> attemptReceiptFiles = attemptReceipt.getAttemptReceiptFiles();
      if (attemptReceiptFiles != null)
        for (AttemptReceiptFile attemptReceiptFile : attemptReceiptFiles)
        {
          attemptReceiptFile.setAttemptReceiptId(attemptReceipt.getId());
          attemptReceiptFileDAO.persist(attemptReceiptFile);
        }
    }
  }

  /**
   * The receipts are not deleted, so this method is not supported.
   */
  @Override
  public void deleteById(Id id) throws PersistenceRuntimeException
  {
    // Receipts are insert-only: this and update always throw UnsupportedOperationException.
    throw new UnsupportedOperationException();
  }

  /**
   * The receipts should never be updated so the design is to never update them or allow them to be updated.
   *
   * @param  attemptReceipt - the record to be updated
   * @throws PersistenceRuntimeException
   */
  @Override
  public void update(AttemptReceipt attemptReceipt) throws PersistenceRuntimeException
  {
    throw new UnsupportedOperationException();
  }

}
