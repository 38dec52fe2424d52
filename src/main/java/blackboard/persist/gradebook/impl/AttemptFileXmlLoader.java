/*
 * Declares a loader that builds a List of AttemptFile objects from a caller-supplied InputStream,
 * with no Connection or Id involved.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;
import java.util.List;

public interface AttemptFileXmlLoader extends Loader
{
  public static final String TYPE = "AttemptFileXmlLoader";

  public List<AttemptFile> loadList(InputStream inStream) throws PersistenceException;
}
