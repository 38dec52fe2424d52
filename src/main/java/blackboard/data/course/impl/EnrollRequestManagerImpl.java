package blackboard.data.course.impl;

import blackboard.data.course.EnrollRequest;
import blackboard.data.course.EnrollRequestManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.EnrollRequestDAO;

/**
 * Data Manager implementation for EnrollRequest
 */
public class EnrollRequestManagerImpl implements EnrollRequestManager, blackboard.platform.course.EnrollRequestManager {
	/**
	 * The DAO used for all EnrollRequest persistence operations.
	 */
	private static EnrollRequestDAO enrollRequestDAO = new EnrollRequestDAO();

	/**
	 * Fetch from the database using EnrollRequestDAO by both course id and user
	 * id.
	 * 
	 * @param courseId
	 *            Course ID
	 * @param userId
	 *            User ID
	 * @return: EnrollRequest
	 */
	@Override
	public EnrollRequest loadByCourseIdUserId(Id courseId, Id userId) throws PersistenceRuntimeException {
		// This declares fewer exceptions than the interface. Callers through the interface must
		// still handle KeyNotFoundException.
		return enrollRequestDAO.loadByCourseIdUserId(courseId, userId);
	}

	@Override
	public EnrollRequest loadById(Id enrollRequestId) throws PersistenceRuntimeException, KeyNotFoundException {
		return enrollRequestDAO.loadById(enrollRequestId);
	}

	@Override
	public void save(EnrollRequest enrollRequest) throws PersistenceRuntimeException {
		enrollRequestDAO.persist(enrollRequest);
	}

	@Override
	public void delete(Id courseId, Id userId) throws PersistenceRuntimeException {
		// Deletes by the course and user pair, not by record id.
		enrollRequestDAO.deleteByCourseIdUserId(courseId, userId);
	}
}
