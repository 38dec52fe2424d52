/*
 * Reads and writes gradebook attempt rows and keeps the derived grade in step after each change.
 * The grade-saving methods clone the annotation-derived AttemptDetail column map and drop mappings
 * (notes, feedback, exempt, group attempt) so that only the chosen columns are written. After a
 * score or status write they call updateGrade, which runs the update_gradebook_grade procedure and
 * clears cached item statistics for that attempt. The history-logging save wraps
 * persistAttemptGrade, adds a GradeHistoryDAO entry and then clears cached statistics by grade.
 * Lookups use raw SQL through JdbcQueryHelper, named external queries, or
 * SimpleSelectQuery/SimpleJoinQuery over the same maps. The trimmed map variants and the
 * selection-column table are held in static fields shared by every instance.
 */
package blackboard.platform.gradebook2.impl;

import static blackboard.platform.gradebook2.impl.GradeHistoryDAO.OperationType.COMMENT_MODIFIED;
import static blackboard.platform.gradebook2.impl.GradeHistoryDAO.OperationType.GRADE_MODIFIED;
import static blackboard.platform.gradebook2.impl.GradeHistoryDAO.OperationType.NOTE_MODIFIED;
import static blackboard.platform.gradebook2.impl.GradeHistoryDAO.OperationType.PERSISTED;

import blackboard.base.FormattedText;
import blackboard.data.content.Content;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.gradebook2.AttemptDTO;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.AttemptInfo;
import blackboard.platform.gradebook2.AttemptManager;
import blackboard.platform.gradebook2.AttemptManager.AttemptSelectionOption;
import blackboard.platform.gradebook2.AttemptStatus;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradebookPrivateDocumentStoreUtil;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.gradebook2.InteractiveActivityManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.rubric.GradedRubricRequest;
import blackboard.platform.rubric.RubricDeletionManager;
import blackboard.platform.rubric.RubricGradingHelper;
import blackboard.platform.security.impl.SimpleProcedureQuery;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Simple DAO for AttemptDetail.
 */
public class AttemptDAO extends SimpleDAO<AttemptDetail>
{
  /**
   * Constructor
   */
  private AttemptDAO()
  {
    super(AttemptDetail.class, "Grade");
  }

  /**
   * Get AttemptDAO.
   */
  public static AttemptDAO get()
  {
    // Each call builds a new instance. The trimmed column maps it uses live in static fields, so
    // all instances share them.
    return new AttemptDAO();
  }

  /**
   * Set on first use to a clone of the base map without instructorNotes and feedbackToUser. It is
   * then reused for grade-only writes and reads.
   */
  private static DbObjectMap ONLY_GRADE;

  /**
   * The base map is cloned before mappings are removed, so the DAO's own full map keeps every
   * column. Only the cached map is shared; each call wraps it in a new DAOSupport.
   */
  private DAOSupport<AttemptDetail> getOnlyGradeDAOSupport()
  {
    if (ONLY_GRADE == null) {
      DbObjectMap map = (DbObjectMap) getDAOSupport().getMap().clone();
      map.removeMapping("instructorNotes");
      map.removeMapping("feedbackToUser");
      ONLY_GRADE = map;
    }

    return new DAOSupport<AttemptDetail>(ONLY_GRADE);
  }

  /**
   * @return the DbObjectMap for AttemptDetail.
   */
  public DbObjectMap getMap()
  {
    return AnnotationMappingFactory.getMap(AttemptDetail.class);
  }

  /**
   * Variant that keeps feedbackToUser but not instructorNotes. It is used when only the comments
   * meant for the student are saved.
   */
  private static DbObjectMap GRADE_WITH_FOR_STUDENT_COMMENTS;
  private DAOSupport<AttemptDetail> getGradeWithStudentCommentsDAOSupport()
  {
    if (GRADE_WITH_FOR_STUDENT_COMMENTS == null) {
      DbObjectMap map = (DbObjectMap) getDAOSupport().getMap().clone();
      map.removeMapping("instructorNotes");
      GRADE_WITH_FOR_STUDENT_COMMENTS = map;
    }

    return new DAOSupport<AttemptDetail>(GRADE_WITH_FOR_STUDENT_COMMENTS);
  }

  /**
   * Variant that keeps instructorNotes but not feedbackToUser. It is used when only instructor
   * comments are saved.
   */
  private static DbObjectMap GRADE_WITH_INSTRUCTOR_COMMENTS;
  private DAOSupport<AttemptDetail> getGradeWithInstructorCommentsDAOSupport()
  {
    if (GRADE_WITH_INSTRUCTOR_COMMENTS == null) {
      DbObjectMap map = (DbObjectMap) getDAOSupport().getMap().clone();
      map.removeMapping("feedbackToUser");
      GRADE_WITH_INSTRUCTOR_COMMENTS = map;
    }

    return new DAOSupport<AttemptDetail>(GRADE_WITH_INSTRUCTOR_COMMENTS);
  }

  /**
   * @See SimpleDAO
   */
  @Override
  public void persist(AttemptDetail attemptDetail)
  {
    super.persist(attemptDetail);
  }

  /**
   * Same as the full form, with no rubric request and no last-viewed time.
   */
  public long persistAttemptGradeWithHistoryLog(AttemptDetail attempt, String eventKey, boolean exemptChanged, boolean notesChanged,
      boolean commentsChanged)
  {
    return persistAttemptGradeWithHistoryLog(attempt, eventKey, exemptChanged, notesChanged, commentsChanged, null);
  }

  /**
   * Same as the full form, with no last-viewed time passed on to the activity-count reset.
   */
  public long persistAttemptGradeWithHistoryLog(AttemptDetail attempt, String eventKey, boolean exemptChanged, boolean notesChanged,
      boolean commentsChanged, GradedRubricRequest gradedRubric)
  {
    return persistAttemptGradeWithHistoryLog(attempt, eventKey, exemptChanged, notesChanged, commentsChanged, null, gradedRubric);
  }

