/*
 * Formula that JSONFormulaParser returns when the JSON cannot become a formula; evaluating it
 * always gives null, and describing it gives an empty string.
 */
package blackboard.platform.gradebook2.cumulative;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.BookData;

import java.util.Set;

/**
 * Null object used to indicate an invalid formula
 */
class NullCumulativeGrading implements CumulativeGrading
{
	public Result evaluate(Id studentId, BookDataForCumulativeGrading bookData, Set<Id> previousItemIds) {
		return null;
	}
	
	public String toLocaleString(BookData bookData) {
		return "";
	}
}
