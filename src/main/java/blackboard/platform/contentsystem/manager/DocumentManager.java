package blackboard.platform.contentsystem.manager;

import blackboard.base.FormattedText;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.Location;

import java.io.InputStream;

/**
 * Document store of the content system as seen by the current user.
 */
public interface DocumentManager extends IDocumentManager
{
  /**
   * Loads the document with the given id or path.
   */
  Resource getDocument(String resourceId);

  /**
   * @return the folder that belongs to the current context (course or user)
   */
  String getLocationByContext() throws PersistenceException;

  /**
   * Writes a stream as a file at the given location.
   *
   * @return the id of the new file
   */
  String writeToContentSystem(String location, InputStream is, boolean overwrite) throws PersistenceException;

  /**
   * Moves the files that the text embeds from the local file system into the content system.
   *
   * @return the text with its links pointing at the content system
   */
  FormattedText convertVTBELocalToContentSystem(Location source, FormattedText body) throws FileSystemException;
}
