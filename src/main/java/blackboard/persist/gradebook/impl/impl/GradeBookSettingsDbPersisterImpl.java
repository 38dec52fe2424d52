/*
 * Saves a GradeBookSettings object through the inherited doPersist, using the shared
 * GradeBookSettingsDbMap. The one-argument form passes a null connection, which leaves the choice
 * of connection to doPersist.
 */
package blackboard.persist.gradebook.impl.impl;

import blackboard.data.ValidationException;
import blackboard.data.gradebook.impl.GradeBookSettings;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.impl.GradeBookSettingsDbPersister;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;

public class GradeBookSettingsDbPersisterImpl extends NewBaseDbPersister<GradeBookSettings> implements GradeBookSettingsDbPersister
{
	public void persist(GradeBookSettings settings) throws ValidationException, PersistenceException
	{
		persist(settings, null);
	}

	public void persist(GradeBookSettings settings, Connection con) throws ValidationException, PersistenceException
	{
		super.doPersist(GradeBookSettingsDbMap.MAP, settings, con);
	}

}
