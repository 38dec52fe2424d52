/*
 * Common contract for formula nodes: evaluate a student's Result against book data, and render a
 * localized description of the formula.
 */
package blackboard.platform.gradebook2.cumulative;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.BookData;

import java.util.Set;

public interface CumulativeGrading
{
  Result evaluate(Id studentId, BookDataForCumulativeGrading bookData, Set<Id> previousItemIds) throws CyclicDependencyException;

  String toLocaleString(BookData bookData);
}
