/*
 * Looks up collaboration tool container types in the database, either by id or by name. Each
 * lookup builds a SimpleSelectQuery over CollabToolContainerTypeDbMap.MAP with one where clause
 * and hands it to the inherited loadObject. The overloads without a Connection pass null to their
 * two-argument forms.
 */
package blackboard.collab.persist.impl;

import blackboard.collab.data.CollabToolContainerType;
import blackboard.collab.persist.CollabToolContainerTypeDbLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;

public class CollabToolContainerTypeDbLoaderImpl extends NewBaseDbLoader<CollabToolContainerType>
                                                 implements CollabToolContainerTypeDbLoader
{
	public CollabToolContainerType loadById(Id containerId)
	throws KeyNotFoundException, PersistenceException
	{
		return loadById(containerId, null);
	}

	public CollabToolContainerType loadById(Id containerId, Connection con)
	throws KeyNotFoundException, PersistenceException
	{
		SimpleSelectQuery query = new SimpleSelectQuery(CollabToolContainerTypeDbMap.MAP);
		// "id" is the mapping name from CollabToolContainerTypeDbMap, which the map binds to the
		// pk1 column.
		query.addWhere("id", containerId);
		return super.loadObject(query, con);
	}

	public CollabToolContainerType loadByName(String name)
	throws KeyNotFoundException, PersistenceException
	{
		return loadByName(name, null);
	}

	public CollabToolContainerType loadByName(String name, Connection con)
	throws KeyNotFoundException, PersistenceException
	{
		SimpleSelectQuery query = new SimpleSelectQuery(CollabToolContainerTypeDbMap.MAP);
		// The filter key "Name" must match the mapping name in CollabToolContainerTypeDbMap
		// exactly.
		query.addWhere("Name", name);
		return super.loadObject(query, con);
	}
}
