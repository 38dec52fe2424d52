/*
 * Declares a Loader whose loadList reads a list of group attempt files from an InputStream,
 * signalling failure with PersistenceException; TYPE holds its type name.
 */
package blackboard.platform.gradebook2.integration;

import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.gradebook2.GroupAttemptFile;

import java.io.InputStream;
import java.util.List;

public interface GroupAttemptFileXmlLoader extends Loader
{
  public static final String TYPE = "GroupAttemptFileXmlLoader";

  public List<GroupAttemptFile> loadList(InputStream is) throws PersistenceException;

}
