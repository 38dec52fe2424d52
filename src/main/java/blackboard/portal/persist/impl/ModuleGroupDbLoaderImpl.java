/*
 * Reads ModuleGroup rows, using ModuleGroupDbMap to build queries and to turn result rows into
 * objects. Each loader comes as a pair: the one-argument form passes a null connection to the form
 * that takes a Connection. That form builds the query and hands it to the base class's loadObject
 * for single results or loadList for lists. Lookup by module needs a join through the
 * module_module_group link table, so it uses the inner LoadByModuleId query with hand-written SQL
 * instead of a SimpleSelectQuery. refreshCache clears the cached entries tagged with this loader's
 * name.
 */
package blackboard.portal.persist.impl;

import blackboard.data.user.User;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.portal.data.ModuleGroup;
import blackboard.portal.persist.ModuleGroupDbLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class ModuleGroupDbLoaderImpl extends NewBaseDbLoader<ModuleGroup>
	implements ModuleGroupDbLoader
{
	// PUBLIC METHODS ----------------------------------------------------------
	
	// Loaders
	
	public ModuleGroup loadById(Id id_Arg)
		throws KeyNotFoundException, PersistenceException
	{
		return loadById(id_Arg, null);
	}
	public ModuleGroup loadById(Id id_Arg, Connection con_Arg)
		throws KeyNotFoundException, PersistenceException
	{
		SimpleSelectQuery query = new SimpleSelectQuery(ModuleGroupDbMap.MAP);
		query.addWhere("id", id_Arg);
		return super.loadObject(query, con_Arg);
	}
	@Deprecated
	public ModuleGroup loadByInstRole(User.InstRole instRole_Arg)
		throws KeyNotFoundException, PersistenceException
	{
		return loadByInstRole(instRole_Arg, null);
	}
	@Deprecated
	public ModuleGroup loadByInstRole(User.InstRole instRole_Arg, Connection con_Arg)
		throws KeyNotFoundException, PersistenceException
	{
		SimpleSelectQuery query = new SimpleSelectQuery(ModuleGroupDbMap.MAP);
		// Converts the institution role to its portal role id and then filters exactly as
		// loadByPortalRoleId does.
		query.addWhere("PortalRoleId", User.InstRole.mapToPortalRoleId(instRole_Arg));
		return super.loadObject(query, con_Arg);
	}
	
	public ModuleGroup loadByPortalRoleId(Id roleId_Arg)
		throws KeyNotFoundException, PersistenceException
	{
		return loadByPortalRoleId(roleId_Arg, null);
	}
	public ModuleGroup loadByPortalRoleId(Id roleId_Arg, Connection con_Arg)
		throws KeyNotFoundException, PersistenceException
	{
		SimpleSelectQuery query = new SimpleSelectQuery(ModuleGroupDbMap.MAP);
		query.addWhere("PortalRoleId", roleId_Arg);
		return super.loadObject(query, con_Arg);
	}
	
	public List<ModuleGroup> loadByModuleId(Id id_Arg)
		throws KeyNotFoundException, PersistenceException
	{
		return loadByModuleId(id_Arg, null);
	}
	public List<ModuleGroup> loadByModuleId(Id id_Arg, Connection con_Arg)
		throws KeyNotFoundException, PersistenceException
	{
		LoadByModuleId query = new LoadByModuleId(id_Arg);
		return super.loadList(query, con_Arg);
	}
	
	public List<ModuleGroup> loadAll() throws KeyNotFoundException, PersistenceException
	{
		return loadAll(null);
	}
	public List<ModuleGroup> loadAll(Connection con_Arg) throws KeyNotFoundException, PersistenceException
	{
		SimpleSelectQuery query = new SimpleSelectQuery(ModuleGroupDbMap.MAP);
		// Ordering by the id property sorts on the pk1 column, so the list comes back in key
		// order.
		query.addOrderBy("id");
		return super.loadList(query, con_Arg);
	}
	
	public ModuleGroup loadEveryoneModuleGroup() throws KeyNotFoundException, PersistenceException
	{
		return loadEveryoneModuleGroup(null);
	}
	public ModuleGroup loadEveryoneModuleGroup(Connection con_Arg)
		throws KeyNotFoundException, PersistenceException
	{
		SimpleSelectQuery query = new SimpleSelectQuery(ModuleGroupDbMap.MAP);
		// ModuleGroupDbMap stores EVERYONE as the code E, so this matches rows whose
		// module_group_type is E.
		query.addWhere("ModuleGroupType", ModuleGroup.Type.EVERYONE);
		return super.loadObject(query, con_Arg);
	}

	public void refreshCache() {
		// Builds a filter keyed by the loader name ModuleGroupDbLoader and clears the cache
		// entries it matches.
		FilterCacheByLoader filter = new FilterCacheByLoader("ModuleGroupDbLoader");
		_pm.getCache().clear(filter);
	}
	public String getCacheFileName()
	{
		return "module_group.db";
	}
	
	// INNER CLASSES -----------------------------------------------------------
	public class LoadByModuleId extends UnmarshallSelectQuery
	{
		Id _id;

		public LoadByModuleId(Id id)
		{
			_id = Id.UNSET_ID;
			_id = id;
		}

		@Override
		protected DbUnmarshaller createUnmarshaller()
		{
			// The alias mg must match the alias used for the column list and the table in
			// prepareStatement; the two must stay in step.
			DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(
					ModuleGroupDbMap.MAP, "mg");
			return um;
		}

		@Override
		protected Statement prepareStatement(Connection con)
			throws KeyNotFoundException, SQLException
		{
			StringBuffer sql = new StringBuffer();
			// Selects only module_group columns and joins on the link table, returning one group
			// per link row whose module_pk1 equals the given module id.
			sql.append("select "
					+ ModuleGroupDbMap.MAP.getSelectColumnListSql("mg"));
			sql.append(" from module_group mg, module_module_group mmg ");
			sql.append(" where mmg.module_pk1 = ? and");
			sql.append("       mmg.module_group_pk1 = mg.pk1");
			// The check runs before the statement is prepared, so an unset id fails without
			// touching the connection.
			_id.assertIsSet();
			PreparedStatement stmt = con.prepareStatement(sql.toString());
			// Binds the module id to the only placeholder, position 1.
			Bb5Util.setId(stmt, 1, _id);
			return stmt;
		}
	}
}
