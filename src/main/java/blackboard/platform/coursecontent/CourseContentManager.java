package blackboard.platform.coursecontent;

import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.coursecontent.impl.GradableCourseContent;
import blackboard.platform.filesystem.FileSystemException;

import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A general purpose Course Content manager for loading and persisting content items.
 * 
 * 
 */
public interface CourseContentManager
{
    /**
     * Load content by id
     * @param contentId
     * @return Content
     * @throws PersistenceException
     */
    public Content getContent( Id contentId ) throws PersistenceException;
    
    /**
     * Get course content
     * @param courseId
     * @return List<Content>
     * @throws PersistenceException
     */
    public List<Content> getContents ( Id courseId ) throws PersistenceException;
    
    /**
     * Load all of the available child items of a course content item.
     */
    List<Content> getAvailableChildren(Id courseId, Id parentId, boolean userCheck) throws KeyNotFoundException, PersistenceException;
    
    /**
     * Removes the content matching the provided ID.
     * @param courseSectionId SectionId of the content to remove
     * @throws PersistenceException If there is an issue removing the content.
     */
    public void removeContent( Id courseSectionId ) throws PersistenceException;
    
    /**
     * This method is responsible for moving an item to a new position within it's parent.
     * @param contentId The section id of the content being moved.
     * @param position The new position of the content.
     * @param courseId Id of the course the content is a part of.
     * @throws ConcurrentModificationException
     * @throws Exception
     */
    @Transaction
    public void repositionCourseContent(String contentId, int position, long courseId) throws ConcurrentModificationException, Exception;
    
    /**
     * This method should be used to add student access information for a content item. It may be used for 
     * any content item type. Both LinkContent and Course content types can load this tracking information.
     * @param content - content to track access
     * @param courseId - course identifier
     * @param userId - user identifier     
     */    
    @Transaction
    public void trackContent(Content content, Id courseId, Id userId) throws Exception;
    
    /**
     * Update content view mode 
     * @param content
     * @param viewMode
     * @throws PersistenceException
     */
    public void updateContentsViewMode(Content content, String viewMode) throws PersistenceException;
    
    /**
     * Returns a list of all course content that is gradable (i.e. content that has the is_graded property set to true).
     * Content can be graded via a file assignment, timed test, or course link.
     * @param courseId the course id to load content for
     * @param getContentsUnderFolders if true, includes any gradable items that may be under a folder/learning unit. If false, restricts
     * items at the root course level.
     * @return A list of all gradable course content. 
     * @exception PersistenceException If there is an issue loading the content.
     */
    public List<GradableCourseContent> getGradableContent( Id courseId, String filter, String studyNodeId, boolean getContentsUnderFolders ) throws PersistenceException;

    /**
     * Returns a map keyed by content id for one handle; the flags choose whether deleted and
     * hidden items are left out.
     */
    public Map<Id, Content> getCourseContent(Id courseId, boolean undeleted, boolean hidden, String handle) throws PersistenceException ;

    /**
     * Responsible for returning a list of available and undeleted courseContents based on a list of handles passed in the
     * argument.
     * @param courseId course.pk1 for which courseContents are required.
     * @param listOfHandles List of the handles to query the course contents
     * @param undeleted flag to indicate undeleted only content
     * @param hidden flag to indicate the courseContents itself doesnt get hidden from the system administrator.
     * @return the matching course contents keyed by id
     * @throws PersistenceException
     */
    public Map<Id, Content> getCourseContent(Id courseId, Set<String> listOfHandles, boolean undeleted, boolean hidden) throws PersistenceException;

    /**
     * Renumbers the children of a folder 0..n-1 in their current order, closing holes and
     * doubles in the stored positions.
     * @return the position of the last child, or -1 when there are none
     */
    public int correctChildrenPositions(Id parentId) throws PersistenceException;

    /**
     * @return whether the current user may edit content and content areas of the course
     */
    public boolean isAllowedToEditContentOrCourseAreas(Id courseId);

    /**
     * Stores a content item.
     */
    public void saveContent(Content content) throws PersistenceException, ValidationException;

    /**
     * Throws a DisabledContentAreaFileSystemException if a local file may not be attached as a
     * content file in the given folder.
     */
    public void validateDestForAttachingLocalFileAsContentFile(String destPath) throws FileSystemException;
}
