/*
 * Declares a loader that turns a gradebook XML stream into a Gradebook for the course with the
 * given id, optionally with users' grades.
 */
package blackboard.persist.gradebook.impl.bb5;

import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.gradebook2.integration.Gradebook;

import java.io.InputStream;

public interface Gradebook5XmlLoader extends Loader
{
  public static final String TYPE = "Gradebook5XmlLoader";

  public abstract Gradebook load(InputStream is, boolean includeUserData, String courseId)
      throws PersistenceException;

}
