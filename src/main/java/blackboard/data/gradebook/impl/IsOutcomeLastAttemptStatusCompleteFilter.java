package blackboard.data.gradebook.impl;

import blackboard.base.ListFilter;
import blackboard.data.course.CourseMembership;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.platform.log.LogService;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.List;

/**
 * This filter determines if an Outcome's last AttemptStatus is completed from a list 
 * of outcome definition outcomes.
 *
 */
public class IsOutcomeLastAttemptStatusCompleteFilter
  extends ListFilter
{
  private boolean _isOutcomeLastAttemptStatusComplete;
  
  public static final boolean IS_COMPLETE = true;
  public static final boolean IS_NOT_COMPLETE = false;
  public static final boolean INCLUDE_IF_UNKNOWN = false;
  
  /**
   * Constructs the IsOutcomeLastAttemptStatusCompleteFilter object
   *
   * @param isOutcomeLastAttemptStatusComplete  Whether completed or not completed attempts are kept
   */
  public IsOutcomeLastAttemptStatusCompleteFilter(boolean isOutcomeLastAttemptStatusComplete)
  {
    _isOutcomeLastAttemptStatusComplete = isOutcomeLastAttemptStatusComplete;
  }
  
  /**
   * Using the filter parameter determines if the filter passes or not.
   * 
   * Outcomes with a manual grade always pass.
   * 
   * If you want only the "completed" outcomes then the parameter 
   * isOutcomeLastAttemptStatusComplete should be passed in "true" and the filter 
   * looks for attempt status completed.
   * 
   * If you want only the "NOT completed" outcomes then the parameter 
   * isOutcomeLastAttemptStatusComplete should be passed in "false".
   * 
   * For a FIRST/LAST aggregationModel the currently selected attempt as per the model 
   * is checked to see if the attempt is completed. For AVERAGE the outcome passes 
   * only if all attempts have been completed.
   * 
   * @see blackboard.base.ListFilter#passesFilter(Object)
   */
  @Override
  protected boolean passesFilter(Object object)
  {
    if (object instanceof Outcome)
    {
      // Any non-null manual grade passes, even an empty one and even when incomplete outcomes are
      // requested.
      if(((Outcome)object).getManualGrade() != null)
      {
        return true;
      }
      if (((Outcome)object).getAttemptCount() > 0)
      {
        Outcome.GradebookStatus gradebookStatus = ((Outcome)object).getGradebookStatus();
        OutcomeDefinition odObj = ((Outcome)object).getOutcomeDefinition();
        if(odObj.getAggregationModel() == OutcomeDefinition.AggregationModel.AVERAGE)
        {
          
          List<Attempt> attempts = ((Outcome)object).getAttemptList();
          int count;
          boolean attemptNotComplete = false;
          // AVERAGE needs at least one attempt, and every attempt must be COMPLETED. The requested
          // mode is not used here, so the filter behaves the same whether complete or incomplete
          // outcomes were asked for.
          if(attempts == null || (count = attempts.size()) == 0)
          {
            return false;
          }
          else
          {            
            for(int i = 0; i < count; i++)
            {
              Attempt a = attempts.get(i);
              if(a.getStatus() != IAttempt.Status.COMPLETED)
              {
                attemptNotComplete = true;
                break; 
              }            
            }
            if(attemptNotComplete)
            {
              return false;
            }
            return true;
          }
        }
        // For FIRST and LAST only the aggregation model is checked,
        // not the gradebook status
        else if (odObj.getAggregationModel() == OutcomeDefinition.AggregationModel.LAST || odObj.getAggregationModel() == OutcomeDefinition.AggregationModel.FIRST)
        {
          Attempt a = ((Outcome)object).getAttemptBasedOnAggregationModel();
          if (null != a)
          {
            // Keeps the outcome when the selected attempt's completion matches the requested mode;
            // a missing attempt always fails.
            return( _isOutcomeLastAttemptStatusComplete == (a.getStatus() == IAttempt.Status.COMPLETED ? true : false)) ;
          }
          else
          {
            return(false);
          }
        }
        else if (gradebookStatus == Outcome.GradebookStatus.GRADED)
        {
          Attempt a = ((Outcome)object).getAttemptBasedOnAggregationModel();

          if (null != a)
          {
            return( _isOutcomeLastAttemptStatusComplete == (a.getStatus() == IAttempt.Status.COMPLETED ? true : false)) ;
          }
          else
          {
            return(false);
          }
        }
      }
    }

    // Non-outcomes, outcomes with no attempts, and ungraded outcomes under other models all fail.
    return (false);
  }
  
  /**
   * Loads primary & secondary datamodels associated with CourseMembership. 
   * 
   * @param courseMembershipId
   * 
   * @return CourseMembership object or null
   */
  private CourseMembership getCourseMembership(Id courseMembershipId)
  {
    BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    try
    {
      CourseMembershipDbLoader cmLoader = (CourseMembershipDbLoader) pm.getLoader("CourseMembershipDbLoader"); 
      // Loads the membership with its associated data; a persistence failure is logged with the id
      // and gives null.
      return cmLoader.loadById(courseMembershipId, null, true);
    }
    catch(PersistenceException pe)
    {
      LogService log = pm.getLogService();
      log.logError("Error loading coursemembership Id :" +courseMembershipId.toExternalString(), pe);
      return null;
    } 
  }
}
