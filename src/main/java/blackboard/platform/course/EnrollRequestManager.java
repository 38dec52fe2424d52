package blackboard.platform.course;

import blackboard.data.course.EnrollRequest;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;

/**
 * Functionality to load, delete and persist an EnrollRequest object, which represents a pending request from a
 * User to be Enrolled (joined) in a Course.
 */
public interface EnrollRequestManager
{

  /**
   * Loads an EnrollRequest by the Course id and the User id.
   * 
   * @param courseId the course id
   * @param userId the user id
   * @return the EnrollRequest
   * @throws PersistenceRuntimeException
   * @throws KeyNotFoundException
   */
  public EnrollRequest loadByCourseIdUserId(Id courseId, Id userId) throws PersistenceRuntimeException,
      KeyNotFoundException;

  /**
   * Loads an EnrollRequest by its id.
   * 
   * @param enrollRequestId the EnrollRequest id
   * @return the EnrollRequest
   * @throws PersistenceRuntimeException
   * @throws KeyNotFoundException
   */
  public EnrollRequest loadById(Id enrollRequestId) throws PersistenceRuntimeException, KeyNotFoundException;
  
  /**
   * Saves an EnrollRequest object.
   * 
   * @param enrollRequest the EnrollRequest to save
   * @throws PersistenceRuntimeException
   */
  public void save(EnrollRequest enrollRequest) throws PersistenceRuntimeException;
  
  /**
   * Deletes an EnrollRequest.
   * @param courseId the course id
   * @param userId the user id
   * @throws PersistenceRuntimeException
   */
  public void delete(Id courseId, Id userId) throws PersistenceRuntimeException;
}
