package blackboard.platform.gradebook2.impl;

/**
 * Definition file for the limited_grader table
 */
public class LimitedGraderDef
{
	/**
	 * Mapped property names for query builders, not the SQL column names.
	 */
	public static final String GRADER_COURSE_USER_ID = "graderCourseUserId";
	public static final String STUDENT_COURSE_USER_ID = "studentCourseUserId";
}