  /**
   * Saves the grade through persistAttemptGrade, then writes a history entry carrying the current
   * user, the IP address and the rubric evaluation id. After that it clears cached item statistics
   * for the attempt's grade. The return value is the history date that logAttemptChange produces.
   */
  public long persistAttemptGradeWithHistoryLog(final AttemptDetail attempt, String eventKey, boolean exemptChanged, boolean notesChanged,
      boolean commentsChanged, Calendar lastViewedTime, GradedRubricRequest gradedRubric)
  {
    // create a "dummy" gradedRubric when reverting to group grade.
    if ("revert_to_grp_grade".equals(eventKey)) {
      // For this event key, any rubric request the caller passed is replaced by one built from the
      // item id and the group attempt id.
      gradedRubric = new GradedRubricRequest(attempt.getGradebookItem()
          .getId(), attempt.getGroupAttemptId());
    }

    // This is null when the grade was cleared, because that path deletes the rubric evaluation
    // instead of saving one.
    Id rubricEvalId = persistAttemptGrade(attempt, exemptChanged, notesChanged, commentsChanged, lastViewedTime, gradedRubric);

    Id userId = null;
    String ip = null;

    // With no current context, the user and IP are logged as null.
    Context ctx = ContextManagerFactory.getInstance().getContext();
    if (ctx != null) {
      userId = ctx.getUserId();
      ip = ctx.getIPAddress();
    }

    // Status is always logged as PERSISTED and score as GRADE_MODIFIED. Comment and note ops
    // follow their flags; for example, notesChanged=false with commentsChanged=true gives noteOp
    // PERSISTED and commentOp COMMENT_MODIFIED. exemptChanged only affects which columns are
    // saved, not these ops.
    long historyDate = GradeHistoryDAO.get().logAttemptChange(
        attempt,
        ip,
        userId,
        rubricEvalId,
        eventKey,   // operationString
        PERSISTED,  // statusOp
        GRADE_MODIFIED,  // scoreOp
        commentsChanged ? COMMENT_MODIFIED : PERSISTED,              // commentOp
        notesChanged ? NOTE_MODIFIED : PERSISTED                     // noteOp
    );

    // Runs after the history entry, so the cached statistics for every attempt of this grade are
    // dropped once the change is recorded.
    CachedItemStatDAO.get().deleteByGradeId(attempt.getGradeId());

    return historyDate;
  }

  public Id persistAttemptGrade(AttemptDetail attempt, boolean exemptChanged, boolean notesChanged, boolean commentsChanged, GradedRubricRequest gradedRubric)
  {
    return persistAttemptGrade(attempt, exemptChanged, notesChanged, commentsChanged, null, gradedRubric);
  }

  /**
   * Saves a fully built AttemptDetail with a per-call column map. It then saves or deletes the
   * rubric evaluation, recomputes the grade, and resets activity counts for completed attempts.
   * The override-file copy comes last. It returns the rubric evaluation id, or null when the grade
   * was cleared.
   */
  public Id persistAttemptGrade(AttemptDetail attempt, boolean exemptChanged, boolean notesChanged, boolean commentsChanged,
      final Calendar lastViewedTime, GradedRubricRequest gradedRubric)
  {
    //query 1:check if group attempt's override exists if attempt is an override and based on a groupAttempt.
    boolean needsCopyOfGroupAttemptFiles = false;
    if(attempt.isGroupAttempt() && attempt.isOverride())
    {
      // This must be decided before the save below. Once the row is persisted as an override,
      // isAttemptOverride would return true and the group files would not be copied. A new attempt
      // (invalid id) always needs the copy.
      needsCopyOfGroupAttemptFiles = (!Id.isValid(attempt.getId())) || (!isAttemptOverride(attempt.getId()));
    }

    // query 2: update attempt if changed. 
    DbObjectMap map = (DbObjectMap) getDAOSupport().getMap().clone();
    // Don't persist null groupAttemptId.
    if (attempt.getGroupAttemptId() == null) {
      // A null group attempt id is left out of the write, so an existing value in the row is not
      // overwritten with null.
      map.removeMapping("groupAttemptId");
    }
    // Don't persist 'exempt' if not changed.
    if (!exemptChanged) {
      // When exempt did not change, the column is dropped so the stored exempt flag stays as it
      // is.
      map.removeMapping("exempt");
    }

    String textInput = attempt.getGrade();
    boolean attemptCleared = false;

    // An empty string or a dash clears the grade.
    if (!"-".equals(textInput) && !"".equals(textInput)) {
      attempt.setStatus(AttemptStatus.COMPLETED);
    }
    else {
      attempt.setStatus(AttemptStatus.NEEDS_GRADING);
      attempt.setScore(0);
      attempt.setGrade("");
      attemptCleared = true;
    }

    // Don't persist notes/comments if not changed.
    if (!notesChanged) {
      // Unchanged notes and comments are left out so the stored text stays as it is.
      map.removeMapping("instructorNotes");
    }
    if (!commentsChanged) {
      map.removeMapping("feedbackToUser");
    }

    // This is set before every save on this path.
    attempt.setPublicFeedbackToUser(true);

    final DAOSupport<AttemptDetail> daoSupport = new DAOSupport<AttemptDetail>(map);
    daoSupport.persist(attempt);
    
    //query 3 for deleting/updating rubric evaluation for individual attempt based on if attempt exists OR if attempt is reverted to group grade. 
    Id attemptId = attempt.getGroupAttemptId();
    if (!Id.isValid(attemptId) || attempt.isOverride()) {
    	attemptId = attempt.getId();
    }

    Id rubricEvalId = null;
    // Clearing deletes the rubric association for that id. A failure is only logged, so the grade
    // save still stands and the method goes on.
    if (attemptCleared) {
      try {
        RubricDeletionManager.getInstance().deleteBaseAssociationEntityByEntityObjectId(attemptId);
      }
      catch (PersistenceException e) {
        LogServiceFactory.getInstance().logError("Failed to delete rubric evaluation", e);
      }
    }
    else {
      // The score is passed boxed as a Float together with the chosen entity id.
      rubricEvalId = RubricGradingHelper.persistRubricEvaluation(gradedRubric, new Float(attempt.getScore()), attemptId);
    }

    // Runs after the row is saved so the procedure works on the new score and status.
    updateGrade(attempt.getId());

    // Only completed attempts reset activity counts; a cleared grade leaves them as they are. The
    // reset runs in a privileged block and passes the caller's last-viewed time.
    if (attempt.getStatus().equals(AttemptStatus.COMPLETED)) {
      // Privileged context: reset activity counts
      AccessController.doPrivileged(new PrivilegedAction<Object>() {

        @Override
        public Object run() {
          // Remove old Activity Counts (after updating the grade)
          InteractiveActivityManagerFactory.getInstance().resetActivityCounts(attempt.getId(), lastViewedTime);
          return null;
        }
      });

    }
    
    // If we've set a group attempt override, then copy files from the group to the individual attempt.
    if (needsCopyOfGroupAttemptFiles) 
    {
      // Copies files from the group attempt to this attempt, using the flag computed before the
      // save.
      GradebookPrivateDocumentStoreUtil.copyGroupAttemptFilesToAttempt(attempt.getGroupAttemptId(), attempt.getId());
    }

    return rubricEvalId;
  }

