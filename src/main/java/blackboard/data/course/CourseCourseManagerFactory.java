/*
 * Returns a new CourseCourseManagerImpl on each call; no instance is shared or cached.
 */
package blackboard.data.course;

import blackboard.data.course.impl.CourseCourseManagerImpl;

public class CourseCourseManagerFactory {

	public static CourseCourseManager getInstance() {
		
		return new CourseCourseManagerImpl();
	}
}
