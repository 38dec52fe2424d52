/*
 * Loads archive events by building a SimpleSelectQuery over ArchiveEventDbMap.MAP and handing it
 * to the base loader. Single-row lookups go through loadObject and the per-archive lookup through
 * loadList. Each no-connection overload forwards to the connection form with null, so every query
 * is built in one place.
 */
package blackboard.collab.vc.persist.impl;

import blackboard.collab.vc.data.ArchiveEvent;
import blackboard.collab.vc.persist.ArchiveEventDbLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;
import java.util.List;

/**
 * A concrete implementation of the ArchiveEventDbLoader interface.
 */
public class ArchiveEventDbLoaderImpl 
	extends NewBaseDbLoader<ArchiveEvent>
	implements ArchiveEventDbLoader
{

	public ArchiveEvent loadById(Id archiveEventId)
			throws KeyNotFoundException, PersistenceException
	{
		return loadById(archiveEventId, null);
	}
	
	public ArchiveEvent loadById(Id archiveEventId,
			Connection connection)
			throws KeyNotFoundException, PersistenceException
	{
		SimpleSelectQuery query = new SimpleSelectQuery(ArchiveEventDbMap.MAP);
		// "id" is the property name ArchiveEventDbMap gives to the pk1 column, so this matches on
		// the primary key.
		query.addWhere("id", archiveEventId);
		return super.loadObject(query, connection);
	}
	
	public ArchiveEvent loadByArchiveAndEventId(Id archiveId, int eventId)
			throws KeyNotFoundException, PersistenceException
	{
		return loadByArchiveAndEventId(archiveId, eventId, null);
	}
	
	public ArchiveEvent loadByArchiveAndEventId(Id archiveId, int eventId,
			Connection connection)
			throws KeyNotFoundException, PersistenceException
	{
		SimpleSelectQuery query = new SimpleSelectQuery(ArchiveEventDbMap.MAP);
		// Both conditions are added to one query, so the result is the event with this event_id
		// inside this archive only.
		query.addWhere("ArchiveId", archiveId);
		query.addWhere("EventId", eventId);
		return super.loadObject(query, connection);
	}
	
	public List<ArchiveEvent> loadByArchiveId(Id archiveId) 
		throws KeyNotFoundException, PersistenceException
	{
		return loadByArchiveId(archiveId, null);
	}
	
	public List<ArchiveEvent> loadByArchiveId(Id archiveId, Connection connection) 
	    throws KeyNotFoundException, PersistenceException
	{
	    SimpleSelectQuery query = new SimpleSelectQuery(ArchiveEventDbMap.MAP);
	    query.addWhere("ArchiveId", archiveId);
	    // Orders by the pk1-backed "id" property, so the list order follows primary key values
	    // rather than event_id or timestamp.
	    query.addOrderBy("id", true);
	    return super.loadList(query, connection);
	}
	
}