  //Check if attempt grade override exists
  public boolean isAttemptOverride(Id attemptId){
    // Returns false when no attempt row has this id; otherwise it returns the stored override
    // flag.
    JdbcQueryHelper query = new JdbcQueryHelper("select override_ind from attempt where pk1 = ?");
    query.setId(1, attemptId);
    try
    {
      query.executeQuery();
      if(query.next()){
        return query.getYesNo(1);
      }
      else{
        return false;
      }      
    }
    finally{
      query.close();
    }
  }

  /**
   * Writes every mapped column, including both comment fields.
   */
  public AttemptDetail persistAttemptGrade(Id attemptId, Id gradeId, double score, String textInput, FormattedText comments,
      FormattedText forStudentComments)
  {
    return persistAttemptGrade(getDAOSupport(), attemptId, gradeId, score, textInput, comments, forStudentComments);
  }

  /**
   * Uses the grade-only map, so stored notes and feedback are not touched when a grade is entered.
   * They can still be cleared, because the clear path switches to the full map.
   */
  public AttemptDetail persistAttemptGrade(Id attemptId, Id gradeId, double score, String textInput)
  {
    DAOSupport<AttemptDetail> daoSupport = getOnlyGradeDAOSupport();
    return persistAttemptGrade(daoSupport, attemptId, gradeId, score, textInput, null, null);
  }

  /**
   * The flag chooses which one comment field is written. The comments text goes to feedbackToUser
   * when true and to instructorNotes when false; the other field is left as stored.
   */
  public AttemptDetail persistAttemptGrade(Id attemptId, Id gradeId, double score, String textInput, FormattedText comments,
      boolean isForStudentComments)
  {
    if (isForStudentComments) {
      return persistAttemptGrade(getGradeWithStudentCommentsDAOSupport(), attemptId, gradeId, score, textInput, null, comments);
    }
    return persistAttemptGrade(getGradeWithInstructorCommentsDAOSupport(), attemptId, gradeId, score, textInput, comments, null);
  }

  /**
   * Loads the attempt when the id is valid, or builds a new one for the given id and grade id. It
   * then sets or clears the grade and saves with the given map, unless a clear hits an in-progress
   * attempt. textInput must not be null, since it is compared with equals.
   */
  private AttemptDetail persistAttemptGrade(DAOSupport<AttemptDetail> daoSupport, final Id attemptId, Id gradeId, double score,
      String textInput, FormattedText comments, FormattedText forStudentComments)
  {
    AttemptDetail attempt = null;
    if (Id.isValid(attemptId)) {
      try {
        attempt = loadById(attemptId);

        // Check if we're overriding a group grade.
        if (attempt.isGroupAttempt() && !attempt.isOverride()) {
          // Editing a group member's grade that is not yet an override turns it into one. The
          // group files are copied right away, before the save.
          attempt.setOverride(true);

          // Copy the group files to the attempt so the instructor can edit.
          GradebookPrivateDocumentStoreUtil.copyGroupAttemptFilesToAttempt(attempt.getGroupAttemptId(), attempt.getId());
        }
      }
      catch (KeyNotFoundException knfe) {

      }
    }

    // Reached when the id is invalid or no row was found. The new detail keeps the given id, which
    // may be invalid.
    if (null == attempt) {
      attempt = new AttemptDetail();
      attempt.setId(attemptId);
      attempt.setGradeId(gradeId);
    }

    // If we have an empty string or a dash then clear any feedback.
    if (!textInput.equals("-") && !textInput.equals("")) {
      attempt.setFeedBackToUser(Objects.toString(forStudentComments, null));
      attempt.setInstructorNotes(Objects.toString(comments, null));
      attempt.setStatus(AttemptStatus.COMPLETED);
      // A NaN score is stored as 0.0; for example, score NaN with textInput "B" saves score 0.0
      // and grade "B".
      attempt.setScore(Double.isNaN(score) ? 0.0 : score);
      attempt.setGrade(textInput);

      // Privileged context: reset activity counts
      AccessController.doPrivileged(new PrivilegedAction<Object>() {

        @Override
        public Object run() {
          // Remove old Activity Counts (after updating the grade)
          InteractiveActivityManagerFactory.getInstance().resetActivityCounts(attemptId, null);
          return null;
        }
      });
    }
    else {
      // An in-progress attempt is returned without saving or updateGrade. Any override flag set
      // above is then not stored.
      if (AttemptStatus.IN_PROGRESS.equals(attempt.getStatus())) {
        // Never record an in-progress attempt as a zero.
        return attempt;
      }

      // Clear any feedback.
      attempt.setStatus(AttemptStatus.NEEDS_GRADING);
      // Score, grade, feedback and notes are all reset together when the grade is cleared.
      attempt.setScore(0);
      attempt.setGrade("");
      attempt.setFeedBackToUser(null);
      attempt.setInstructorNotes(null);
      // Switches to the full map so the null feedback and notes are written, even when the
      // caller's map left those columns out.
      daoSupport = getDAOSupport();
    }
    // Every save through this path marks the attempt not exempt and its feedback public.
    attempt.setExempt(false);
    attempt.setPublicFeedbackToUser(true);

    daoSupport.persist(attempt);
    // Recomputes the grade after the save.
    updateGrade(attempt.getId());

    return attempt;
  }

