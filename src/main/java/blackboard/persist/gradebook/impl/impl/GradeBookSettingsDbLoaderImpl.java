/*
 * Loads the gradebook settings of one course through the shared GradeBookSettingsDbMap, matching
 * on course id. The one-argument form passes a null connection, which leaves the choice of
 * connection to the inherited loadObject. Finding no match is signalled through
 * KeyNotFoundException.
 */
package blackboard.persist.gradebook.impl.impl;

import blackboard.data.gradebook.impl.GradeBookSettings;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.impl.GradeBookSettingsDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;

public class GradeBookSettingsDbLoaderImpl extends NewBaseDbLoader<GradeBookSettings> implements GradeBookSettingsDbLoader
{
	public GradeBookSettings loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException
	{
		return loadByCourseId(courseId, null);
	}

	public GradeBookSettings loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException
	{
		SimpleSelectQuery query = new SimpleSelectQuery(GradeBookSettingsDbMap.MAP);
		// "CourseId" is the mapping's property name, which the map binds to the crsmain_pk1
		// column.
		query.addWhere("CourseId", courseId);
		return super.loadObject(query, con);
	}

}
