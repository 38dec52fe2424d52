/*
 * Grades one gradebook column for a student. It uses the student's stored grade or, when there is
 * none, evaluates the column's own cumulative formula recursively. The set of item ids already on
 * the evaluation path guards against cycles, and each computed formula result is stored back
 * through addResult.
 */
package blackboard.platform.gradebook2.cumulative;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.BookData;
import blackboard.platform.gradebook2.CumulativeGradingFormula;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeWithAttemptScore;
import blackboard.platform.log.LogServiceFactory;

import java.util.HashSet;
import java.util.Set;

public class ItemGrading implements CumulativeGrading
{
  private Id itemId;

  public ItemGrading(Id itemId)
  {
    this.itemId = itemId;
  }

  public Result evaluate(Id studentId, BookDataForCumulativeGrading bookData, Set<Id> previousItemIds) throws CyclicDependencyException
  {
	  // A repeat on the path means the formula refers back to itself, either directly or through
	  // other columns.
	  if (previousItemIds.contains(itemId))
	  {
		  throw new CyclicDependencyException(itemId);
	  }

	  try
	  {
		  GradableItem item = bookData.getItem(itemId);
		  // Only nested lookups skip unscorable items; the column evaluated at the top level is
		  // not filtered out here.
		  if (!previousItemIds.isEmpty() && !item.isScorable())
		  {
			  return null;
		  }

		  GradeWithAttemptScore score = bookData.get(studentId, itemId);
		  if (score != null)
		  {
			  if (score.isExempt())
			  {
				  return new Result();
			  }
			  if (score.getScoreValue() == null)
			  {
				  return new Result(null, item.getPoints());
			  }
			  // If there's no overridden grade, check in order that in-progress attempts don't contribute to cumulative grades.
			  if (score.getManualGrade() == null && bookData.getAttemptStatus().get(score.getId()) != null)
			  {
				  return new Result(null, item.getPoints());
			  }

			  // A grade with zero points possible falls back to the item's points.
			  Double pointsPossible = score.getPointsPossible().doubleValue() == 0.0 ? item.getPoints() : score.getPointsPossible().doubleValue();
			  return new Result(score.getScoreValue(), pointsPossible);
		  }

		  CumulativeGradingFormula definition = bookData.getFormula(itemId);
		  if (definition == null)
		  {
			  return new Result(null, bookData.getItem(itemId).getPoints());
		  }

		  // A fresh copy for each branch lets two sibling formulas share a dependency without it
		  // being taken as a cycle.
		  Set<Id> localPreviousItemIds = new HashSet<Id>();
		  localPreviousItemIds.addAll(previousItemIds);
		  localPreviousItemIds.add(itemId);

		  Result result = definition.getFormula().evaluate(studentId, bookData, localPreviousItemIds);

		  bookData.addResult(studentId, itemId, result);
		  return result;
	  }
	  catch (RuntimeException e)
	  {
		  // Runtime failures are logged and yield null, while the checked
		  // CyclicDependencyException still propagates to the caller.
		  LogServiceFactory.getInstance().logError("error while evaluating student " + studentId + " for column " + itemId, e);
		  return null;
	  }
  }

  public String toLocaleString(BookData bookData)
  {
    GradableItem item = bookData.getItem(itemId);
    if(item == null)
    {
      return "?";
    }
    return item.getTitle();
  }
}
