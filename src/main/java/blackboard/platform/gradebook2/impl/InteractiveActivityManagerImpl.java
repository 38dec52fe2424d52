/*
 * Tracks student interactive activity against gradable items and keeps attempt statuses and
 * needs-grading notifications in step with per-activity counts. Posting runs a stored procedure
 * for each activity and, when it reports a transition to needs grading, loads the grade's last
 * attempt and raises a notification through ScoreProviderHelper. The reset methods first capture
 * activity recorded after a viewing time, then zero the counts and remove the notification, then
 * replay the captured activity through the same posting path. Evaluation takes a snapshot of
 * attempt and group-attempt statuses for an item, runs a status-changing callback, takes a second
 * snapshot, and turns each changed status into a notify or remove action. Count column definitions
 * are read, saved and copied through DAOs and direct SQL.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.gradebook2.ActivityCountColumnDef;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.AttemptStatus;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.gradebook2.InteractiveActivityManager;
import blackboard.platform.gradebook2.ScoreProviderHelper;
import blackboard.platform.security.impl.SimpleProcedureQuery;
import blackboard.util.StringUtil;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields of its own; per-call state lives in the inner query, snapshot and result
 * classes.
 */
public class InteractiveActivityManagerImpl implements InteractiveActivityManager
{
  /**
   * Reads the membership from the current request context and returns without effect unless there
   * is one whose role is STUDENT, so activity from other roles is dropped at this entry point.
   */
  public void postUserActivity(Id courseId, String linkRefId, String activityType)
  {
    Context ctxt = ContextManagerFactory.getInstance().getContext();
    CourseMembership courseUser = ctxt.getCourseMembership();
    if (null == courseUser || courseUser.getRole() != CourseMembership.Role.STUDENT)
      return;
    postUserActivity(courseId, linkRefId, activityType, courseUser);
  }

  /**
   * Shared by the public entry and the replay in postActivityInfo; the replay path reaches here
   * without the role check. A notification is raised only when the stored procedure reports the
   * transition, and any persistence failure other than the ignored message is rethrown unchecked.
   */
  private void postUserActivity(Id courseId, String linkRefId, String activityType, CourseMembership courseUser)
  {
    try
    {
      PostUserActivityQuery qry = new PostUserActivityQuery(courseId, linkRefId, courseUser.getId(), activityType);
      qry.run();
      if (qry.getTransitionToNeedsGrading())
        handleNotification(courseId, linkRefId, courseUser);
    }
    catch (PersistenceException e)
    {
      // Exceptions saying "gradebook_main not found" are ignored.
      String eMessage = e.getMessage();
      if (!eMessage.contains("gradebook_main not found"))
      {
        throw new PersistenceRuntimeException(e);
      }
    }
  }

  /**
   * Resolves the outcome definition from the course id and link reference id before looking up the
   * grade.
   */
  private void handleNotification(Id courseId, String linkRefId, CourseMembership courseUser) throws PersistenceException
  {
     OutcomeDefinition outcomeDefinition = OutcomeDefinitionDbLoader.Default.getInstance().loadByCourseIdAndLinkRefId(
        courseId, linkRefId);
     handleNotification(outcomeDefinition, courseUser);
  }

  /**
   * Does nothing when there is no grade for this definition and membership, or when the grade has
   * no valid last attempt id; otherwise the last attempt is the one notified about.
   */
  private void handleNotification(OutcomeDefinition outcomeDefinition, CourseMembership courseUser)
    throws PersistenceException
  {
     GradeDetail grade = GradeDetailDAO.get().getGradeDetail(outcomeDefinition.getId(),
        courseUser.getId());
     if (null != grade && Id.isValid(grade.getLastAttemptId()))
     {
       AttemptDetail attempt = AttemptDAO.get().loadById(grade.getLastAttemptId());
       handleNotification(outcomeDefinition, courseUser, attempt);
     }
  }

