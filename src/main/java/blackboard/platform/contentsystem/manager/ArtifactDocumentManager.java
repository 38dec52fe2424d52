package blackboard.platform.contentsystem.manager;

import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.artifact.ArtifactFile;

/**
 * Stores text of learning objects as artifact files of the content system.
 */
public interface ArtifactDocumentManager
{
  /**
   * @return whether the text is a reference to a stored artifact rather than the text itself
   */
  boolean getIsStoredAsArtifact(String text);

  ArtifactFile getArtifactContentForLearningObject(String text, boolean heavy) throws PersistenceException;
}
