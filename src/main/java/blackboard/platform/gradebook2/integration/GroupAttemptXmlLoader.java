/*
 * Declares a Loader whose loadList reads a list of group attempts from an InputStream and signals
 * failure with PersistenceException; TYPE holds its type name.
 */
package blackboard.platform.gradebook2.integration;

import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.gradebook2.GroupAttempt;

import java.io.InputStream;
import java.util.List;

public interface GroupAttemptXmlLoader extends Loader
{
  public static final String TYPE = "GroupAttemptXmlLoader";

  public List<GroupAttempt> loadList(InputStream is) throws PersistenceException;

}
