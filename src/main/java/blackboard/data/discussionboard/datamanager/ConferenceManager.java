package blackboard.data.discussionboard.datamanager;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.util.lang.Prerelease;

import java.util.List;

/**
 * Discussion board conference utility API.
 */
@Prerelease
public interface ConferenceManager
{
  /**
   * This method always gets the list of system conferences.  The administrative isAvailable flag
   * is not accounted for.
   *
   * @return List of system conferences.  If there are no system conferences, then an Exception is thrown.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<Conference> loadSystemConferences() throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes the conference with all its associated forums, member settings, messages and
   * attachments.
   * @param conferenceId the Id of the conference to delete
   * @throws PersistenceException
   */
  public void deleteById(Id conferenceId) throws PersistenceException;

  /**
   * Persists a Conference object to the database.
   * @param conference the Conference object to save
   * @throws PersistenceException thrown when an error occurs while data is being saved to the DB
   * @throws ValidationException thrown when ValidationRules fail for the conference being saved
   */
  public void save(Conference conference) throws PersistenceException, ValidationException;

  /**
   * Provides a conference object matching the passed in conference Id.
   * @return conference the Conference object provides a fully populated conference object
   * matching the subject conferenceId.
   * @throws PersistenceException thrown when the requested conference can not be found
   */
  public Conference loadById(Id conferenceId) throws PersistenceException;

  /**
   * Loads the course memberships of the given course. Only PersistenceException is declared,
   * unlike the loaders that list KeyNotFoundException separately.
   */
  public List<CourseMembership> loadUsersByCourseId(Id courseId) throws PersistenceException;

  /**
   * Loads the memberships tied to the given group, with the same single declared exception as
   * loadUsersByCourseId.
   */
  public List<CourseMembership> loadUsersByGroupId(Id groupId) throws PersistenceException;

  /**
   * Persists the change in the order for the given conference id at the given position
   * @param conferenceId
   * @param position
   * @throws PersistenceException
   */
  public void reposition(Id conferenceId, int position) throws PersistenceException;

  /**
   * Loads a conferences.
   * @param courseId Id of the course
   * @return List of Conferences for the given course id
   * @throws PersistenceException
   */
  public List<Conference> loadByCourseId(Id courseId) throws PersistenceException;

  /**
   * Loads filtered conferences based on the group Ids of the given membership
   * @param membership CourseMembership object to filter on
   * @return List of all the conferences which the membership has access to
   * @throws PersistenceException
   */
  public List<Conference> loadFilteredForUserByCourseId(CourseMembership membership) throws PersistenceException;

  /**
   * Loads the conferences of the given course together with their status. loadByCourseId returns
   * the same conferences without a status.
   */
  public List<Conference> loadWithStatusByCourseId(Id courseId) throws PersistenceException;

  /**
   * Loads the system conferences.
   * @param onlyAvailable
   * @param aggregationMap
   * @return List of system conferences
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<Conference> loadSystemConferences(boolean onlyAvailable,
                                                DbObjectMap aggregationMap)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Returns the Course that encloses the given conference. getConferenceOwnerType reports what
   * kind of object owns a conference.
   */
  public Course getEnclosingCourse(Conference conference) throws PersistenceException;

  /**
   * The type of the data object that owns this conference.
   * @param conference The conference object
   * @return OwnerType object describing the type of object that has access to this conference.
   * @throws PersistenceException
   */
  public ConferenceOwner.OwnerType getConferenceOwnerType(Conference conference)
      throws PersistenceException;
}
