package blackboard.data.discussionboard.datamanager;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.ForumProperties;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.util.lang.Prerelease;

import java.util.List;

/**
 * Discussion board forum utility API.
 */
@Prerelease
public interface ForumManager
{
  /**
    * Persists a forum object to the database
   * @param forum the forum object to be persisted
   * @throws PersistenceException thrown when an error occurs while connecting to the database
   * @throws ValidationException thrown when validation fails prior to saving the data.
   */
  public void save(Forum forum) throws PersistenceException, ValidationException;

  /**
   * Deletes a forum.  Also removes the forum and all of it's messages, settings and
   * associations to its parent.
   * @param forum the forum object to be deleted
   * @throws PersistenceException
   */
  public void delete(Forum forum) throws PersistenceException;

  /**
   * Loads a collection of forums by the given conference id.
   * @param conferenceId the conference id
   * @return collection of forum objects
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<Forum> loadByConferenceId(Id conferenceId) throws PersistenceException, KeyNotFoundException;

  /**
   * Loads the forums of the given course.
   * @param courseId
   * @return List of forums
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<Forum> loadByCourseId(Id courseId) throws PersistenceException, KeyNotFoundException;

  /**
   * Loads the forums of the given group.
   * @param groupId
   * @return List of forums
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<Forum> loadByGroupId(Id groupId) throws PersistenceException, KeyNotFoundException;

  /**
   * Loads a forum.
   * @param forumId the forum id
   * @return the forum object matching the given forum id
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public Forum loadById(Id forumId) throws PersistenceException, KeyNotFoundException;

  /**
   * Loads forum properties
   * @param forumId the forum id
   * @return forum properties
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public ForumProperties loadPropertiesById(Id forumId) throws PersistenceException, KeyNotFoundException;

  /**
   * Persists changes in forum properties data.
   * @param props the ForumProperties object to save
   * @throws blackboard.persist.PersistenceException
   * @throws blackboard.data.ValidationException
   */
  public void saveProperties(ForumProperties props) throws PersistenceException, ValidationException;

  /**
   * Assign name and value to a forum's properties
   * @param name the name of the property
   * @param value the value of the property
   * @param columnId the forum Id
   * @throws PersistenceException
   * @throws ValidationException
   */
  public void setForumProperty(String name, String value, Id columnId) throws PersistenceException,
      ValidationException;

  /**
   * Returns the value of a forum's property matching the given name
   * @param name
   * @param columnId
   * @return the property value
   * @throws PersistenceException
   */
  public String getForumProperty(String name, Id columnId) throws PersistenceException;

  /**
   * Returns the value of a forum's property matching the given name
   * @param name
   * @param columnId
   * @return the property value as Boolean
   * @throws PersistenceException
   */
  public Boolean getForumPropertyBoolean(String name, Id columnId) throws PersistenceException;
}
