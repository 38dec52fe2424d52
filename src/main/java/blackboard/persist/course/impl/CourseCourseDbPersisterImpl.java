/*
 * Persists CourseCourse objects through the generic identifiable-object persister, which takes all
 * its table and column details from CourseCourseDbMap.MAP, handed to it in the constructor.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.CourseCourse;
import blackboard.persist.course.CourseCourseDbPersister;
import blackboard.persist.impl.DefaultIdentifiableDbPersister;

public class CourseCourseDbPersisterImpl extends DefaultIdentifiableDbPersister<CourseCourse> implements CourseCourseDbPersister {
	public CourseCourseDbPersisterImpl() {
		super(CourseCourseDbMap.MAP);
	}
}