  /**
   * Common final step for the post path and for evaluation results that move an attempt into needs
   * grading.
   */
  private void handleNotification(OutcomeDefinition outcomeDefinition,
    CourseMembership courseUser, AttemptDetail attempt)
  {
    ScoreProviderHelper.getInstance().handleNeedsGradingNotification(
      outcomeDefinition, attempt, courseUser);
  }

  /**
   * Returns without effect for an id that is not a valid primary key. The order matters: activity
   * is read before the counts are zeroed, because the update sets date_modified to now, and
   * reading afterwards would match every row against lastViewedTime. For example, with
   * lastViewedTime 10:00, a count row modified at 10:05 is captured, zeroed, and then replayed,
   * which can raise the notification again.
   */
  public void resetActivityCounts(Id attemptId, Calendar lastViewedTime)
  {
    try
    {
      if (!Id.isValidPkId(attemptId))
        return;
      List<ActivityInfo> activityInfos = getActivityInfoSince(attemptId, null, lastViewedTime);

      JdbcQueryHelper query = new JdbcQueryHelper(
        "update interactive_count set count = 0, date_modified = ? where attempt_pk1 = ?");
      query.setCalendar(1, Calendar.getInstance());
      query.setId(2, attemptId);
      query.executeUpdate();
      AttemptDetail attempt = AttemptDAO.get().loadById(attemptId);
      // Passes false for deleteAllIfGroup, unlike the evaluation path, which passes true.
      removeNotification(attempt, false);
      postActivityInfo(activityInfos);
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  /**
   * Group form of resetActivityCounts with the same capture, zero and replay order. The
   * notification is removed only for the first attempt loaded for the group attempt; when none are
   * loaded, no removal happens, but the replay still runs.
   */
  public void resetGroupActivityCounts(Id groupAttemptId, Calendar lastViewedTime)
  {
    if (!Id.isValidPkId(groupAttemptId))
      return;
    List<ActivityInfo> activityInfos = getActivityInfoSince(null, groupAttemptId, lastViewedTime);
    JdbcQueryHelper query = new JdbcQueryHelper(
      "update interactive_count set count = 0, date_modified = ? where group_attempt_pk1 = ?");
    query.setCalendar(1, Calendar.getInstance());
    query.setId(2, groupAttemptId);
    query.executeUpdate();
    List<AttemptDetail> attempts = (List<AttemptDetail>) AttemptDAO.get().loadAttemptsByGroupAttempt(groupAttemptId);
    if (null != attempts && attempts.size() > 0)
      removeNotification(attempts.get(0), false);
    postActivityInfo(activityInfos);
  }

  /**
   * A non-null attemptId selects the single-attempt query; otherwise groupAttemptId is used. A
   * null since returns an empty list without querying. The group query groups by course, link and
   * activity type and takes the minimum membership id, so a group whose attempts belong to
   * memberships 101 and 205 yields one row per activity type, attributed to 101.
   */
  private List<ActivityInfo> getActivityInfoSince(Id attemptId, Id groupAttemptId, Calendar since)
  {
    List<ActivityInfo> activityInfos = new ArrayList<ActivityInfo>();

    if (null == since)
      return activityInfos;

    // Only count rows with a non-null date_modified strictly later than since are taken.
    String attSql = "select gm.crsmain_pk1, gm.linkrefid, gg.course_users_pk1, iccd.activity_type from "
      + "attempt a join interactive_count ic on ic.attempt_pk1 = a.pk1 join interactive_count_col_def iccd "
      + "on ic.col_def_pk1 = iccd.pk1 join gradebook_main gm on iccd.gradebook_main_pk1 = gm.pk1 "
      + "join gradebook_grade gg on a.gradebook_grade_pk1 = gg.pk1 where "
      + "a.pk1=? and ic.date_modified is not null and ic.date_modified > ?";
    String grpAttSql = "select gm.crsmain_pk1, gm.linkrefid, min(gg.course_users_pk1), iccd.activity_type from "
      + "group_attempt ga join attempt a on a.group_attempt_pk1 = ga.pk1 and ga.pk1=? "
      + "join interactive_count ic on ic.group_attempt_pk1 = ga.pk1 and ic.date_modified is not null "
      + "join interactive_count_col_def iccd on ic.col_def_pk1 = iccd.pk1 and ic.date_modified > ? "
      + "join gradebook_main gm on iccd.gradebook_main_pk1 = gm.pk1 "
      + "join gradebook_grade gg on a.gradebook_grade_pk1 = gg.pk1 "
      + "group by gm.crsmain_pk1, gm.linkrefid, iccd.activity_type";

    // Both query texts bind the id at position 1 and the time at position 2, so one set of
    // bindings serves either form.
    JdbcQueryHelper query = new JdbcQueryHelper(null != attemptId ? attSql : grpAttSql);
    query.setId(1, null != attemptId ? attemptId : groupAttemptId);
    query.setCalendar(2, since);
    try
    {
      query.executeQuery();
      while (query.next())
      {
        Id courseId = query.getId(1, Course.DATA_TYPE);
        String linkId = query.getString(2);
        Id courseUserId = query.getId(3, CourseMembership.DATA_TYPE);
        String activityType = query.getString(4);
        activityInfos.add(new ActivityInfo(courseId, courseUserId, linkId, activityType));
      }
    }
    finally
    {
      // Closes in finally so the statement is released even if reading a row fails.
      query.close();
    }

    return activityInfos;
  }

  /**
   * Loads each membership by id and posts through the private overload. The first load failure
   * throws unchecked and stops the remaining replays.
   */
  private void postActivityInfo(List<ActivityInfo> activityInfos)
  {
    if (null == activityInfos || activityInfos.size() == 0)
      return;
    for (ActivityInfo info : activityInfos)
    {
      try
      {
        CourseMembership courseUser = CourseMembershipDbLoader.Default.getInstance().loadById(info.getCourseUserId());
        postUserActivity(info.getCourseId(), info.getLinkId(), info.getActivityType(), courseUser);
      }
      catch (PersistenceException e)
      {
        throw new PersistenceRuntimeException(e);
      }
    }
  }

  /**
   * The flag is true only from updateNotification's in-progress branch; both reset methods pass
   * false.
   */
  private void removeNotification(AttemptDetail attempt, boolean deleteAllIfGroup)
  {
    ScoreProviderHelper.getInstance().removeNotification(attempt, deleteAllIfGroup);
  }

  /**
   * The returned count covers only the four status updates on attempts and group attempts; the
   * interactive_count and gradebook_grade updates are not counted.
   */
  public int resetAllStateAndActivityCounts(Id itemId)
  {
    CallbackReturnValue result = evaluateActivityCountForReset(itemId);
    return result._rowsAffected;
  }

  /**
   * Zeroes the counts before changing statuses, because the count update selects attempts and
   * group attempts by status 6 or 9, and after the status updates those rows would no longer
   * match. Statuses then move from 6 to 3 and from 9 to 8, for attempts and group attempts of this
   * item.
   */
  private List<EvaluateActivityCountsResult> getEvaluateActivityCountsResultForReset(Id itemId,
      final CallbackReturnValue returnValue)
  {
    UpdateActivityCountQueryCallback callback = new UpdateActivityCountQueryCallback()
    {
      public void runQueries()
      {
        // Limits attempts to those whose grade belongs to the item; each query that appends it
        // binds the item id for its placeholder.
        String gradebookGradeSubQuery = " and gradebook_grade_pk1 in (select pk1 from gradebook_grade where gradebook_main_pk1=?)";
        // Binds the timestamp at 1, the item for the attempt subquery at 2, and the item for the
        // group-attempt clause at 3.
        JdbcQueryHelper query = new JdbcQueryHelper(new StringBuilder(
            "update interactive_count set count = 0, date_modified = ? where attempt_pk1 in (select pk1 from attempt where status in ( 6, 9 ) ").append(
            gradebookGradeSubQuery).append(") ").append(
            "  or group_attempt_pk1 in (select pk1 from group_attempt where status in ( 6, 9 ) and gradebook_main_pk1=? )")
            .toString());
        query.setCalendar(1, Calendar.getInstance());
        query.setId(2, itemId);
        query.setId(3, itemId);
        query.executeUpdate();

        JdbcQueryHelper jqh = new JdbcQueryHelper("update attempt set status=3 where status=6 "
            + gradebookGradeSubQuery);
        jqh.setId(1, itemId);
        int rows = jqh.executeUpdate();

        JdbcQueryHelper jqh2 = new JdbcQueryHelper("update attempt set status=8 where status=9 "
            + gradebookGradeSubQuery);
        jqh2.setId(1, itemId);
        int rows2 = jqh2.executeUpdate();

        JdbcQueryHelper jqh3 = new JdbcQueryHelper(
            "update group_attempt set status=3 where status=6 and gradebook_main_pk1 = ?");
        jqh3.setId(1, itemId);
        int rows3 = jqh3.executeUpdate();

        JdbcQueryHelper jqh4 = new JdbcQueryHelper(
            "update group_attempt set status=8 where status=9 and gradebook_main_pk1 = ?");
        jqh4.setId(1, itemId);
        int rows4 = jqh4.executeUpdate();

        // Rewrites each of the item's grade rows with its own status value; its row count is not
        // used.
        JdbcQueryHelper jqh5 = new JdbcQueryHelper(
            "update gradebook_grade set status=status where gradebook_main_pk1=? ");
        jqh5.setId(1, itemId);
        jqh5.executeUpdate();

        // For example, two attempts moved from 6 to 3, one from 9 to 8, and one group attempt from
        // 6 to 3 give 2 + 1 + 1 + 0 = 4.
        returnValue._rowsAffected = rows + rows2 + rows3 + rows4;
      }

    };
    return getEvaluateActivityCountsResult(itemId, callback);
  }

  /**
   * The definition is loaded before the callback changes any status. The holder returned here is
   * the one the callback fills, which is how the row count leaves the anonymous class.
   */
  private CallbackReturnValue evaluateActivityCountForReset(Id gradableItemId)
  {
    try
    {
      // Sets the data type on the caller's Id object itself, not on a copy made here.
      gradableItemId.setDataType(OutcomeDefinition.DATA_TYPE);
      OutcomeDefinition outcomeDefinition = OutcomeDefinitionDbLoader.Default.getInstance().loadById(
          gradableItemId);
      CallbackReturnValue returnValue = new CallbackReturnValue();
      List<EvaluateActivityCountsResult> results = getEvaluateActivityCountsResultForReset(gradableItemId,
          returnValue);
      evaluateActivityCountResult(results, outcomeDefinition);
      return returnValue;
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  /**
   * Returns null when no gradable item matches the course and link reference id.
   */
  public ActivityCountColumnDef getActivityCountColumnDef(Id courseId, String linkRefId, String activityType)
  {
    GradableItem item = GradableItemDAO.get().getGradableItemByCourseIdAndLinkRefId(courseId, linkRefId);
    if (null == item)
      return null;
    return ActivityCountColumnDefDAO.get().loadByGradableItemIdAndActivityType(item.getId(), activityType);
  }

  /**
   * Returns null, not an empty list, for an invalid course id, an empty link reference id, or no
   * matching item.
   */
  public List<ActivityCountColumnDef> getActivityCountColumnDefs(Id courseId, String linkRefId)
  {
    if (!Id.isValid(courseId) || StringUtil.isEmpty(linkRefId))
      return null;
    GradableItem item = GradableItemDAO.get().getGradableItemByCourseIdAndLinkRefId(courseId, linkRefId);
    if (null == item)
      return null;
    return ActivityCountColumnDefDAO.get().loadByGradableItemId(item.getId());
  }

  /**
   * Matches each incoming definition to the stored one by item and activity type and copies the
   * stored id onto it; the incoming objects are also given the item id. The change flag is set for
   * a new activity type or for a different trigger count or logical-and setting, for example a
   * stored count of 3 against an incoming count of 5. Stored definitions absent from the list are
   * left alone. Re-evaluation runs once after all saves, and only if something changed; a null or
   * empty list evaluates nothing.
   */
  public void persistActivityCountColumnDefs(Id gradableItemId, List<ActivityCountColumnDef> colDefs)
  {
    if (null == colDefs)
      return;
    ActivityCountColumnDefDAO dao = ActivityCountColumnDefDAO.get();
    boolean colDefChanged = false;
    for (ActivityCountColumnDef colDef : colDefs)
    {
      ActivityCountColumnDef cd = dao.loadByGradableItemIdAndActivityType(gradableItemId, colDef.getActivityType());
      if (null != cd)
      {
        colDef.setId(cd.getId());
        if (cd.getTriggerCount() != colDef.getTriggerCount() || cd.isLogicalAnd() != colDef.isLogicalAnd())
          colDefChanged = true;
      }
      else
      {
        colDefChanged = true;
      }
      colDef.setGradableItemId(gradableItemId);
      dao.persist(colDef);
    }
    if (colDefChanged)
    {
      evaluateActivityCount(gradableItemId);
    }
  }

  /**
   * Duplicate the activity count column definitions of the source gradable item to the target gradable item.
   */
  public void copyDefinitions(Id sourceGradableItemId, Id targetGradableItemId)
  {
  	// The Oracle text draws pk1 from the sequence, while the SQL Server text leaves pk1 out of the
  	// column list. The helper gets both texts, SQL Server first; each binds the target at 1 and
  	// the source at 2, so every source row gets one copy attached to the target, whatever
  	// definitions the target already has.
  	String queryOracle = "" +
  			"insert into interactive_count_col_def ( pk1, gradebook_main_pk1, trigger_count, activity_type, logical_and_ind ) " +
  			"( select interactive_count_col_def_seq.nextval, ?, trigger_count, activity_type, logical_and_ind " +
        "    from interactive_count_col_def where gradebook_main_pk1 = ?)";
    String queryMsSql = "" +
    		"insert into interactive_count_col_def ( gradebook_main_pk1, trigger_count, activity_type, logical_and_ind ) " +
    		"( select ?, trigger_count, activity_type, logical_and_ind " +
        "    from interactive_count_col_def where gradebook_main_pk1 = ?)";
    JdbcQueryHelper duplicateQuery = new JdbcQueryHelper(queryMsSql, queryOracle, false);
    duplicateQuery.setId(1, targetGradableItemId);
    duplicateQuery.setId(2, sourceGradableItemId);
    duplicateQuery.executeUpdate();
  }
  
 

  /**
   * Same flow as the reset evaluation, but the status-changing step is the gb_eval_activity_item
   * stored procedure instead of the reset SQL, and no row count is kept.
   */
  public void evaluateActivityCount(Id gradableItemId)
  {
    try
    {
      gradableItemId.setDataType(OutcomeDefinition.DATA_TYPE);
      OutcomeDefinition outcomeDefinition = OutcomeDefinitionDbLoader.Default.getInstance().loadById(
          gradableItemId);

      List<EvaluateActivityCountsResult> results = getEvaluateActivityCountsResultForStatusChange(gradableItemId);
      evaluateActivityCountResult(results, outcomeDefinition);
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  /**
   * Results for single attempts use the membership captured in the snapshot. Group results have no
   * membership, so the first attempt loaded for the group attempt and that attempt's grade supply
   * it, and one notification action is taken for the group. Group results with an invalid id or no
   * loaded attempts are skipped.
   */
  private void evaluateActivityCountResult(List<EvaluateActivityCountsResult> results,
      OutcomeDefinition outcomeDefinition) throws PersistenceException
  {
    for (EvaluateActivityCountsResult result : results)
    {
      if (result.getStatusChange().equals(EvaluateActivityCountsResult.NONE))
        continue;
      if (result.getAttemptId() != null)
      {
        AttemptDetail attempt = AttemptDAO.get().loadById(result.getAttemptId());
        updateNotification(attempt, result.getCourseUserId(), result, outcomeDefinition);
      }
      else
      {
        Id groupAttemptId = result.getGroupAttemptId();
        if (Id.isValid(groupAttemptId))
        {
          Collection<AttemptDetail> attempts = AttemptDAO.get().loadAttemptsByGroupAttempt(groupAttemptId);
          if (attempts != null && !attempts.isEmpty())
          {
            AttemptDetail attempt = attempts.iterator().next();
            GradeDetail gradeDetail = GradeDetailDAO.get().loadById(attempt.getGradeId());
            updateNotification(attempt, gradeDetail.getCourseUserId(), result, outcomeDefinition);
          }
        }
      }
    }
  }

  /**
   * Needs-grading results raise a notification, and in-progress results remove it with
   * deleteAllIfGroup set to true; any other status change loads the membership but takes no
   * action.
   */
  private void updateNotification(AttemptDetail attempt, Id courseUserId, EvaluateActivityCountsResult result,
                                  OutcomeDefinition outcomeDefinition)
      throws PersistenceException
  {
    CourseMembership courseUser = CourseMembershipDbLoader.Default.getInstance().loadById(courseUserId);

    if (result.getStatusChange().equals(EvaluateActivityCountsResult.NEEDS_GRADING))
    {
      handleNotification(outcomeDefinition, courseUser, attempt);
    }
    else if (result.getStatusChange().equals(EvaluateActivityCountsResult.IN_PROGRESS))
    {
      removeNotification(attempt, true);
    }
  }

  /**
   * Wraps the post_interactive_activity procedure, with its four inputs bound by position in
   * declaration order. The transition flag arrives as an OUT parameter on databases other than SQL
   * Server and as a result-set column on SQL Server, and each processResults overload ignores the
   * other case. If neither sets it, the flag stays false.
   */
  private class PostUserActivityQuery extends StoredProcedureQuery
  {
    Id _courseId;
    String _linkRefId;
    Id _courseUserId;
    String _activityType;

    boolean transition_to_needs_grading;

    public PostUserActivityQuery(Id courseId, String linkRefId, Id courseUserId, String activityType)
    {
      super("post_interactive_activity");
      _courseId = courseId;
      _linkRefId = linkRefId;
      _courseUserId = courseUserId;
      _activityType = activityType;

      addInputParameter("course_id");
      addInputParameter("linkrefid");
      addInputParameter("course_user_id");
      addInputParameter("activity_type");
      addOutputParameter("transition_to_needs_grading");
    }

    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      Bb5Util.setId(stmt, 1, _courseId);
      stmt.setString(2, _linkRefId);
      Bb5Util.setId(stmt, 3, _courseUserId);
      stmt.setString(4, _activityType);

      // Register the out param when results are not returned as a result set
      if (!getUseResultSet())
      {
        // The CHAR OUT parameter is registered only when results are not returned as a result set.
        stmt.registerOutParameter(getColumnPosition("transition_to_needs_grading"), java.sql.Types.CHAR);
      }
    }

    @Override
    public void processResults(CallableStatement stmt) throws SQLException
    {
      // For databases using OUT params
      if (!getBbDatabase().isSqlServer())
      {
        String s = stmt.getString(getColumnPosition("transition_to_needs_grading"));
        // Trimmed before comparing, so a padded CHAR value such as "Y " still counts as true; a
        // null value counts as false.
        transition_to_needs_grading = (null != s ? s.trim().equals("Y") : false);
      }
    }

    @Override
    public void processResults(ResultSet rst) throws SQLException
    {
      // For databases using SELECT statement
      if (getBbDatabase().isSqlServer())
      {
        // Compared exactly, without the trim applied to the OUT parameter path.
        transition_to_needs_grading = rst.getString("transition_to_needs_grading").equals("Y");
      }
    }

    public boolean getTransitionToNeedsGrading()
    {
      return transition_to_needs_grading;
    }
  }

  /**
   * Holds one changed snapshot entry. Entries built from single-attempt rows have a null
   * group-attempt id, while entries built from group rows have a null attempt id and a null
   * membership id.
   */
  private class EvaluateActivityCountsResult
  {
    public static final String NONE = "NONE";
    public static final String IN_PROGRESS = "IN_PROGRESS";
    public static final String NEEDS_GRADING = "NEEDS_GRADING";
    private Id _attemptId;
    private Id _groupAttemptId;
    private Id _courseUserId;
    private String _statusChange;

    public EvaluateActivityCountsResult(Id attemptId, Id groupAttemptId, Id courseUserId, String statusChange)
    {
      _attemptId = attemptId;
      _groupAttemptId = groupAttemptId;
      _courseUserId = courseUserId;
      _statusChange = statusChange;
    }

    public Id getAttemptId()
    {
      return _attemptId;
    }

    public Id getCourseUserId()
    {
      return _courseUserId;
    }

    public String getStatusChange()
    {
      return _statusChange;
    }

    public Id getGroupAttemptId()
    {
      return _groupAttemptId;
    }
  }

  /**
   * Compares statuses only for keys in the first snapshot, so entries that appear only in the
   * second are not reported, and unchanged entries are left out. A change into NEEDS_GRADING or
   * NEEDS_MORE_GRADING is reported as NEEDS_GRADING, and any other change is reported as
   * IN_PROGRESS; for example, a status that leaves NEEDS_GRADING for a status outside those two
   * becomes IN_PROGRESS.
   */
  private List<EvaluateActivityCountsResult> getEvaluateActivityCountsResult(Id itemId,
      UpdateActivityCountQueryCallback queryCallback)
  {
    Map<Id, AttemptInfo> beforeInfo = getAttemptInfoForItem(itemId);
    queryCallback.runQueries();
    Map<Id, AttemptInfo> afterInfo = getAttemptInfoForItem(itemId);

    List<EvaluateActivityCountsResult> results = new ArrayList<EvaluateActivityCountsResult>();

    for (Id id : beforeInfo.keySet())
    {
      AttemptStatus beforeStatus = beforeInfo.get(id).getStatus();
      AttemptStatus afterStatus = afterInfo.get(id).getStatus();

      if (!beforeStatus.equals(afterStatus))
      {
        Id attemptId = beforeInfo.get(id).getAttemptId();
        Id groupAttemptId = beforeInfo.get(id).getGroupAttemptId();
        Id courseUserId = beforeInfo.get(id).getCourseUserId();
        String statusChange = null;

        if (!afterStatus.equals(AttemptStatus.NEEDS_GRADING) && !afterStatus.equals(AttemptStatus.NEEDS_MORE_GRADING))
          statusChange = EvaluateActivityCountsResult.IN_PROGRESS;
        else
          statusChange = EvaluateActivityCountsResult.NEEDS_GRADING;

        results.add(new EvaluateActivityCountsResult(attemptId, groupAttemptId, courseUserId, statusChange));
      }

    }

    return results;
  }

  /**
   * Passes the item id as gradebook_main_pk1 to the procedure. A checked persistence failure is
   * rethrown unchecked, because runQueries declares no checked exceptions.
   */
  private List<EvaluateActivityCountsResult> getEvaluateActivityCountsResultForStatusChange(Id itemId)
  {
    UpdateActivityCountQueryCallback callback = new UpdateActivityCountQueryCallback()
    {
      public void runQueries()
      {
        SimpleProcedureQuery qry = new SimpleProcedureQuery("gb_eval_activity_item");
        qry.addInputParameter(new DbIdMapping("gradebook_main_pk1", GradableItem.DATA_TYPE, 
                              "gradebook_main_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE, false), itemId);

        try
        {
          qry.run();
        }
        catch (PersistenceException e)
        {
          throw new PersistenceRuntimeException(e);
        }
      }
    };
    return getEvaluateActivityCountsResult(itemId, callback);
  }

  /**
   * Lets the snapshot-and-compare routine stay the same while the step that changes statuses
   * varies between the reset SQL and the stored procedure.
   */
  private interface UpdateActivityCountQueryCallback
  {
    public void runQueries();
  }

  /**
   * A mutable holder, because the anonymous callback can only capture final locals and so cannot
   * assign a plain int in the enclosing method.
   */
  private class CallbackReturnValue
  {
    int _rowsAffected;
  }

  /**
   * Unions single attempts that belong to no group with group attempts, both limited to statuses
   * 3, 6, 8 and 9 for the item; both placeholders take the item id. Single-attempt rows carry a
   * null group-attempt id, and group rows carry a null attempt id and a null membership id. The
   * map is keyed by whichever of the two ids is present.
   */
  private Map<Id, AttemptInfo> getAttemptInfoForItem(Id itemId)
  {
    String sql = "select att.pk1, null, att.status, gg.course_users_pk1 " + "from attempt att "
        + "inner join gradebook_grade gg ON att.gradebook_grade_pk1 = gg.pk1 "
        + "where gg.gradebook_main_pk1 = ? " + "and att.status in ( 3, 6, 8, 9 ) " + "and att.group_attempt_pk1 is null "
        + "union all " + "select null, ga.pk1, ga.status, null " + "from group_attempt ga "
        + "where ga.gradebook_main_pk1 = ? " + "and  ga.status in ( 3, 6, 8, 9 )";

    JdbcQueryHelper query = new JdbcQueryHelper(sql);
    query.setId(1, itemId);
    query.setId(2, itemId);
    Map<Id, AttemptInfo> attemptInfos = new HashMap<Id, AttemptInfo>();
    try
    {
      query.executeQuery();

      while (query.next())
      {
        Id attemptId = query.getId(1, AttemptDetail.DATA_TYPE);
        Id groupAttemptId = query.getId(2, GroupAttempt.DATA_TYPE);
        // Converts the stored integer with getAttemptStatus, which yields null when no
        // AttemptStatus has a matching database value.
        AttemptStatus status = getAttemptStatus(query.getInt(3));
        Id courseUserId = query.getId(4, CourseMembership.DATA_TYPE);

        attemptInfos.put(null != attemptId ? attemptId : groupAttemptId,
                         new AttemptInfo(attemptId, groupAttemptId, courseUserId, status));
      }
      return attemptInfos;
    }
    finally
    {
      query.close();
    }

  }

  /**
   * One snapshot row, recording an attempt or group attempt and its status at the time of the
   * query.
   */
  private class AttemptInfo
  {
    private Id _attemptId;
    private Id _groupAttemptId;
    private Id _courseUserId;
    private AttemptStatus _status;

    public AttemptInfo(Id attemptId, Id groupAttemptId, Id courseUserId, AttemptStatus status)
    {
      _attemptId = attemptId;
      _groupAttemptId = groupAttemptId;
      _courseUserId = courseUserId;
      _status = status;
    }

    public Id getAttemptId()
    {
      return _attemptId;
    }

    public AttemptStatus getStatus()
    {
      return _status;
    }

    public Id getCourseUserId()
    {
      return _courseUserId;
    }

    public Id getGroupAttemptId()
    {
      return _groupAttemptId;
    }
  }

  /**
   * One activity captured before a reset, to be posted again afterwards.
   */
  private class ActivityInfo
  {
    Id _courseId;
    Id _courseUserId;
    String _linkId;
    String _activityType;

    public ActivityInfo(Id courseId, Id courseUserId, String linkId, String activityType)
    {
      _courseId = courseId;
      _courseUserId = courseUserId;
      _linkId = linkId;
      _activityType = activityType;
    }

    public Id getCourseId()
    {
      return _courseId;
    }

    public Id getCourseUserId()
    {
      return _courseUserId;
    }

    public String getLinkId()
    {
      return _linkId;
    }

    public String getActivityType()
    {
      return _activityType;
    }
  }

  /**
   * Compares the integer's decimal string with each value's getDbValue; for example, 3 becomes
   * "3". A null input or no match returns null.
   */
  private AttemptStatus getAttemptStatus(Integer status)
  {
    if (null != status)
    {
      String s = status.toString();
      for (AttemptStatus as : AttemptStatus.values())
      {
        if (as.getDbValue().equals(s))
          return as;
      }
    }
    return null;
  }
}
