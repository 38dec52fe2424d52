package blackboard.platform.contentsystem.manager;

import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.data.ResourceFolder;

import java.io.File;
import java.util.List;

/**
 * What the public and the private document stores of the content system both offer.
 */
public interface IDocumentManager
{
  /**
   * What a write does when a file of the same name is already in the target folder.
   */
  enum DuplicateFileHandling
  {
    Replace, Rename, ThrowError
  }

  /**
   * Loads the resource at the given location.
   */
  Resource loadResource(String location) throws PersistenceException;

  /**
   * Loads the folder at the given location.
   */
  ResourceFolder loadFolder(String location) throws PersistenceException;

  /**
   * Writes a local file or directory (with its contents) into the target folder.
   *
   * @return the ids of the resources written
   */
  List<String> writeToContentSystem(File source, String targetFolder, String targetName,
                                    DuplicateFileHandling duplicateFileHandling) throws PersistenceException;
}
