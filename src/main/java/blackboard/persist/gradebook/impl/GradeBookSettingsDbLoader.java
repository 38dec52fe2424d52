/*
 * Declares the lookup of the GradeBookSettings for a course by course Id, which returns one object
 * rather than a List, with an overload taking a JDBC Connection.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.gradebook.impl.GradeBookSettings;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;

public interface GradeBookSettingsDbLoader extends Loader
{
  public static final String TYPE = "GradeBookSettingsDbLoader";

  public GradeBookSettings loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;
  public GradeBookSettings loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;
}
