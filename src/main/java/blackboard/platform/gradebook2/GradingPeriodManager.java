/*
 * Declares the operations on a course's grading periods: lookup by id or by course, removal,
 * repositioning, creation and linking a period to its gradable items, each of which can raise
 * BbSecurityException.
 */
package blackboard.platform.gradebook2;

import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.security.authentication.BbSecurityException;

import java.util.List;

public interface GradingPeriodManager {
  
  public GradingPeriod getGradingPeriod(Id gradingPeriodId)
                                                          throws KeyNotFoundException,
                                                          PersistenceRuntimeException, BbSecurityException;
  
  public List<GradingPeriod> getGradingPeriods(Id courseId) throws BbSecurityException;
  
  /**
   * Removal is the only operation marked with the platform's Transaction annotation.
   */
  @Transaction
  public void removeGradingPeriod(Id gradingPeriodId) throws BbSecurityException;
  
  public void updateGradingPeriodPosition(Id periodToUpdateId, int newPosition) throws BbSecurityException;
  
  public void associatePeriodToItems(GradingPeriod period) throws BbSecurityException;

  public void createGradingPeriod(GradingPeriod newPeriod, boolean splitSource) throws BbSecurityException;
}