  /**
   * Runs update_gradebook_grade for this attempt and then drops cached item statistics for it. The
   * other write methods here call it after changing score, status or exempt.
   */
  public void updateGrade(Id attemptId)
  {
    SimpleProcedureQuery query = new SimpleProcedureQuery("update_gradebook_grade");
    // Binds the attempt id as the procedure's single input parameter, attempt_pk1.
    query.addInputParameter(new DbIdMapping("attempt_pk1", AttemptDetail.DATA_TYPE, "attempt_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE,
        false), attemptId);

    getDAOSupport().execute(query);

    CachedItemStatDAO.get().deleteByAttemptId(attemptId);
  }

  /**
   * Determine if a particular attempt was a group submission.
   */
  public boolean belongsToGroup(String attemptId) {
    try {
      // A missing row or any other load failure is rethrown wrapped in a RuntimeException. The
      // result is true only when the loaded attempt has a non-null group attempt id.
      AttemptDetail attempt = super.loadById(Id.generateId(AttemptDetail.DATA_TYPE, attemptId));
      return attempt.getGroupAttemptId() != null;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Get attempt's for a grade ordered by date.
   */
  public List<AttemptDetail> getAttemptsOrderedByDate(Id gradeId) {
    // Filters on the grade id and orders by attemptDate, with the boolean passed to addOrderBy as
    // given.
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    q.addWhere("gradeId", gradeId);
    q.addOrderBy("attemptDate", true);

    return getDAOSupport().loadList(q);
  }

  /**
   * Get the last (latest) attempt based on the gradeId
   * @param gradeId
   * @return AttemptDetail
   */
  public AttemptDetail getLastAttemptByGradeId(Id gradeId)
  {
    // Inner-joins the grade on its lastAttemptId equal to the attempt id and restricts to the
    // given grade. A grade with no matching last attempt gives KeyNotFoundException, which is
    // returned as null.
    SimpleJoinQuery query = new SimpleJoinQuery(getDAOSupport().getMap(), "a");
    query.setSingleObject(true);
    SimpleJoinQuery.Join j = query.addJoin(SimpleJoinQuery.JoinType.Inner, GradeDetailDAO.get().getMap(), "g", "lastAttemptId", "id", false);
    Criteria joinCriteria = j.getCriteria();
    joinCriteria.add(joinCriteria.createBuilder("g").equal("id", gradeId));

    try {
      return getDAOSupport().load(query);
    } catch (KeyNotFoundException e) {
      return null;
    }
  }

  /**
   * Oracle form: the inner query orders by attempt date newest first and rownum = 1 keeps that
   * first row.
   */
  private static final String QUERY_LAST_ATTEMPT_ORACLE = "select pk1 from (select a.pk1 from attempt a join gradebook_grade g on g.pk1 = a.gradebook_grade_pk1 where g.course_users_pk1=? and g.gradebook_main_pk1=? order by a.attempt_date desc) where rownum = 1";
  /**
   * SQL Server form of the same lookup, using top 1. Both bind course membership as parameter 1
   * and item as parameter 2.
   */
  private static final String QUERY_LAST_ATTEMPT_SQLSERVER = "select top 1 a.pk1 from attempt a join gradebook_grade g on g.pk1 = a.gradebook_grade_pk1 where g.course_users_pk1=? and g.gradebook_main_pk1=? order by a.attempt_date desc";
  public Id getLastAttemptId(Id itemId, Id courseMembershipId)
  {
    // JdbcQueryHelper receives the SQL Server text first and the Oracle text second.
    JdbcQueryHelper query = new JdbcQueryHelper(QUERY_LAST_ATTEMPT_SQLSERVER, QUERY_LAST_ATTEMPT_ORACLE);

    query.setId(1, courseMembershipId);
    query.setId(2, itemId);

    return query.getFirstId(AttemptDetail.DATA_TYPE);
  }

  public List<Id> getExemptedAttemptIds(Id gradeId)
  {
    // Only rows whose exempt_ind is exactly 'Y' are returned, for one grade.
    JdbcQueryHelper query = new JdbcQueryHelper("select pk1 from attempt where exempt_ind = 'Y' and gradebook_grade_pk1 = ?");
    query.setId(1, gradeId);

    List<Id> attemptIds = new ArrayList<Id>();
    try {
      query.executeQuery();

      while (query.next()) {
        // The ids are built with FullAttempt.DATA_TYPE.
        attemptIds.add(query.getId(1, FullAttempt.DATA_TYPE));
      }

      return attemptIds;
    }
    finally {
      query.close();
    }
  }

  public List<AttemptDetail> loadByIds(Id[] attemptIds) throws PersistenceRuntimeException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "a");
    Criteria criteria = query.getCriteria();
    CriterionBuilder builder = criteria.createBuilder("a");
    // The id array is spread into a single IN criterion on the attempt id.
    criteria.add(builder.in("id", (Object[])attemptIds));
    return getDAOSupport().loadList(query);
  }

  /**
   * Load Attempt based out of Grade and GroupAttempt Ids
   * @param gradeId
   * @param groupAttemptId
   * @return
   * @throws PersistenceRuntimeException
   * @throws KeyNotFoundException 
   */
  public AttemptDetail getAttemptByGradeAndGroup(Id gradeId, Id groupAttemptId) throws KeyNotFoundException, PersistenceRuntimeException
  {
    // Both conditions must match. load declares KeyNotFoundException for the case where no row
    // matches.
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    q.addWhere("gradeId", gradeId);
    q.addWhere("groupAttemptId", groupAttemptId);

    return getDAOSupport().load(q);
  }

