/*
 * Declares a loader that reads a list of ContentStatus records from an input stream; unlike the
 * database loaders, it has no Default holder.
 */
package blackboard.persist.content;

import blackboard.data.content.ContentStatus;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;
import java.util.List;

public abstract interface ContentStatusXmlLoader extends Loader
{
  public static final String TYPE = "ContentStatusXmlLoader";

  public abstract List<ContentStatus> loadList(InputStream input)
    throws PersistenceException;
}
