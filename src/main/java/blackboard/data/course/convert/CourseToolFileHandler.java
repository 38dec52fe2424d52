package blackboard.data.course.convert;

import blackboard.data.Identifiable;
import blackboard.persist.FileAttachment;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.util.List;

/**
 * This interface provides the methods to work with the different
 * types of items that can have file attachments, so that their
 * attachments can all be converted the same way.
 */
public interface CourseToolFileHandler
{
  /**
   * Retrieves all file attachments that are associated 
   * with the object being converted.
   * 
   * @return The list of file attachments, this can be empty if the object
   *         has no attachments.
   * @throws PersistenceException
   *         If gathering file attachments from datastore fails.
   */
  List<FileAttachment> loadFileAttachments() throws PersistenceException;
  
  /**
   * Method to delete the file attachment-only data for all attachments.
   */
  void deleteAttachmentOnlyDataForAllFiles();
  
  /**
   * Method to delete attachment-only data for the 
   * given {@code attachmentId}.
   *
   * @param attachmentId
   *         The {@link Id} of the file attachment to delete.
   */
  void deleteAttachmentOnlyDataForOneFile(Id attachmentId);
  
  /**
   * Updates the resource links for the list of passed in
   * {@link FileAttachment} objects.
   * @param files List of attachments that have already been converted to embedded links
   */
  void updateResourceLinksForConvertedFiles(List<FileAttachment> files);
  
  /**
   * Determines if the tool being converted supports file attachments
   * or not.
   * 
   * @return True if the object supports file attachments, false otherwise.
   */
  boolean supportsFileAttachments();
  
  /**
   * Determines if embedded files should be created using the private
   * documents folder for content files.
   * 
   * @return True if private docs should be used, false otherwise.
   */
  boolean getUsesPrivateDocumentsForEmbeddedFiles() throws Exception;
  
  /**
   * Retrieves the object instance that is being converted.
   * @return {@link Identifiable}
   */
  Identifiable getObject();
}
