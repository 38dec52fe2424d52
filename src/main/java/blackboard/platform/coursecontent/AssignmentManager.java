/*
 * Declares assignment operations. Three methods take text or a title with course and user ids and
 * return a Content, OutcomeDefinition or GradableItem. Others persist a Content with its
 * OutcomeDefinition under an AssignmentEventHandler.Operation, handle the files attached to a
 * Content, and map between a Content and its OutcomeDefinition.
 */
package blackboard.platform.coursecontent;

import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.coursecontent.impl.AssignmentEventHandler;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.gradebook2.GradableItem;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface AssignmentManager
{
    public Content setAssignmentContentValues(String text, Id courseId, Id userId);
    
    public OutcomeDefinition setOutcomeDefinitionValues(String title, Id courseId, Id userId) throws KeyNotFoundException, PersistenceException;
    
    public GradableItem setGradableItemValues(String title, Id courseId, Id userId) throws KeyNotFoundException, PersistenceException;
    
    /**
     * Needs both the Content and the ContentFile, and can fail in the file system layer as well as
     * in persistence.
     */
    public String getContentFileUrl(Content content, ContentFile contentFile) throws PersistenceException, FileSystemException;

    @Transaction
    public void persistAssignment(Content content, OutcomeDefinition od, AssignmentEventHandler.Operation op) throws PersistenceException, ValidationException;
    
    public List<ContentFile> loadContentFiles(Id contentId) throws PersistenceException;
    
    /**
     * Unlike addContentFile, updateContentFile also receives the existing ContentFile. Both take a
     * local File and declare IOException and FileSystemException besides persistence and
     * validation failures.
     */
    public void addContentFile(Content content, File file, String displayName, String linkName) throws PersistenceException, ValidationException, IOException, FileSystemException;
    
    public void updateContentFile(Content content, File file, String context, String linkName, ContentFile contentFile) throws PersistenceException, ValidationException, IOException, FileSystemException;
    
    public void removeContentFile(Id contentFileId) throws PersistenceException;
    
    public OutcomeDefinition getOutcomeDefinition(Id outcomeDefinitionId) throws KeyNotFoundException, PersistenceException;

    public boolean hasOutcomeDefinitons(Id courseRootId) throws PersistenceException;
    
    public Content getContent(OutcomeDefinition od) throws KeyNotFoundException, PersistenceException;
    
    
    /**
     * @param c
     * @return true If the assignment will be available, if the user is a student of this course.
     */
    public boolean isAssignmentAvailable(Content c);
}
