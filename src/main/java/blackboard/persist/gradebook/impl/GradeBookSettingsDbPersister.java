/*
 * Declares saving of GradeBookSettings, with an overload taking a JDBC Connection; unlike the
 * other persisters in this package, it offers no delete.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.ValidationException;
import blackboard.data.gradebook.impl.GradeBookSettings;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

public interface GradeBookSettingsDbPersister extends Persister
{
  public static final String TYPE = "GradeBookSettingsDbPersister";

  public void persist(GradeBookSettings settings) throws ValidationException, PersistenceException;
  public void persist(GradeBookSettings settings, Connection con) throws ValidationException, PersistenceException;
}
