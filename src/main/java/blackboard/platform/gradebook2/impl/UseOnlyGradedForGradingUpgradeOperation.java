/*
 * Packages a per-course database upgrade as a SingletonOperation. execute calls the
 * use_only_graded_attempts_upgr stored procedure with the course's key and, once that returns,
 * records the given version as the course's gradebook upgrade version. The lock id is built from
 * the course, so each course gets its own lock name.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.util.singleton.SingletonOperation;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * A singleton operation that runs the use-only-graded-attempts upgrade procedure for the given course
 * and then records the upgrade version in the gradebook settings.
 */
public class UseOnlyGradedForGradingUpgradeOperation implements SingletonOperation
{
  private Id _courseId;
  private int _version;
  
  public UseOnlyGradedForGradingUpgradeOperation(Id courseId, int version)
  {
    _courseId = courseId;
    _version = version;
  }
  
  /* (non-Javadoc)
   * @see blackboard.util.singleton.SingletonOperation#execute()
   */
  @Override
  public void execute() throws Exception
  {
    UseOnlyGradedForGradingUpgradeProc proc = 
      new UseOnlyGradedForGradingUpgradeProc(_courseId);
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(proc);
    // Runs only after the procedure completes without throwing, so a failed procedure leaves the
    // stored version unchanged.
    GradebookSettingsDAO.get().setUpgradeVersion(_courseId, _version);
  }

  /* (non-Javadoc)
   * @see blackboard.util.singleton.SingletonOperation#getInterval()
   */
  @Override
  public int getInterval()
  {
    return 0;
  }

  /* (non-Javadoc)
   * @see blackboard.util.singleton.SingletonOperation#getLockId()
   */
  @Override
  public String getLockId()
  {
    // The lock id is the prefix followed directly by the course id's external string, with no
    // separator.
    return new StringBuilder("GRADE_CENTER_UPGRADE")
      .append(_courseId.toExternalString()).toString();
  }

  private static class UseOnlyGradedForGradingUpgradeProc extends StoredProcedureQuery
  {
    private Id _courseId;
    
    private UseOnlyGradedForGradingUpgradeProc(Id courseId)
    {
      super("use_only_graded_attempts_upgr");
      _courseId = courseId;
      // Registers the single input parameter, which marshallParams fills at index 1.
      addInputParameter("course_pk1");
    }
    
    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException,
        PersistenceException
    {
      Bb5Util.setId(stmt, 1, _courseId);
    }
  }
}
