package blackboard.data.course;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;

/**
 * Data manager interface for {@link EnrollRequest}. This interface is used to retrieve
 * and manipulate any EnrollRequest object.
 */
public interface EnrollRequestManager {
	/**
	 * Load an EnrollRequest object by both the course ID and user ID.
	 * 
	 * @param courseId
	 *            The course id of type {@link Id}
	 * @param userId
	 *            The user id of type {@link Id}
	 * @return A loaded EnrollRequest object
	 * @throws PersistenceRuntimeException
	 * @throws KeyNotFoundException
	 */
	public EnrollRequest loadByCourseIdUserId(Id courseId, Id userId) throws PersistenceRuntimeException, KeyNotFoundException;

	/**
	 * Load a EnrollRequest by record id.
	 * 
	 * @param enrollRequestId
	 * @return EnrollRequest matching enrollRequestId.
	 * @throws PersistenceRuntimeException
	 * @throws KeyNotFoundException
	 */
	public EnrollRequest loadById(Id enrollRequestId) throws PersistenceRuntimeException, KeyNotFoundException;

	/**
	 * Persist the entity.
	 * 
	 * @param enrollRequest
	 * @throws PersistenceRuntimeException
	 */
	public void save(EnrollRequest enrollRequest) throws PersistenceRuntimeException;

	/**
	 * Delete the entity by the course id and user id.
	 * 
	 * @param courseId
	 *            The course id of type {@link Id}
	 * @param userId
	 *            The user id of type {@link Id}
	 * @throws PersistenceRuntimeException
	 */
	public void delete(Id courseId, Id userId) throws PersistenceRuntimeException;
}
