/*
 * Loads collaboration tools from the database, either one by id or all the tools a container type
 * supports. The id lookup uses a plain SimpleSelectQuery over CollabToolDbMap.MAP. The container
 * lookup uses the inner LoadByContainerIdQuery, which writes its own join SQL and maps each row
 * through the same map. The single-argument overloads pass a null Connection to their two-argument
 * forms.
 */
package blackboard.collab.persist.impl;

import blackboard.collab.data.CollabTool;
import blackboard.collab.persist.CollabToolDbLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class CollabToolDbLoaderImpl extends NewBaseDbLoader<CollabTool> implements CollabToolDbLoader
{
	String _query = "SELECT pk1,title,icon_url,webapp_context_path FROM collab_tool,collab_tool_supported_ctr ";

	public final CollabTool loadById(Id toolId)
	throws KeyNotFoundException, PersistenceException
	{
		return loadById(toolId, null);
	}

	public final CollabTool loadById(Id toolId, Connection con)
	throws KeyNotFoundException, PersistenceException
	{
		SimpleSelectQuery query = new SimpleSelectQuery(CollabToolDbMap.MAP);
		query.addWhere("id", toolId);
		return super.loadObject(query, con);
	}

	public final List<CollabTool> loadByContainerId(Id containerId)
	throws KeyNotFoundException, PersistenceException
	{
		return loadByContainerId(containerId, null);
	}

	public final List<CollabTool> loadByContainerId(Id containerId, Connection con)
	throws KeyNotFoundException, PersistenceException
	{
		// The query is an inner class, so it is created with this loader as its enclosing
		// instance.
		LoadByContainerIdQuery query = new LoadByContainerIdQuery(containerId);
		return super.loadList(query, con);
	}

	/**
	 * Loads all tools supported by the given container type, joining
	 * collab_tool with collab_tool_supported_ctr.
	 */
	public class LoadByContainerIdQuery extends UnmarshallSelectQuery
	{
		/**
		 * The default is the unset id, which prepareStatement rejects through assertIsSet.
		 */
		Id _containerId = Id.UNSET_ID;

		public LoadByContainerIdQuery(Id containerId)
		{
			_containerId = containerId;
		}

		@Override
		protected DbUnmarshaller createUnmarshaller()
	    {
			// Rows are unmarshalled through CollabToolDbMap.MAP, the same map loadById uses, so
			// the columns selected must match that map.
			DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CollabToolDbMap.MAP, "c");
			return(um);
	    }

		@Override
		protected Statement prepareStatement(Connection con)
			throws KeyNotFoundException, SQLException
		{
			StringBuffer sql = new StringBuffer();
			// The column list comes from the map, qualified with alias C. The join keeps only
			// tools listed in collab_tool_supported_ctr for the given container type. For example,
			// a container type with two supported tools returns two rows, which become a list of
			// two CollabTool objects.
			sql.append("SELECT " + CollabToolDbMap.MAP.getSelectColumnListSql("C"));
			sql.append(" FROM " + CollabToolDbMap.MAP.getTableName() + " C, collab_tool_supported_ctr CT");
			sql.append(" WHERE CT.collab_tool_ctr_type_pk1 = ? and");
			sql.append("       C.pk1=CT.collab_tool_pk1");

			// The id is checked before the statement is prepared, so no statement is opened for an
			// unset id.
			_containerId.assertIsSet();
			PreparedStatement stmt = con.prepareStatement(sql.toString());
			// The container id fills the only placeholder, at index 1.
			Bb5Util.setId(stmt, 1, _containerId);
			return stmt;
		}
	}
}
