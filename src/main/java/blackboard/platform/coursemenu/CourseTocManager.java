package blackboard.platform.coursemenu;

import blackboard.data.ValidationException;
import blackboard.data.content.Link;
import blackboard.data.navigation.CourseToc;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.util.ConcurrentModificationException;
import java.util.List;

/**
 * Manages course table of content (tocs).
 */
public interface CourseTocManager
{
  /**
   * Returns all tocs associated with a course.
   *
   * @param courseId Id of the course.
   *
   * @return List of tocs.
   */
  public List<CourseToc> getTocs(Id courseId)
    throws PersistenceException;

  /**
   * Removes a toc.
   *
   * @param tocId Id of the toc.
   */
  public void removeToc(Id tocId)
    throws PersistenceException;


  /**
   * Creates a content area.
   *
   * @param courseId Id of the course.
   * @param name Name of the content area.
   * @param available If true, the content area will be available. Otherwise, it won't be available.
   *
   * @return CourseToc object.
   *
   * @throws ValidationException When the parameters don't meet validation requirements.
   */
  @Transaction
  public CourseToc createContentArea(Id courseId, String name, boolean available)
    throws ValidationException, PersistenceException;


  /**
   * Creates a module page.
   *
   * @param courseId Id of the course.
   * @param name Name of the module page.
   * @param available If true, the module page will be available. Otherwise, it won't be available.
   *
   * @return CourseToc object.
   *
   * @throws ValidationException When the parameters don't meet validation requirements.
   */
  @Transaction
  public CourseToc createModulePage(Id courseId, String name, boolean available)
    throws ValidationException, PersistenceException;


  /**
   * Creates a tool link.
   * @param courseId Id of the course.
   * @param name Name of the tool link.
   * @param available If true, the tool link will be available. Otherwise, it won't be available.
   * @param toolId Id of the tool.
   *
   * @return CourseToc object.
   *
   * @throws ValidationException When the parameters don't meet validation requirements.
   */
  @Transaction
  public CourseToc createToolLink(Id courseId, String name, boolean available, String toolId)
    throws ValidationException, PersistenceException;


  /**
   * Makes a toc available/unavailable.
   *
   * @param toc The affected toc.
   *
   * @throws PersistenceException If there's a system exception.
   * @throws ValidationException If the already existing CourseToc has Order field that is already used by other CourseToc
   */
  @Transaction
  public void toggleTocAvailability(CourseToc toc)
    throws PersistenceException, ValidationException;

  /**
   * Creates a course link.
   *
   * @param courseId Id of the course
   * @param name Name of the course link.
   * @param available If true, course link will be available otherwise unavailable.
   * @param url Url of the course link.
   * @param targetType Target type of course link
   *
   * @return CourseToc object.
   *
   * @throws ValidationException When the parameters don't meet validation requirements.
   */
  @Transaction
  public CourseToc createCourseLink(Id courseId, String name, boolean available, String url, String targetType)
    throws ValidationException, PersistenceException;

  /**
   * Returns a course link location by location toc id.
   *
   * @param toc Course toc object.
   *
   * @return URL of the link associated with the toc.
   *
   * @throws ValidationException When the parameters don't meet validation requirements.
   */
  public String getTocAssociatedCourseLinkLocation(CourseToc toc)
    throws ValidationException, PersistenceException;

  /**
   * Returns a course link object by location toc id.
   *
   * @param tocId Toc id
   *
   * @return Course link object associated with the toc.
   *
   * @throws ValidationException When the parameters don't meet validation requirements.
   */
  public Link getTocAssociatedCourseLink(Id tocId)
    throws ValidationException, PersistenceException;

  /**
   * Saves a course link.
   *
   * @param tocId Id of the toc.
   * @param url Url of the course link.
   * @param linkId Link id.
   *
   *
   * @throws ValidationException When the parameters don't meet validation requirements.
   */
  public void modifyCourseLink(String tocId, String url, Id linkId)
    throws ValidationException, PersistenceException;


  /**
   * Creates a external link.
   *
   * @param courseId Id of the course
   * @param name Name of the external link.
   * @param available If true, external link will be available otherwise unavailable.
   * @param url Url of the external link.
   *
   * @return CourseToc object.
   *
   * @throws ValidationException When the parameters don't meet validation requirements.
   */
  @Transaction
  public CourseToc createExternalLink(Id courseId, String name, boolean available, String url)
    throws ValidationException, PersistenceException;


  /**
   * Creates a sub-header.
   *
   * @param courseId Id of the course
   * @param name Name of the sub-header.
   *
   * @return CourseToc object.
   *
   * @throws ValidationException When the parameters don't meet validation requirements.
   */
  @Transaction
  public CourseToc createSubHeader(Id courseId, String name)
    throws ValidationException, PersistenceException;


  /**
   * Creates a divider.
   *
   * @param courseId Id of the course
   *
   * @return CourseToc object.
   *
   * @throws ValidationException When the parameters don't meet validation requirements.
   */
  @Transaction
  public CourseToc createDivider(Id courseId)
    throws ValidationException, PersistenceException;


  /**
   * Saves the position of a toc image.
   *
   * @param tocId Id of the toc.
   * @param newPosition New position.
   * @param courseId Id of the course.
   *
   * @throws ValidationException When the parameters don't meet validation requirements.
   */
  @Transaction
  public void repositionCourseToc(String tocId, int newPosition, long courseId)
    throws ConcurrentModificationException, Exception;


  /**
   * Updates in-use Entry point of the course.
   *
   * @param courseId Id of the course
   * @param tocId Id of the toc.
   * @throws PersistenceException when Exceptiocn occurs.
   * @throws ValidationException when the parameters don't meet validation requirements.
   */
  @Transaction
  public void updateCourseEntryPoint(Id tocId, Id courseId)
    throws ValidationException, PersistenceException;


  /**
   * Rename a CourseToc.
   *
   * @param tocId Id of the CourseToc.
   * @param newName New name for the CourseToc.
   *
   * @throws ValidationException
   * @throws PersistenceException
   */
  @Transaction
  public void rename(String tocId, String newName)
    throws ValidationException, PersistenceException;
  
  /**
   * This method returns true if Application have Course Toc with specified Label
   * in the course and Application does not require LearningUnit object.
   * This determines if in the global nav menu, application has only guest access in the context of course
   *  
   * @param CourseToc Id of the CourseToc - toc
   * @throws PersistenceException
   */
  public boolean getApplicationGuestAccessibiliyInCourse(CourseToc toc)
  throws PersistenceException;
  
  /**
   * This method returns true if Application have Course Toc with specified Label
   * in the course and Application does not require LearningUnit object.
   * This determines if in the global nav menu, application has only observer access in the context of course
   * @param CourseToc Id of the CourseToc - toc
   * @throws PersistenceException 
   */
  public boolean getApplicationObserverAccessibiliyInCourse(CourseToc toc)
  throws PersistenceException;    
  
}