  /**
   * Delete an attempt.
   * {@inheritDoc}
   * 
   * @see blackboard.persist.dao.impl.SimpleDAO#deleteById(blackboard.persist.Id)
   */
  @Override
  public void deleteById(Id id) throws PersistenceRuntimeException
  {
    // Cached statistics are dropped first, then the map's delete procedure is run with the id.
    CachedItemStatDAO.get().deleteByAttemptId(id);

    DeleteProcedureQuery query = new DeleteProcedureQuery(getDAOSupport().getMap());
    query.addParameter("id", id);
    getDAOSupport().execute(query);
  }

  public void deleteById(final Id id, boolean logDelete) throws PersistenceRuntimeException
  {
    // true takes the default delete path. false calls attempt_rm directly with 'N' as its
    // log_delete argument.
    if (logDelete) {
      deleteById(id);
    }
    else {
      CachedItemStatDAO.get().deleteByAttemptId(id);

      StoredProcedureQuery query = new StoredProcedureQuery("attempt_rm", new String[] { "p1", "log_delete" }) {
        @Override
        protected void marshallParams(CallableStatement stmt) throws SQLException
        {
          Bb5Util.setId(stmt, 1, id);
          DbUtil.setChar(stmt, 2, 'N');
        }
      };

      getDAOSupport().execute(query);
    }
  }

  /**
   * Delete attempts associated with a groupAttemptId through the attempt_rm
   * stored procedure.
   * 
   * @param groupAttemptId
   *          group attempt id for which the attempts are to be deleted.
   * @param logDelete
   *          log the deletion if true.
   * @throws PersistenceRuntimeException
   */
  public void deleteByGroupAttemptId(final Id groupAttemptId, final boolean logDelete) throws PersistenceRuntimeException
  {
    // Removes every attempt of the group attempt in one procedure call. logDelete is passed as 'Y'
    // or 'N'.
    StoredProcedureQuery query = new StoredProcedureQuery("attempt_rm", new String[] { "group_attempt_pk1", "log_delete" }) {
      @Override
      protected void marshallParams(CallableStatement stmt) throws SQLException
      {
        Bb5Util.setId(stmt, 1, groupAttemptId);
        DbUtil.setChar(stmt, 2, logDelete ? 'Y' : 'N');
      }
    };

    getDAOSupport().execute(query);
  }

  /**
   * Get the ids of all 'non-student' attempts for a column.
   */
  public List<Id> getNonStudentAttemptIds(Id id) throws IllegalArgumentException
  {
    // The id's data type picks the column kind: gradable item, QTI ASI object or course content.
    // Exactly one of the three flags is true for a supported id.
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("gradebook2/gradebook/gradebook.nonStudentAttemptsForColumn");

    boolean usingItemPk1 = GradableItem.DATA_TYPE.equals(id.getDataType());
    boolean usingQtiAsiDataPk1 = "blackboard.data.qti.asi.AsiObject".equals(id.getDataType().toString());
    boolean usingCourseContentsPk1 = Content.DATA_TYPE.equals(id.getDataType());

    query.setVariable("usingItemPk1", usingItemPk1);
    query.setVariable("usingQtiAsiDataPk1", usingQtiAsiDataPk1);
    query.setVariable("usingCourseContentsPk1", usingCourseContentsPk1);

    if(!usingItemPk1 && !usingQtiAsiDataPk1 && !usingCourseContentsPk1)
    {
      // Any other data type is rejected after the variables are set and before the query runs.
      throw new IllegalArgumentException("not supported types for erasing by attempt: " + id.getDataType());
    }

    query.setValue("column_id", id);
    query.setRowHandler(new RowHandler() {
      @Override
      public Object processRow(SelectQuery inquery, ResultSet rst) throws SQLException, PersistenceException
      {
        // The first column of each row is read as an int and wrapped as an Attempt id.
        return Id.toId(Attempt.DATA_TYPE, rst.getInt(1));
      }
    });

    getDAOSupport().execute(query);

    return query.getResults();
  }

  /**
   * Get type column for an attempt selection type
   */
  private String getAttemptTypeColumn(AttemptSelectionOption type)
  {
    // Built lazily on first use. The synchronized initializer checks again so only one map is
    // published, and the field is volatile so other threads see the finished map.
    if (attemptTypeMap == null) {
      initializeAttemptTypeMap();
    }
    return attemptTypeMap.get(type);
  }
  
  /**
   * Initialized attemptTypeMap if its not already
   */
  private static synchronized void initializeAttemptTypeMap()
  {
    if(attemptTypeMap == null){
      HashMap<AttemptSelectionOption, String> map = new HashMap<AttemptSelectionOption, String>();
      // Each selection option maps to a column of the query result. ALLATTEMPTS and BYDATE both
      // read pk1 because their queries return one row per attempt.
      map.put(AttemptManager.AttemptSelectionOption.LASTATTEMPT, "last_attempt_pk1");
      map.put(AttemptManager.AttemptSelectionOption.FIRSTATTEMPT, "first_attempt_pk1");
      map.put(AttemptManager.AttemptSelectionOption.HIGHESTATTEMPT, "highest_attempt_pk1");
      map.put(AttemptManager.AttemptSelectionOption.LOWESTATTEMPT, "lowest_attempt_pk1");
      map.put(AttemptManager.AttemptSelectionOption.ALLATTEMPTS, "pk1");
      map.put(AttemptManager.AttemptSelectionOption.BYDATE, "pk1");
      attemptTypeMap = map;
    }
  }

