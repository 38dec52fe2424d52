/*
 * Saves and deletes gradebook grade rows (outcomes) and their attempts, and records grade-history
 * entries for them. Persisting runs inside a PersistDatabaseTransaction. The transaction first
 * reuses an existing grade row for the same course membership and outcome definition, then writes
 * the outcome and each attempt through the shared base persister, logs history, and refreshes the
 * grade's aggregate columns through a stored procedure. Deletes check the delete permission and
 * then call the stored procedure gradebook_grade_rm, either by grade id or by outcome definition
 * id.
 */
package blackboard.persist.gradebook.impl.impl;

import blackboard.base.AppVersion;
import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.IAttempt;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.impl.OutcomeDbPersister;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.gradebook2.impl.CachedItemStatDAO;
import blackboard.platform.gradebook2.impl.GradeDAO;
import blackboard.platform.gradebook2.impl.GradeHistoryDAO;
import blackboard.platform.security.SecurityUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OutcomeDbPersisterImpl extends NewBaseDbPersister<Identifiable> implements OutcomeDbPersister
{
  /**
   * History logger, fetched once in the constructor and used by the inner transaction for both
   * grade-level and attempt-level entries.
   */
  private GradeHistoryDAO _gradeHistoryDao;

  public OutcomeDbPersisterImpl()
  {
    _gradeHistoryDao = GradeHistoryDAO.get();
  }

  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {    
    // Fills the permission fields inherited from the base persister before delegating to
    // super.init.
    _createPermission = new PersistPermission("Outcome", "create");
    _modifyPermission = new PersistPermission("Outcome", "modify");
    _deletePermission = new PersistPermission("Outcome", "delete");
    super.init(pm, appVersion);
  }

  public void persist(Outcome outcome)
      throws ValidationException, PersistenceException
  {
    persist (outcome, (Connection)null);
  }

  public void persist(Outcome outcome, Connection conn)
      throws ValidationException, PersistenceException
  {
    // The actual writes happen in PersistDatabaseTransaction.run, handed to GradebookUtil together
    // with the caller's connection.
    GradebookUtil.performTransaction (new PersistDatabaseTransaction (outcome), _bbDatabase, conn);
  }

  public void deleteById(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    deleteById (id, (Connection)null);
  }

  public void deleteById(Id id, Connection conn)
      throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_deletePermission);
    // Cached item statistics keyed by this grade id are removed before the row itself is deleted.
    CachedItemStatDAO.get().deleteByGradeId(id);
    DeleteByIdQuery query = new DeleteByIdQuery("gradebook_grade_rm", id);
    super.runQuery(query, conn);
  }

  public void deleteByOutcomeDefId(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    deleteByOutcomeDefId (id, (Connection)null);
  }

  public void deleteByOutcomeDefId(Id id, Connection conn)
      throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_deletePermission);
    // Removes grade rows by outcome definition id rather than by grade id, so all grades for that
    // definition are targeted in one call.
    ClearGradebookAttemptsQuery rmAttemptsQuery =
        new ClearGradebookAttemptsQuery (id);
    runQuery(rmAttemptsQuery, conn);
  }

  /**
   * Calls the gradebook_grade_rm procedure with a single input, gradebook_main_pk1, which is bound
   * to the outcome definition id.
   */
  class ClearGradebookAttemptsQuery extends StoredProcedureQuery
  {
    private static final String OUTCOMEDEF_ID_PARAMETER = "gradebook_main_pk1";

    private Id _outcomeDefId;    

    public ClearGradebookAttemptsQuery(Id outcomeDefId)
    {
      super("gradebook_grade_rm");
      addInputParameter(OUTCOMEDEF_ID_PARAMETER);

      _outcomeDefId = outcomeDefId;
    }

    protected void marshallParams(CallableStatement stmt)
        throws SQLException
    {
      // The parameter position is looked up by name, so it matches the order in which
      // addInputParameter registered it.
      Bb5Util.setId(stmt, getColumnPosition(OUTCOMEDEF_ID_PARAMETER),
          _outcomeDefId);
    }
  }

  /**
   * Calls update_gradebook_grade with two inputs. attempt_pk1 is always bound to null and
   * gradebook_grade_pk1 to the grade id, so the procedure works from the grade row alone.
   */
  class UpdateGradebookGradeAggQuery extends StoredProcedureQuery
  {
    private static final String ATTEMPT_ID_PARAMETER = "attempt_pk1";
    private static final String GRADEBOOK_GRADE_ID = "gradebook_grade_pk1";

    private Id _outcomeObjectId;

    public UpdateGradebookGradeAggQuery(Id outcomeObjectId)
    {
      super("update_gradebook_grade");
      addInputParameter(ATTEMPT_ID_PARAMETER);
 
      _outcomeObjectId = outcomeObjectId;
      // Parameters are positioned in registration order: attempt_pk1 first, then
      // gradebook_grade_pk1.
      addInputParameter(GRADEBOOK_GRADE_ID);
    }

    protected void marshallParams(CallableStatement stmt)
        throws SQLException
    {
      Bb5Util.setId(stmt, getColumnPosition(ATTEMPT_ID_PARAMETER), null);
      Bb5Util.setId(stmt, getColumnPosition(GRADEBOOK_GRADE_ID), _outcomeObjectId);
    }
  }

  /**
   * Holds the single outcome being saved. run performs all its writes on the connection passed in
   * by the transaction framework.
   */
  private class PersistDatabaseTransaction
    extends DatabaseTransaction
  {
    private Outcome _outcome;

    private PersistDatabaseTransaction(Outcome outcome)
    {
      super("OutcomeDbPersisterImpl.persist");
      _outcome = outcome;
    }

    public void run(Connection conn)
        throws PersistenceException, ValidationException
    {
      Id userId = null;
      String ip = null;
      // With no current context, the user id and IP stay null and history entries are logged
      // without them.
      Context ctx = ContextManagerFactory.getInstance().getContext();
      if (ctx != null)
      {
        userId = ctx.getUserId();
        ip = ctx.getIPAddress();
      }      

      // An id that still needs an insert may belong to a grade that already exists for this member
      // and column. The lookup below turns that case into an update instead of a second row.
      boolean isNew = PersistUtil.willRequireInsert (_outcome.getId());

      if (isNew) // check if a grade exists
      {
        // issue a query that returns the id of the row for this outcome def and cm id
        Id gradeId = GradeDAO.get().getGradeId(_outcome.getCourseMembershipId(), _outcome.getOutcomeDefinitionId());

        if (gradeId != null)
        {
          // The looked-up id is tagged with the outcome data type before being set, so later
          // persistence treats it as an outcome id.
          gradeId.setDataType(Outcome.DATA_TYPE);
          _outcome.setId(gradeId);
          isNew = false;
        }
      }

      OutcomeDbPersisterImpl.super.doPersist (OutcomeDbMap.MAP, _outcome, conn);
      
      // History is skipped only for a brand-new outcome whose status is NEEDSGRADING. Updates, and
      // new outcomes in any other status, are logged.
      if (!isNew || _outcome.getGradebookStatus() != Outcome.GradebookStatus.NEEDSGRADING) {
        // new outcomes that still need grading are not tracked
        GradeHistoryDAO.OperationType[] ot;
        if (isNew)
        {
          List<GradeHistoryDAO.OperationType> otList = new ArrayList<GradeHistoryDAO.OperationType>();
          
          otList.add(GradeHistoryDAO.OperationType.PERSISTED);

          // grading criteria
          String manualGrade = _outcome.getManualGrade();
          Id lowestAttemptId = _outcome.getLowestAttemptId();
          Id highestAttemptId = _outcome.getHighestAttemptId();

          // Any non-blank manual grade, a positive manual or average score, or a set lowest or
          // highest attempt counts as a grade. A grade of spaces, with both scores at 0, does not
          // count.
          if (((manualGrade != null) && (manualGrade = manualGrade.trim()).length() > 0) ||
              _outcome.getManualScore() > 0 ||
              _outcome.getAverageScore() > 0 ||
              (lowestAttemptId != null && lowestAttemptId.isSet()) ||
              (highestAttemptId != null && highestAttemptId.isSet())
            )
            otList.add(GradeHistoryDAO.OperationType.GRADE_MODIFIED);

          // student comments
          String comment = _outcome.getStudentComments();
          if (comment != null && (comment = comment.trim()).length() > 0)
            otList.add(GradeHistoryDAO.OperationType.COMMENT_MODIFIED);

          // internal notes
          String notes = _outcome.getInstructorComments();
          if (notes != null && (notes = notes.trim()).length() > 0)
            otList.add(GradeHistoryDAO.OperationType.NOTE_MODIFIED);

          // The list always starts with PERSISTED, followed by only those changes actually present
          // on the new outcome.
          ot = otList.toArray(new GradeHistoryDAO.OperationType[0]);
        }
        else
        {
          // existing grade: capture all properties
          ot = new GradeHistoryDAO.OperationType[] {
            GradeHistoryDAO.OperationType.PERSISTED,
            GradeHistoryDAO.OperationType.GRADE_MODIFIED,
            GradeHistoryDAO.OperationType.COMMENT_MODIFIED,
            GradeHistoryDAO.OperationType.NOTE_MODIFIED
          };
        }

        // Both branches put PERSISTED first, so this logs only when at least one real change
        // follows it. For example, a new outcome with just a comment "ok" gives PERSISTED and
        // COMMENT_MODIFIED and is logged, while one with no grade, comment or notes gives
        // PERSISTED alone and is not.
        if ((ot.length > 1) || ot[0] != GradeHistoryDAO.OperationType.PERSISTED)
          _gradeHistoryDao.logGradeChange(conn, _outcome.getId(), ip, userId, "", ot);
      }

      Attempt[] attempts = _outcome.getAttempts();
      for (int i = 0; i < attempts.length; i++)
      {
        // Attempts not yet tied to a valid outcome id are linked to this outcome, whose id is
        // final after doPersist above.
        if (!_pm.isValidId(attempts[i].getOutcomeId()))
          attempts[i].setOutcomeId(_outcome.getId());
        OutcomeDbPersisterImpl.super.doPersist (AttemptDbMap.MAP, attempts[i], conn);

        IAttempt.Status status = attempts[i].getStatus();
        // Only attempts in NEEDS_GRADING or COMPLETED status get a history entry, and it always
        // lists all four operation types.
        if (status == IAttempt.Status.NEEDS_GRADING || status == IAttempt.Status.COMPLETED)
          _gradeHistoryDao.logAttemptChange(conn, attempts[i].getId(), ip, userId, null, "",
            GradeHistoryDAO.OperationType.PERSISTED,
            GradeHistoryDAO.OperationType.GRADE_MODIFIED,
            GradeHistoryDAO.OperationType.COMMENT_MODIFIED,
            GradeHistoryDAO.OperationType.NOTE_MODIFIED);
      }

      if (_outcome.getAttemptCount() > 0)
      {// after inserting attempts, need to update the grade row aggregate columns
        UpdateGradebookGradeAggQuery updtAsmQuery =
            new UpdateGradebookGradeAggQuery(_outcome.getId());
        // Must run after the attempts are stored, because the procedure recomputes the grade row's
        // aggregate columns from them.
        OutcomeDbPersisterImpl.this.runQuery(updtAsmQuery, conn);
      }

      //Remove from cache if exists...
      CachedItemStatDAO.get().deleteByItemId(_outcome.getOutcomeDefinitionId());
    }
  }
}
