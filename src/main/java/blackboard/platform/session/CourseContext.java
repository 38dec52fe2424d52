package blackboard.platform.session;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

/**
 * Course part of a session context, found on the session when "course_id" is passed as a URL
 * parameter.
 */
public interface CourseContext
{
	/**
	 * The URL parameter name under which the course id is passed, and which lookupCourseContext
	 * relies on.
	 */
	public static final String COURSE_PARAM_NAME = "course_id";

	/**
	 * Returns the Id for the current course.
	 */
	public Id getCourseId();

	/**
	 * Returns the course object associated with the course Id. This will do a lookup.
	 * 
	 * @return Return the associated course object (<code>null</code> if not set)
	 * @throws PersistenceException
	 * @throws KeyNotFoundException
	 */
	public Course getCourse() throws KeyNotFoundException, PersistenceException;

	/**
	 * Encodes the course context into the target URL. This could involve caching the context.
	 * 
	 * @param url
	 *            The target of the course context
	 * @return The URL with the course context encoded
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public String encodeCourseContext(String url) throws KeyNotFoundException, PersistenceException;

}
