/*
 * Declares the loader contract for one course member's gradebook view: the per-item grade rows,
 * the total row and the weighted total row, each looked up by course membership id and course id.
 */
package blackboard.persist.gradebook.student;

import blackboard.data.gradebook.student.StudentGradebookData;
import blackboard.persist.Id;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.util.List;

public interface StudentGradebookDataDbLoader extends Loader
{
	public static final String TYPE = "StudentGradebookDataDbLoader";

	public List<StudentGradebookData> loadItems(Id courseMembershipId, Id courseId)
			throws PersistenceException;

	public StudentGradebookData loadTotal(Id courseMembershipId, Id courseId)
			throws PersistenceException;

	public StudentGradebookData loadWeightedTotal(Id courseMembershipId, Id courseId)
			throws PersistenceException;
}
