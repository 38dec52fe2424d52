/*
 * Loads VcServer records through the column mapping in VcServerDbMap, so queries name mapped
 * properties such as "id" and "IsOnline" rather than table columns, and the base loader turns
 * matching rows into objects. Each method without a Connection argument calls its Connection
 * overload with null, leaving connection handling to the base loader.
 */
package blackboard.collab.vc.persist.impl;

import blackboard.collab.vc.data.VcServer;
import blackboard.collab.vc.persist.VcServerDbLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;
import java.util.List;

public class VcServerDbLoaderImpl extends NewBaseDbLoader<VcServer> implements
		VcServerDbLoader
{
	public VcServer loadById(final Id id) throws KeyNotFoundException,
			PersistenceException
	{
		return loadById( id, null );
	}

	public VcServer loadById(Id id, Connection con)
			throws KeyNotFoundException, PersistenceException
	{
		SimpleSelectQuery query = new SimpleSelectQuery( VcServerDbMap.MAP );
		// "id" is the mapped property for the pk1 column, so this matches one row by primary key,
		// and loadObject returns a single server.
		query.addWhere( "id", id );

		return super.loadObject( query, con );
	}

	public List<VcServer> loadOnlineServers() throws KeyNotFoundException,
			PersistenceException
	{
		return loadOnlineServers( null );
	}

	public List<VcServer> loadOnlineServers(Connection con)
			throws KeyNotFoundException, PersistenceException
	{
		SimpleSelectQuery query = new SimpleSelectQuery( VcServerDbMap.MAP );
		// "IsOnline" maps to the online_ind column, and ordering by id gives callers a repeatable
		// order by primary key.
		query.addWhere( "IsOnline", Boolean.TRUE );
		query.addOrderBy( "id" );

		return super.loadList( query, con );
	}

	public List<VcServer> loadAllServers() throws KeyNotFoundException,
			PersistenceException
	{
		return loadAllServers( null );
	}

	public List<VcServer> loadAllServers(Connection con)
			throws KeyNotFoundException, PersistenceException
	{
		// With no where clause every row of vc_server is returned, and no ordering is set here.
		SimpleSelectQuery query = new SimpleSelectQuery( VcServerDbMap.MAP );

		return super.loadList( query, con );
	}
}