  private String getAttemptQuery(AttemptSelectionOption type) 
  {
    // ALLATTEMPTS and BYDATE each have their own named query. Every other option uses the
    // per-grade query, whose rows carry the first, last, highest and lowest attempt columns.
    if (AttemptSelectionOption.ALLATTEMPTS == type) {
      return "gradebook2/gradebook/gradebook.get_item_attempt_ids";

    }
    else if (AttemptSelectionOption.BYDATE == type) {
      return "gradebook2/gradebook/gradebook.get_item_attempt_ids_between_dates";
    }
    else {
      return "gradebook2/gradebook/gradebook.get_grade_attempt_ids";
    }
  }

  private static volatile HashMap<AttemptSelectionOption, String> attemptTypeMap;

  /**
   * Get the attempts of a gradable item, grouped by grade id.
   */
  public Map<Id, List<AttemptDetail>> getAttemptsByGradeForItem(Id gradableItemId)
  {
    // Uses the grade-only map, so notes and feedback are not loaded. The attempts are joined to
    // their grades and filtered by item, then grouped by grade id in row order.
    DAOSupport<AttemptDetail> daoSupport = getOnlyGradeDAOSupport();
    SimpleJoinQuery q = new SimpleJoinQuery(daoSupport.getMap(), "a");
    q.addJoin(SimpleJoinQuery.JoinType.Inner, GradeDetailDAO.get().getMap(), "g", "id", "gradeId", false);
    Criteria c = q.getCriteria();
    c.add(c.createBuilder("g").equal("gradableItemId", gradableItemId));
    q.setSingleObject(true);

    Map<Id, List<AttemptDetail>> results = new HashMap<Id, List<AttemptDetail>>();
    for (AttemptDetail ad : daoSupport.loadList(q)) {
      Id gradeId = ad.getGradeId();
      List<AttemptDetail> attempts;
      // The list for a grade is created the first time that grade id appears; later attempts are
      // appended to it.
      if (results.containsKey(gradeId)) {
        attempts = results.get(gradeId);
      }
      else {
        attempts = new ArrayList<AttemptDetail>();
        results.put(gradeId, attempts);
      }
      attempts.add(ad);
    }

    return results;
  }
 
  /**
   * Get Attempts based on AttemptSelection option (first attempt/last attempt
   * etc.)
   *
   * @param itemId
   * @param type
   * @param startDate
   * @param endDate
   * @return List<Id>
   * @throws PersistenceRuntimeException
   */
  public List<Id> getAttemptIds(Id itemId, AttemptSelectionOption type, Calendar startDate, Calendar endDate)
  {
    // Runs the query chosen for the option. Dates are bound only when given and are converted from
    // Calendar to Timestamp; a PersistenceException is rethrown unchecked.
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(getAttemptQuery(type));
    query.setResultHandler(new AttemptIdResultHandler(type));
    query.setValue("item_id", itemId);

    if (null != startDate) {
      query.setValue("start_date", new Timestamp(startDate.getTime().getTime()));
    }

    if (null != endDate) {
      query.setValue("end_date", new Timestamp(endDate.getTime().getTime()));
    }

    try {
      query.run();
    }
    catch (PersistenceException e) {
      throw new PersistenceRuntimeException(e);
    }

    List<Id> results = query.getResults();
    return results;
  }

  /**
   * ResultHandler that collects attempt ids from the column of the selection type.
   */
  class AttemptIdResultHandler implements ResultHandler
  {
    /**
     * Holds the result column name for the option, as looked up in attemptTypeMap.
     */
    String type = null;

    public AttemptIdResultHandler(AttemptSelectionOption type)
    {
      this.type = getAttemptTypeColumn(type);
    }

    /**
     * {@inheritDoc}
     * 
     * @see blackboard.persist.impl.ResultHandler#processResults(blackboard.persist.impl.SelectQuery,
     *      java.sql.ResultSet)
     */
    @Override
    public List<Object> processResults(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException
    {
      List<Object> lst = new ArrayList<Object>();

      while (rst.next()) {
        // Rows whose column is SQL NULL are skipped. For example, a grade with no highest attempt
        // adds no id under HIGHESTATTEMPT.
        int attemptId = rst.getInt(type);
        if (!rst.wasNull()) {
          lst.add(Id.generateId(AttemptDetail.DATA_TYPE, attemptId));
        }
      }

      return lst;
    }
  }

  public Collection<AttemptDetail> loadAttemptsByGroupAttempt(Id groupAttemptId) {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    // Loads every attempt with this group attempt id, with the full map.
    q.addWhere("groupAttemptId", groupAttemptId);
    return getDAOSupport().loadList(q);
  }

  public List<Id> getAttemptsByGroupAndStatus(Id groupAttemptId, AttemptStatus status) {
    List<Id> attempts = new ArrayList<Id>();
    JdbcQueryHelper query = new JdbcQueryHelper(
        "select pk1 from attempt " +
        "where group_attempt_pk1 = ? and status = ? ");
    query.setId(1, groupAttemptId);
    // The status is bound as its string database value.
    query.setString(2, status.getDbValue());

    try {
      query.executeQuery();
      while (query.next()) {
        attempts.add(query.getId(1, AttemptDetail.DATA_TYPE));
      }
    } finally {
      query.close();
    }

    return attempts;
  }

  /**
   * Gets AttemptInfo for a given GradeableItem. If status is not null, attempts with only
   * that status are returned.
   */
  public List<AttemptInfo> getAttemptInfos(Id gradableItemId, AttemptStatus status)
  {
    // The status filter is added only when a status is given. Its value is then bound as parameter
    // 2 in integer form.
    String queryStr = "select a.pk1, g.course_users_pk1, a.status, a.date_added, a.attempt_date, a.score " +
    "from attempt a        join gradebook_grade g ON a.gradebook_grade_pk1 = g.pk1        where gradebook_main_pk1 = ? ";

    if (null != status) {
      queryStr += "and a.status=?";
    }

    JdbcQueryHelper query = new JdbcQueryHelper(queryStr);
    query.setId(1, gradableItemId);

    if (null != status) {
      query.setInt(2, status.getDbIntValue());
    }

    try {
      List<AttemptInfo> result = new ArrayList<AttemptInfo>();
      // Each row becomes one AttemptInfo. The status text is turned back into an AttemptStatus and
      // the score is read as a float.
      while (query.next()) {
        result.add(new AttemptInfo(query.getId(1, AttemptDetail.DATA_TYPE), query.getId(2, CourseMembership.DATA_TYPE), AttemptStatus
            .fromDbValue(query.getString(3)), query.getCalendar(4), query.getCalendar(5), query.getFloat(6)));
      }
      return result;
    } finally {
      query.close();
    }
  }

