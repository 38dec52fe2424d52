package blackboard.platform.gradebook2.cumulative;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.AttemptStatus;
import blackboard.platform.gradebook2.CumulativeGradingFormula;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeWithAttemptScore;

import java.util.List;
import java.util.Map;

/**
 * Read-only view of a gradebook plus a per-student result store used while evaluating formulas.
 */
public interface BookDataForCumulativeGrading
{
   /**
    * Returns the cumulative grading formula for the given column
    * @param columnId The column to lookup
    */
   public CumulativeGradingFormula getFormula(Id columnId);

   /**
    * Used to calculate the all formula
    */
   public List<GradableItem> getGradableItems();

   public GradableItem getItem(Id itemId);

   public GradeWithAttemptScore get(Id studentId, Id itemId);

   /**
    * Add a result to in memory storage for the given student/item id pair
    * @param studentId The student id
    * @param itemId The column id
    * @param result The calculated result
    */
   public void addResult(Id studentId, Id itemId, Result result);

   public List<Id> getCategoryGradeItems(Id categoryId);

   /**
    * Evaluation reads from this book data and writes computed column results back through
    * addResult.
    */
   public void runCumulativeGrading();

   public Map<Id, AttemptStatus> getAttemptStatus();

   /**
    * May return null for a student with no grades; callers check for that before lookups.
    */
   public Map<Id, GradeWithAttemptScore> getByStudent(Id studentId);
}
