/*
 * Loads archive event types through queries on ArchiveEventTypeDbMap.MAP. The no-connection
 * overloads forward to the connection forms with null.
 */
package blackboard.collab.vc.persist.impl;

import blackboard.collab.vc.data.ArchiveEventType;
import blackboard.collab.vc.persist.ArchiveEventTypeDbLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;
import java.util.List;

public class ArchiveEventTypeDbLoaderImpl 
	extends NewBaseDbLoader<ArchiveEventType>
	implements ArchiveEventTypeDbLoader
{

	public ArchiveEventType loadById(Id eventTypeId)
			throws KeyNotFoundException, PersistenceException
	{
		return loadById(eventTypeId, null);
	}
	
	public ArchiveEventType loadById(Id eventTypeId, Connection connection)
			throws KeyNotFoundException, PersistenceException
	{
		SimpleSelectQuery query = new SimpleSelectQuery(ArchiveEventTypeDbMap.MAP);
		// Matches the pk1 column through the "id" property.
		query.addWhere("id", eventTypeId);
		return super.loadObject(query, connection);
	}
	
	public List<ArchiveEventType> loadAll() throws KeyNotFoundException, PersistenceException 
	{
		return loadAll(null);
	}
	
	public List<ArchiveEventType> loadAll(Connection connection) 
		throws KeyNotFoundException, PersistenceException 
	{
		// No where clause is added, so the query covers every row of vc_archive_event_type;
		// ArchiveEventDbMap builds its id-to-type table from this full list.
		SimpleSelectQuery query = new SimpleSelectQuery(ArchiveEventTypeDbMap.MAP);
		return super.loadList(query, connection);
	}
	
}