  /**
   * A method to check if the passed in maxAttemptsAllowed has been reached for a courseUser.
   * 
   * NOTE: 
   * If maxAttemptsAllowed is 0 then no max attempts is enforced, so we return false from this method.
   * Otherwise we return true if the number of non-exempt attempts has reached maxAttemptsAllowed.
   * 
   * @param gradableItemId
   * @param courseUserId
   * @param maxAttemptsAllowed
   * @return
   */
  public boolean maxAttemptReached(Id gradableItemId, Id courseUserId, int maxAttemptsAllowed) 
  {
    // If no max attempts enforced then return false
    if (maxAttemptsAllowed == 0) {
      // 0 means no limit. Otherwise the count of non-exempt attempts is compared; for example, a
      // limit of 3 with 3 non-exempt attempts returns true.
      return false;
    }
    
    return getNumberOfAttemptsbyUser(gradableItemId, courseUserId, true) >= maxAttemptsAllowed;
  }
  
  /**
   * This method will get the number of attempts for this user on a gradableItemId
   * @param gradableItemId
   * @param courseUserId
   * @param ignoreIgnored
   * @return
   */
  public int getNumberOfAttemptsbyUser(Id gradableItemId, Id courseUserId, boolean ignoreIgnored) {
    // When ignoreIgnored is true, attempts with exempt_ind 'Y' are left out of the count.
    JdbcQueryHelper query = new JdbcQueryHelper(
        "select count(1) from attempt a ,gradebook_grade g where a.gradebook_grade_pk1 = g.pk1 " +
        " and g.gradebook_main_pk1 = ? and g.course_users_pk1 = ? "+ (ignoreIgnored ? "and a.exempt_ind <> 'Y'"   : ""));
    query.setId(1, gradableItemId);
    query.setId(2, courseUserId);
    
    return query.getFirstInt(0); 
  }

  /**
   * Get the id and attempt date of the attempts of a grade with status 6 or 7,
   * latest attempt date first.
   */
  public List<AttemptViewHelper> getAttemptViews(Id gradeId)
  {
    // Returns only rows with status '6' or '7', newest attempt date first.
    String querySql = "SELECT pk1,attempt_date FROM attempt " +
    "WHERE gradebook_grade_pk1=? and status IN ('6','7') order by attempt_date DESC";

    JdbcQueryHelper query = new JdbcQueryHelper(querySql);
    query.setId(1, gradeId);

    List<AttemptViewHelper> attempts = new ArrayList<AttemptViewHelper>();
    try {
      query.executeQuery();
      while (query.next()) {
        AttemptViewHelper attemptView = new AttemptViewHelper(query.getId(1, AttemptDetail.DATA_TYPE), query.getCalendar(2));
        attempts.add(attemptView);
      }
      return attempts;
    } finally {
      query.close();
    }
  }

  /**
   * Load the non-group attempts on an item for the members of a group.
   */
  public Collection<AttemptDetail> loadNonGroupAttemptsForGroup(Id itemId, Id groupId)
  {
    // The named query loads rows through the grade-only map, so notes and feedback are not read.
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("gradebook2/gradebook/gradebook.load_non_group_attempts_for_group");
    query.setValue("item_id", itemId);
    query.setValue("group_id", groupId);
    query.addMap(getOnlyGradeDAOSupport().getMap());

    try {
      query.run();
    }
    catch (PersistenceException e) {
      throw new PersistenceRuntimeException(e);
    }

    return new QueryLoader<AttemptDetail>().getResults(query);
  }


  /**
   * Attempt viewhelper class. This is used as return type for 
   * getAttemptViews API.
   */
  public static class AttemptViewHelper
  {
    /**
     * Plain holder for an attempt id and its attempt date; both can be reset through setters.
     */
    Id id;
    Calendar attemptDate;

    /**
     * Constructor
     * @param id
     * @param attemptDate
     */
    public AttemptViewHelper(Id id, Calendar attemptDate) {
      this.id = id;
      this.attemptDate = attemptDate;
    }

    /**
     * @return Returns the attemptDate.
     */
    public Calendar getAttemptDate() {
      return attemptDate;
    }

    /**
     * @param attemptDate The attemptDate to set.
     */
    public void setAttemptDate(Calendar attemptDate) {
      this.attemptDate = attemptDate;
    }

    /**
     * @return Returns the id.
     */
    public Id getId() {
      return id;
    }

    /**
     * @param id The id to set.
     */
    public void setId(Id id) {
      this.id = id;
    }

  }

