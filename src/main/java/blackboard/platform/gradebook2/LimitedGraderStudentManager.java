/*
 * Declares one operation that updates which student memberships are tied to a grader membership.
 */
package blackboard.platform.gradebook2;

import blackboard.persist.Id;

import java.util.List;

public interface LimitedGraderStudentManager {
	
	void updateStudentsForGrader(Id graderCourseUserId, List<Id> studentCourseUserIds);

}
