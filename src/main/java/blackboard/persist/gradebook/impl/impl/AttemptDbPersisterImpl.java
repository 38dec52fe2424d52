/*
 * Writes and deletes attempts inside database transactions, keeping grade history and cached item
 * statistics in step. A persist first checks the persist permission, then runs
 * PersistDatabaseTransaction. That transaction saves the row through AttemptDbMap.MAP, logs a
 * history entry when the status is NEEDS_GRADING or COMPLETED, calls update_gradebook_grade, and
 * drops the cached stats for the attempt's outcome. deleteById checks the delete permission, then
 * logs history and clears cached stats before calling attempt_rm, all on one transaction
 * connection. The bulk deletes by type or date only run a stored procedure on the given
 * connection.
 */
package blackboard.persist.gradebook.impl.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.IAttempt;
import blackboard.db.DatabaseTransaction;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.impl.AttemptDbPersister;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.gradebook2.impl.CachedItemStatDAO;
import blackboard.platform.gradebook2.impl.GradeHistoryDAO;
import blackboard.platform.security.SecurityUtil;
import lombok.SneakyThrows;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;

public class AttemptDbPersisterImpl extends NewBaseDbPersister<Attempt> implements AttemptDbPersister
{
  /**
   * Both permissions are checked through SecurityUtil at the start of persist and deleteById; the
   * bulk delete methods do not check either one.
   */
  private PersistPermission _persistPermission = new PersistPermission("Attempt", "persist");
  private PersistPermission _deletePermission = new PersistPermission("Attempt", "delete");
  /**
   * Fetched once per persister and shared by the persist transaction and the delete transaction.
   */
  private GradeHistoryDAO _gradeHistoryDao = GradeHistoryDAO.get();

  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    super.init(pm, appVersion);
  }

  public void persist(Attempt attempt) throws ValidationException, PersistenceException
  {
    // The cast picks this overload over persist(Attempt, Id), which a bare null would make
    // ambiguous.
    persist(attempt, (Connection) null);
  }

  /**
   * Persists the attempt and logs the rubric evaluation with the grade history entry. Returns the
   * id of that history entry, 0 when the attempt's status logs none.
   */
  public long persist(Attempt attempt, Id rubricEvalId) throws ValidationException, PersistenceException
  {
    SecurityUtil.checkPermission(_persistPermission);

    // The transaction object is kept so its history id can be read once performTransaction
    // returns.
    PersistDatabaseTransaction tx = new PersistDatabaseTransaction(attempt, rubricEvalId);
    GradebookUtil.performTransaction(tx, _bbDatabase, null);
    // The private inner field is readable here because both classes share the same outer class.
    return tx._historyId;
  }

  public void persist(Attempt attempt, Connection con) throws ValidationException, PersistenceException
  {
    SecurityUtil.checkPermission(_persistPermission);

    // No rubric evaluation id is passed, and the history id is discarded.
    GradebookUtil.performTransaction(new PersistDatabaseTransaction(attempt), _bbDatabase, con);
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  @SneakyThrows
  public void deleteById(final Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_deletePermission);

    try
    {
      // The history log, the cache clear and the stored procedure share txCon, so all three belong
      // to one transaction.
      GradebookUtil.performTransaction(new DatabaseTransaction("AttemptDbPersisterImpl.deleteById(Id, Connection)")
      {
        @SneakyThrows
        public void run(Connection txCon) throws PersistenceException
        {
          // before we delete the row, get data that we need and log it
          Id userId = null;
          String ip = null;
          // With no current context, the history entry is written with a null user and a null IP
          // address.
          Context ctx = ContextManagerFactory.getInstance().getContext();

          if (ctx != null)
          {
            userId = ctx.getUserId();
            ip = ctx.getIPAddress();
          }

          _gradeHistoryDao.logAttemptChange(
              txCon,                      // connection
              id,                         // attempt id
              ip,                         // ip address
              userId,                     // user id
              null,                       // rubric evaluation id: none
              "",                         // event key
              GradeHistoryDAO.OperationType.DELETED   // operation
          );

          // clear the attempt from the cache
          CachedItemStatDAO.get().deleteByAttemptId(id);

          // execute the stored procedure
          StoredProcedureQuery query = new StoredProcedureQuery("attempt_rm", new String[]
          {
              "p1", "log_delete"
          })
          {
            // Binds the attempt id to p1 and 'N' to log_delete. The history entry for this
            // deletion was already written by logAttemptChange above.
            protected void marshallParams(CallableStatement stmt) throws SQLException
            {
              Bb5Util.setId(stmt, 1, id);
              DbUtil.setChar(stmt, 2, 'N');
            }
          };

          // The qualified this reaches the outer persister's runQuery from inside two nested
          // anonymous classes.
          AttemptDbPersisterImpl.this.runQuery(query, txCon);
        }
      }, _bbDatabase, con);
    }
    catch (ValidationException ex)
    {
      // The method does not declare ValidationException, so it is wrapped in PersistenceException.
      throw new PersistenceException(ex);
    }
  }

  public void deleteByOutcomeDefIdAndType(Id id, String type)
      throws KeyNotFoundException, PersistenceException {
    deleteByOutcomeDefIdAndType(id, type, null);
  }

  public void deleteByOutcomeDefIdAndType(Id id, String type, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Unlike deleteById, this runs no permission check, writes no grade history and clears no
    // cached stats; only rm_gradebook_attempts runs on con.
    ClearAttemptsByTypeQuery rmAttemptsQuery = new ClearAttemptsByTypeQuery(id, type);

    runQuery(rmAttemptsQuery, con);
  }

  public void deleteByOutcomeIdAndDate(Id id, Calendar startDate, Calendar endDate)
      throws KeyNotFoundException, PersistenceException {
    deleteByOutcomeIdAndDate(id, startDate, endDate, null);
  }

  public void deleteByOutcomeIdAndDate(Id id, Calendar startDate,
                                       Calendar endDate, Connection con)
      throws KeyNotFoundException, PersistenceException {
    // Only the outcome id is set and the definition id is passed as null;
    // deleteByOutcomeDefIdAndDate does the reverse with the same procedure.
    ClearAttemptsByDateQuery rmAttemptsQuery = new ClearAttemptsByDateQuery(null, id, startDate, endDate);

    runQuery(rmAttemptsQuery, con);
  }

  public void deleteByOutcomeDefIdAndDate(Id id, Calendar startDate, Calendar endDate)
      throws KeyNotFoundException, PersistenceException {
    deleteByOutcomeDefIdAndDate(id, startDate, endDate, null);
  }

  public void deleteByOutcomeDefIdAndDate(Id id, Calendar startDate, Calendar endDate, Connection con)
      throws KeyNotFoundException, PersistenceException {
    ClearAttemptsByDateQuery rmAttemptsQuery = new ClearAttemptsByDateQuery(id, null, startDate, endDate);

    runQuery(rmAttemptsQuery, con);
  }

  /* Inner classes */

  class ClearAttemptsByTypeQuery extends StoredProcedureQuery
  {
    /**
     * marshallParams looks each position up by these names rather than using fixed indexes.
     */
    private static final String OUTCOMEDEF_ID_PARAMETER = "gradebook_main_pk1";
    private static final String ATTEMPT_TYPE = "attempt_type";

    private Id _outcomeDefId;
    private String _type;

    public ClearAttemptsByTypeQuery(Id outcomeDefId, String type)
    {
      super("rm_gradebook_attempts");

      addInputParameter(OUTCOMEDEF_ID_PARAMETER);
      _outcomeDefId = outcomeDefId;

      addInputParameter(ATTEMPT_TYPE);
      _type = type;
    }

    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      int position = getColumnPosition(OUTCOMEDEF_ID_PARAMETER);
      Bb5Util.setId(stmt, position, _outcomeDefId);

      position = getColumnPosition(ATTEMPT_TYPE);
      DbUtil.setString(stmt, position, _type);
    }
  }

  class ClearAttemptsByDateQuery extends StoredProcedureQuery
  {
    private static final String OUTCOMEDEF_ID_PARAMETER = "gradebook_main_pk1";
    private static final String OUTCOME_ID_PARAMETER = "gradebook_grade_pk1";
    private static final String STARTDATE = "start_date";
    private static final String ENDDATE = "end_date";

    private Id _outcomeId;
    private Id _outcomeDefId;
    private Calendar _startDate;
    private Calendar _endDate;

    public ClearAttemptsByDateQuery(Id outcomeDefId, Id outcomeId, Calendar startDate, Calendar endDate)
    {
      // One procedure serves both date-range deletes; whichever id the caller leaves null is still
      // bound, as a null value.
      super("rm_attempts_bydate");

      addInputParameter(OUTCOMEDEF_ID_PARAMETER);
      _outcomeDefId = outcomeDefId;

      addInputParameter(OUTCOME_ID_PARAMETER);
      _outcomeId = outcomeId;

      addInputParameter(STARTDATE);
      _startDate = startDate;

      addInputParameter(ENDDATE);
      _endDate = endDate;
    }

    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      int position = getColumnPosition(OUTCOMEDEF_ID_PARAMETER);
      Bb5Util.setId(stmt, position, _outcomeDefId);

      position = getColumnPosition(OUTCOME_ID_PARAMETER);
      Bb5Util.setId(stmt, position, _outcomeId);

      position = getColumnPosition(STARTDATE);
      DbUtil.setCalendar(stmt, position, _startDate);

      position = getColumnPosition(ENDDATE);
      DbUtil.setCalendar(stmt, position, _endDate);
    }
  }

  /**
   * Called after every persist so the procedure can update the gradebook_grade row that the
   * attempt belongs to.
   */
  class UpdateGradebookGradeAggQuery
      extends StoredProcedureQuery
  {
    private static final String ATTEMPT_ID_PARAMETER = "attempt_pk1";
    private static final String GRADEBOOK_GRADE_ID = "gradebook_grade_pk1";

    private Id _attemptObjectId;

    public UpdateGradebookGradeAggQuery(Id attemptObjectId)
    {
      super("update_gradebook_grade");
      addInputParameter(ATTEMPT_ID_PARAMETER);
      _attemptObjectId = attemptObjectId;

      // This parameter is registered but always bound to null in marshallParams, so the procedure
      // gets only the attempt id.
      addInputParameter(GRADEBOOK_GRADE_ID);

    }

    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      int position = getColumnPosition(ATTEMPT_ID_PARAMETER);
      Bb5Util.setId(stmt, position, _attemptObjectId);

      position = getColumnPosition(GRADEBOOK_GRADE_ID);
      Bb5Util.setId(stmt, position, null);
    }
  }

  /**
   * Runs one attempt save as a single transaction. It carries the attempt, an optional rubric
   * evaluation id, and the history id produced.
   */
  private class PersistDatabaseTransaction extends DatabaseTransaction
  {
    private Attempt _attempt;
    private Id _rubricEvalId;
    /**
     * Stays 0 unless a history entry is logged, and persist(Attempt, Id) returns that value.
     */
    private long _historyId;

    private PersistDatabaseTransaction(Attempt attempt)
    {
      this(attempt, null);
    }

    private PersistDatabaseTransaction(Attempt attempt, Id rubricEvalId)
    {
      super("AttemptDbPersisterImpl.persist");
      _attempt = attempt;
      _rubricEvalId = rubricEvalId;
    }

    public void run(Connection con) throws PersistenceException, ValidationException
    {
      // If persistence succeeds, we'll log a "submit"
      String eventKey = "";

      // The event key is chosen from the status before the save. For example, NEEDS_GRADING gives
      // "submit", while COMPLETED logs with an empty key.
      if (_attempt.getStatus() == IAttempt.Status.NEEDS_GRADING)
      {
        eventKey = "submit";
      }

      // The qualified super calls the base persister's doPersist from the inner class. The getId()
      // calls below read the attempt after this write.
      AttemptDbPersisterImpl.super.doPersist(AttemptDbMap.MAP, _attempt, con);

      // get the status
      IAttempt.Status status = _attempt.getStatus();

      // see if we have a real attempt
      if ((status == IAttempt.Status.NEEDS_GRADING) ||
          (status == IAttempt.Status.COMPLETED))
      {
        // after persisting the attempt, get data that we need and log it
        Id userId = null;
        String ip = null;
        Context ctx = ContextManagerFactory.getInstance().getContext();

        if (ctx != null)
        {
          userId = ctx.getUserId();
          ip = ctx.getIPAddress();
        }

        // The history DAO receives the connection, actor, rubric evaluation and four operation
        // types, and its returned id becomes the value persist(Attempt, Id) returns.
        _historyId = _gradeHistoryDao.logAttemptChange(
            con,                            // connection
            _attempt.getId(),               // attempt id
            ip,                             // ip address
            userId,                         // user id
            _rubricEvalId,                  // rubric evaluation id
            eventKey,                       // event key
            GradeHistoryDAO.OperationType.PERSISTED,        // operation 
            GradeHistoryDAO.OperationType.GRADE_MODIFIED,   // operation 
            GradeHistoryDAO.OperationType.COMMENT_MODIFIED, // operation 
            GradeHistoryDAO.OperationType.NOTE_MODIFIED     // operation
        );
      }

      // The aggregate update runs for every status, not only for the two statuses that get a
      // history entry.
      UpdateGradebookGradeAggQuery updtAsmQuery = new UpdateGradebookGradeAggQuery(_attempt.getId());

      // The aggregate is refreshed before the cached stats for this outcome are dropped, and both
      // happen on the same connection.
      AttemptDbPersisterImpl.this.runQuery(updtAsmQuery, con);
      // remove the cached stats for the grade since it has changed
      CachedItemStatDAO.get().deleteByGradeId(_attempt.getOutcomeId());
    }
  }
}