  /**
   * This method will return a list of attempts (AttemptDTO) which the passed
   * attemptStatus example Attempt.COMPLETED, item pk of the test, user pk. Only
   * one attempt is returned per group attempt.
   *
   * @param status
   * @param itemId
   * @param userId
   * @param courseId
   */
  public List<AttemptDTO> getAttemptsByStatusItemIdAndUserId(AttemptStatus status, Id itemId, Id userId, Id courseId)
  {
    // status is matched with LIKE against the status cast to one character, so null status binds
    // "%" and matches every status. Rows are ordered by date_added, so the earliest added attempt
    // of each group attempt is the one kept below.
    String sql = "select g.course_users_pk1, a.pk1, a.group_attempt_pk1, ccg.groups_pk1, ccg.group_name " + " from attempt a " +
    " join gradebook_grade g on g.pk1 = a.gradebook_grade_pk1 " + " join gradebook_main i on i.pk1 = g.gradebook_main_pk1 " +
    " left outer join group_attempt ga on ga.pk1 = a.group_attempt_pk1 " + " left outer join course_content_group ccg on ccg.pk1 = ga.course_content_group_pk1 " +
    " where cast(a.status as varchar(1)) like ? and i.pk1 = ? and i.crsmain_pk1 = ? ";

    // When given, userId is compared with g.course_users_pk1 and bound as parameter 4.
    if (null != userId) {
      sql += " and g.course_users_pk1 = ?";
    }
    sql += " order by a.date_added";

    JdbcQueryHelper query = new JdbcQueryHelper(sql);
    query.setString(1, null == status ? "%" : status.getDbValue());
    query.setId(2, itemId);
    query.setId(3, courseId);
    if (null != userId) {
      query.setId(4, userId);
    }

    List<AttemptDTO> attempts = new ArrayList<AttemptDTO>();
    try {
      query.executeQuery();
      List<Id> groupAttemptIdList = new ArrayList<Id>();
      while (query.next()) {

        AttemptDTO attemptDTO = new AttemptDTO(query.getId(1, CourseMembership.DATA_TYPE), query.getId(2, AttemptDetail.DATA_TYPE));

        Id groupAttemptId = query.getId(3, GroupAttempt.DATA_TYPE);

        // Keeps one attempt per group attempt. For example, two rows with group attempt G keep
        // only the first, which gets G's group id and name; rows without a group attempt are
        // always kept.
        if (null != groupAttemptId) {
          // Ignore this attempt if it belongs to a group and its
          // groupAttemptId exists in the groupAttemptIdList.
          // This is to make sure that we are not
          // picking up more than 1 attempt for the same group attempt.

          if (!groupAttemptIdList.contains(groupAttemptId)) {
            attemptDTO.setGroupAttemptId(groupAttemptId);
            attemptDTO.setGroupId(query.getId(4, Group.DATA_TYPE));
            attemptDTO.setGroupName(query.getString(5));
            attempts.add(attemptDTO);
            groupAttemptIdList.add(groupAttemptId);
          }
        } else {
          attempts.add(attemptDTO);
        }
      }
      return attempts;
    } finally {
      query.close();
    }
  }

  /**
   * Check if the exempt_ind of AttemptDetail for given attemptId is true or false
   * @param attemptId
   * @return boolean
   */
  public boolean isExempt(Id attemptId)
  {
    // A missing row returns false instead of failing.
    JdbcQueryHelper query = new JdbcQueryHelper("select exempt_ind from attempt where pk1 = ? ");
    query.setId(1, attemptId);

    try {
      query.executeQuery();
      if (!query.next()) {
        return false;
      }
      return query.getYesNo(1); 
    } finally {
      query.close();
    }
  }

  public int lockGrade(Id attemptId)
  {
    // Writes the score back unchanged, so the row is updated without changing its data, and an
    // UPDATE holds its row lock until the surrounding transaction ends. The returned count is 0
    // when no row with that id has status 6 or above.
    JdbcQueryHelper query = new JdbcQueryHelper("update attempt set score = score where pk1 = ? and status >= 6");
    query.setId(1, attemptId);
    return query.executeUpdate();
  }

  public boolean adjustAttemptGrade(Id attemptId, float delta)
  {
    // Adds delta only for status 7, 8 or 9. In SQL both right-hand sides read the score as it was
    // before the update; for example, score 8 with delta 1.5 sets score and grade to 9.5.
    // updateGrade runs even when no row matched.
    JdbcQueryHelper query = new JdbcQueryHelper("update attempt set score = score + ?, grade = score + ? where pk1 = ? and status in ( 7, 8, 9 )");
    query.setDouble(1, delta);
    query.setDouble(2, delta);
    query.setId(3, attemptId);

    int numAffected = query.executeUpdate();
    updateGrade(attemptId);

    return numAffected > 0;
  }

  public boolean setAttemptGrade(Id attemptId, double grade)
  {
    // Sets status 7 and stores the grade text as Double.toString(grade); for example, 7 is stored
    // as "7.0".
    JdbcQueryHelper update = new JdbcQueryHelper("update attempt set score = ?, grade = ?, status = 7" +
    " where pk1 = ?");
    update.setDouble(1, grade);
    update.setString(2, Double.toString(grade));
    update.setId(3, attemptId);

    // updateGrade runs only when a row was changed, and the boolean reports that.
    if (update.executeUpdate() > 0) {
      updateGrade(attemptId);
      return true;
    }

    return false;
  }

  public boolean setAttemptToNeedsGrading(Id attemptId)
  {
    // The status <> 6 guard makes a repeat call update nothing and return false without running
    // updateGrade again.
    JdbcQueryHelper update = new JdbcQueryHelper("update attempt set status = 6" +
    ", score = 0, grade = null where pk1 = ? and status <> 6");
    update.setId(1, attemptId);
    if (update.executeUpdate() > 0) {
      updateGrade(attemptId);
      return true;
    }

    return false;
  }

  /**
   * Marks an attempt as ignored (i.e. exempt).
   * 
   * @param attemptId
   */
  public void setAttemptIgnored(Id courseId, Id attemptId, boolean isIgnored)
  {
    // The subquery limits the update to an attempt whose item belongs to the given course. For any
    // other attempt nothing is changed, yet updateGrade still runs.
    JdbcQueryHelper update = new JdbcQueryHelper(
        "update attempt set exempt_ind = ? where pk1 in ( select a.pk1 from attempt a " +
        "join gradebook_grade g on g.pk1 = a.gradebook_grade_pk1 " +
        "join gradebook_main gm on gm.pk1 = g.gradebook_main_pk1 where gm.crsmain_pk1=? and a.pk1=?)");

    // isIgnored is stored as the exempt flag.
    update.setYesNo(1, isIgnored);
    update.setId(2, courseId);
    update.setId(3, attemptId);
    update.executeUpdate();

    updateGrade(attemptId);
  }

}
