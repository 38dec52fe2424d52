package blackboard.persist.role.impl;

import blackboard.base.BbList;
import blackboard.data.role.PortalRole;
import blackboard.db.DbUtil;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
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
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.persist.user.impl.UserRoleDbMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Loader for portal roles. Most single-result and list lookups go through the persistence
 * manager's cache under keys tagged "PortalRoleDbLoader", so refreshCache can drop all of them at
 * once. Every query keeps only rows with row_status 0.
 */
public class PortalRoleDbLoaderImpl extends NewBaseDbLoader<PortalRole> implements PortalRoleDbLoader
{
	/**
	 * @see blackboard.persist.role.PortalRoleDbLoader#loadById(blackboard.persist.Id)
	 */
	@Override
	public PortalRole loadById(Id id) throws KeyNotFoundException, PersistenceException
	{
		// A null connection lets the base loader choose the connection.
		return loadById(id, null);
	}// loadById

	/**
	 * @see blackboard.persist.role.PortalRoleDbLoader#loadById(blackboard.persist.Id)
	 */
	@Override
	public PortalRole loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
	{
		// The key is built from the loader tag, the method name and the id, so different ids get
		// separate cache entries.
		CacheKey ck = new CacheKey("PortalRoleDbLoader", "loadById");
		ck.addParameter(id);

		CacheEh cache = _pm.getCache();

		PortalRole pr = null;
		Object value = null;

		try
		{
			// Any failure from the cache is rethrown as a PersistenceException, so a broken cache
			// fails the lookup instead of falling through to the database.
			value = cache.getValue(ck);
		}
		catch (Exception e)
		{
			throw new PersistenceException("Error retrieving object from cache.", e);
		}

		// A null from the cache counts as a miss, so a result that is null is never served from
		// the cache.
		if (value != null)
		{
			return (PortalRole)value;
		}

		SimpleSelectQuery query = new SimpleSelectQuery(PortalRoleDbMap.MAP);
		query.addWhere("id", id);
		// Rows with a nonzero row status are treated as absent, so an id whose row has a nonzero
		// status is not found.
		query.addWhere("RowStatus", 0);

		// The result is cached only after the load returns. If loadObject throws, nothing is
		// cached.
		pr = super.loadObject(query, con);

		try
		{
			cache.addEntry(ck, pr);
			return pr;
		}
		catch (Exception e)
		{
			throw new PersistenceException("Error adding entry to cache.", e);
		}
	}// loadById

	/**
	 * @see blackboard.persist.role.PortalRoleDbLoader#loadByRoleName(java.lang.String)
	 */
	@Override
	public PortalRole loadByRoleName(String name) throws KeyNotFoundException, PersistenceException
	{
		return loadByRoleName(name, null);
	}// loadByRoleName

	/**
	 * @see blackboard.persist.role.PortalRoleDbLoader#loadByRoleName(java.lang.String)
	 */
	@Override
	public PortalRole loadByRoleName(String name, Connection con) throws KeyNotFoundException, PersistenceException
	{
		// Set up the cache key
		CacheKey ck = new CacheKey("PortalRoleDbLoader", "loadByRoleName");
		// The name is matched exactly, with no change of case, so "Student" and "student" are
		// cached and queried under different keys.
		ck.addParameter(name);

		CacheEh cache = _pm.getCache();

		PortalRole value = null;

		try
		{
			value = (PortalRole)cache.getValue(ck);
		}
		catch (Exception e)
		{
			throw new PersistenceException("Error retrieving object from the cache.", e);
		}

		if (value != null)
		{
			return value;
		}

		SimpleSelectQuery query = new SimpleSelectQuery(PortalRoleDbMap.MAP);
		// The name is compared as given; only loadByRoleId ignores case.
		query.addWhere("RoleName", name);
		query.addWhere("RowStatus", 0);

		// Get the value
		value = super.loadObject(query, con);

		try
		{
			cache.addEntry(ck, value);
			return value;
		}
		catch (Exception e)
		{
			throw new PersistenceException("Error adding entry to cache.", e);
		}
	}// loadByRoleName

	/**
	 * @see blackboard.persist.role.PortalRoleDbLoader#loadByRoleId(java.lang.String)
	 */
	@Override
	public PortalRole loadByRoleId(String roleId) throws KeyNotFoundException, PersistenceException
	{
		return loadByRoleId(roleId, null);
	}// loadByRoleId

	/**
	 * @see blackboard.persist.role.PortalRoleDbLoader#loadByRoleId(java.lang.String)
	 */
	@Override
	public PortalRole loadByRoleId(String roleId, Connection con) throws KeyNotFoundException, PersistenceException
	{
		// Set up the cache key
		CacheKey ck = new CacheKey("PortalRoleDbLoader", "loadByRoleId");
		// The key uses the role id as given, so different casings of one role get separate cache
		// entries even though the query ignores case.
		ck.addParameter(roleId);

		CacheEh cache = _pm.getCache();

		PortalRole value = null;

		try
		{
			value = (PortalRole)cache.getValue(ck);
		}
		catch (Exception e)
		{
			throw new PersistenceException("Error retrieving object from the cache.", e);
		}

		if (value != null)
		{
			return value;
		}

		// The query compares case-insensitively, unlike the other lookups in this class, which use
		// SimpleSelectQuery.
		LoadByRoleIdQuery query = new LoadByRoleIdQuery(roleId);

		// Get the value
		value = super.loadObject(query, con);

		try
		{
			cache.addEntry(ck, value);
			return value;
		}
		catch (Exception e)
		{
			throw new PersistenceException("Error adding entry to cache.", e);
		}
	}// loadByRoleId

	/**
	 * @see blackboard.persist.role.PortalRoleDbLoader#refreshCache()
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void refreshCache()
	{
		// Clear out old cache entries for those created by this loader
		FilterCacheByLoader filter = new FilterCacheByLoader("PortalRoleDbLoader");
		// This clears only the entries whose keys carry this loader's tag. The persister calls it
		// through refreshLoader after every write.
		_pm.getCache().clear(filter);
	}// refreshCache

	/**
	 * @see blackboard.persist.role.PortalRoleDbLoader#getCacheFileName()
	 */
	@Override
	public String getCacheFileName()
	{
		// Name of the cache file this loader reports.
		return "institution_roles.db";
	}// getCacheFileName

	/**
	 * @see blackboard.persist.role.PortalRoleDbLoader#loadRemovable()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public BbList<PortalRole> loadRemovable() throws PersistenceException
	{
		// Delegates with a null connection.
		return loadRemovable(null);
	}// loadRemovable

	/**
	 * @see blackboard.persist.role.PortalRoleDbLoader#loadRemovable()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public BbList<PortalRole> loadRemovable(Connection con) throws PersistenceException
	{
		// Set up the cache key
		CacheKey ck = new CacheKey("PortalRoleDbLoader", "loadRemovable");

		CacheEh cache = _pm.getCache();

		BbList<PortalRole> value = null;

		try
		{
			value = (BbList<PortalRole>)cache.getValue(ck);
		}
		catch (Exception e)
		{
			throw new PersistenceException("Error retrieving object from the cache.", e);
		}

		if (value != null)
		{
			return value;
		}

		SimpleSelectQuery query = new SimpleSelectQuery(PortalRoleDbMap.MAP);
		query.addWhere("RowStatus", 0);
		// Boolean.valueOf("true") is simply Boolean.TRUE.
		query.addWhere("IsRemovable", Boolean.valueOf("true"));

		// Get the value
		value = super.loadList(query, con);

		try
		{
			// The list object itself is cached and handed to every later caller, so a caller that
			// changes it also changes what later calls get.
			cache.addEntry(ck, value);
			return value;
		}
		catch (Exception e)
		{
			throw new PersistenceException("Error adding entry to cache.", e);
		}
	}// loadRemovable

	/**
	 * @see blackboard.persist.role.PortalRoleDbLoader#loadAll()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public BbList<PortalRole> loadAll() throws PersistenceException
	{
		// Delegates with a null connection.
		return loadAll(null);
	}// loadAll

	/**
	 * @see blackboard.persist.role.PortalRoleDbLoader#loadAll()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public BbList<PortalRole> loadAll(Connection con) throws PersistenceException
	{
		// Set up the cache key
		CacheKey ck = new CacheKey("PortalRoleDbLoader", "loadAll");

		CacheEh cache = _pm.getCache();

		BbList<PortalRole> value = null;

		try
		{
			value = (BbList<PortalRole>)cache.getValue(ck);
		}
		catch (Exception e)
		{
			throw new PersistenceException("Error retrieving object from the cache.", e);
		}

		if (value != null)
		{
			// This may be the same list instance that earlier callers received.
			return value;
		}

		SimpleSelectQuery query = new SimpleSelectQuery(PortalRoleDbMap.MAP);
		query.addWhere("RowStatus", 0);

		// Get the value
		value = super.loadList(query, con);

		try
		{
			cache.addEntry(ck, value);
			return value;
		}
		catch (Exception e)
		{
			throw new PersistenceException("Error adding entry to cache.", e);
		}
	}// loadAll

	/**
	 * @see blackboard.persist.role.PortalRoleDbLoader#loadAvailableRolesAll()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public BbList<PortalRole> loadAvailableRolesAll() throws PersistenceException
	{
		return loadAvailableRolesAll(null);
	}// loadAvailableRolesAll

	/**
	 * @see blackboard.persist.role.PortalRoleDbLoader#loadAvailableRolesAll()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public BbList<PortalRole> loadAvailableRolesAll(Connection con) throws PersistenceException
	{
		// Runs the same query as loadAll but skips the cache, so it always reads from the
		// database.
		BbList<PortalRole> value = null;

		SimpleSelectQuery query = new SimpleSelectQuery(PortalRoleDbMap.MAP);
		query.addWhere("RowStatus", 0);

		// Get the value
		value = super.loadList(query, con);

		return value;
	}// loadAvailableRolesAll

	/**
	 * @see blackboard.persist.role.PortalRoleDbLoader#loadDefault()
	 */
	@Override
	public PortalRole loadDefault() throws PersistenceException
	{
		// Delegates with a null connection.
		return loadDefault(null);
	}// loadDefault


	/**
	 * @see blackboard.persist.role.PortalRoleDbLoader#loadDefault()
	 */
	@Override
	public PortalRole loadDefault(Connection con) throws PersistenceException
	{
		// Set up the cache key
		CacheKey ck = new CacheKey("PortalRoleDbLoader", "loadDefault");

		CacheEh cache = _pm.getCache();

		PortalRole value = null;

		try
		{
			value = (PortalRole)cache.getValue(ck);
		}
		catch (Exception e)
		{
			throw new PersistenceException("Error retrieving object from the cache.", e);
		}

		if(value != null)
		{
			return value;
		}

		SimpleSelectQuery query = new SimpleSelectQuery(PortalRoleDbMap.MAP);
		// The default role is the one whose role id is exactly "STUDENT", with case-sensitive
		// matching.
		query.addWhere("RoleID", "STUDENT");
        query.addWhere("RowStatus", 0);

		// Get the value
		value = super.loadObject(query, con);

		try
		{
			cache.addEntry(ck, value);
			return value;
		}
		catch (Exception e)
		{
			throw new PersistenceException("Error adding entry to cache.", e);
		}
	}// loadDefault

	/* (non-Javadoc)
	 * @see blackboard.persist.role.PortalRoleDbLoader#loadAllByUserId(blackboard.persist.Id)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public BbList<PortalRole> loadAllByUserId(Id userId) throws PersistenceException
	{
		return loadAllByUserId(userId, null);
	}// loadAllByUserId

	/* (non-Javadoc)
	 * @see blackboard.persist.role.PortalRoleDbLoader#loadAllByUserId(blackboard.persist.Id, java.sql.Connection)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public BbList<PortalRole> loadAllByUserId(Id userId, Connection con) throws PersistenceException
	{
		// Each call builds its result fresh, without the cache.
		BbList<PortalRole> secondaryList = null;
		PortalRole primaryRole = null;

        secondaryList = loadSecondaryRolesByUserId(userId, con);
        // If the user has no primary role with row status 0, the result of loadObject here decides
        // what happens next.
        primaryRole = loadPrimaryRoleByUserId(userId, con);

        // The primary role is appended last, after the secondary roles, and added even if it also
        // appears among them.
        secondaryList.add(primaryRole);

        // The secondary list contains all the secondary roles plus the primary role
        return secondaryList;
	}// loadAllByUserId

	/* (non-Javadoc)
	 * @see blackboard.persist.role.PortalRoleDbLoader#loadPrimaryRoleByUserId(blackboard.persist.Id)
	 */
	@Override
	public PortalRole loadPrimaryRoleByUserId(Id userId) throws PersistenceException
	{
	    // Delegates with a null connection.
	    return loadPrimaryRoleByUserId(userId, null);
	}// loadPrimaryRoleByUserId


    /* (non-Javadoc)
     * @see blackboard.persist.role.PortalRoleDbLoader#loadPrimaryRoleByUserId(blackboard.persist.Id, java.sql.Connection)
     */
    @Override
    public PortalRole loadPrimaryRoleByUserId(
        Id userId, Connection con)
        throws PersistenceException
    {
        // Each call goes to the database; there is no cache.
        LoadPrimaryRoleByUserIdQuery query = new LoadPrimaryRoleByUserIdQuery(userId);

        return super.loadObject(query, con);
    }// loadPrimaryRoleByUserId

	/* (non-Javadoc)
	 * @see blackboard.persist.role.PortalRoleDbLoader#loadSecondaryRolesByUserId(blackboard.persist.Id)
	 */
	@SuppressWarnings("unchecked")
	@Override
    public BbList<PortalRole> loadSecondaryRolesByUserId(Id userId) throws PersistenceException
    {
	    // Delegates with a null connection.
	    return loadSecondaryRolesByUserId(userId, null);
    }// loadSecondaryRolesByUserId


    /* (non-Javadoc)
     * @see blackboard.persist.role.PortalRoleDbLoader#loadSecondaryRolesByUserId(blackboard.persist.Id, java.sql.Connection)
     */
    @SuppressWarnings("unchecked")
    @Override
    public BbList<PortalRole> loadSecondaryRolesByUserId(
        Id userId, Connection con)
    throws PersistenceException
    {
        // With this constructor the flag stays false, so only active secondary role links are
        // loaded.
        LoadSecondaryRolesByUserIdQuery query = new LoadSecondaryRolesByUserIdQuery(userId);

        return super.loadList(query, con);
    }// loadSecondaryRolesByUserId

    /* (non-Javadoc)
     * @see blackboard.persist.role.PortalRoleDbLoader#loadSecondaryRolesByUserId(blackboard.persist.Id, boolean)
     */
    @SuppressWarnings("unchecked")
    @Override
    public BbList<PortalRole> loadSecondaryRolesByUserId(
        Id userId, boolean disableSecondaryRolesFlag)
    throws PersistenceException
    {
        // Delegates with a null connection.
        return loadSecondaryRolesByUserId(userId, disableSecondaryRolesFlag, null);
    }// loadSecondaryRolesByUserId

    /* (non-Javadoc)
     * @see blackboard.persist.role.PortalRoleDbLoader#loadSecondaryRolesByUserId(blackboard.persist.Id, boolean, java.sql.Connection)
     */
    @SuppressWarnings("unchecked")
    @Override
    public BbList<PortalRole> loadSecondaryRolesByUserId(
        Id userId, boolean disableSecondaryRolesFlag, Connection con)
    throws PersistenceException
    {
        // A true flag loads the roles whose user-role link has a nonzero row status.
        LoadSecondaryRolesByUserIdQuery query = new LoadSecondaryRolesByUserIdQuery(userId, disableSecondaryRolesFlag);

        return super.loadList(query, con);
    }// loadSecondaryRolesByUserId


	/**
	 * Loads a valid portal role by its role id, ignoring case.
	 */
	public class LoadByRoleIdQuery extends UnmarshallSelectQuery
	{
		/**
		 * The role id as supplied; it is lowercased in SQL, not in Java.
		 */
		String _roleId = null;

		/**
		 * Constructor for the LoadByRoleIdQuery object
		 *
		 * @param id  The role id of the portal role to load
		 */
		public LoadByRoleIdQuery(String id)
		{
			super();
			_roleId = id;
		}

		/**
		 * Creates an unmarshaller for the role.portalrole objects.
		 *
		 * @return    The unmarshaller initialized to create
		 * role.portalrole objects
		 */
		@Override
		protected DbUnmarshaller createUnmarshaller()
		{
			// The alias "pr" has to match the table alias in prepareStatement's SQL.
			DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(PortalRoleDbMap.MAP, "pr");
			return um;
		}

		/**
		 * @param con  The database connection to use
		 * @return  The statement created
		 * @exception SQLException  If the statement cannot be prepared
		 */
		@Override
		protected Statement prepareStatement(Connection con) throws SQLException
		{
			StringBuffer sql = new StringBuffer();

			//  SELECT Installed Roles details
			sql.append("SELECT " + PortalRoleDbMap.MAP.getSelectColumnListSql("pr"));
			sql.append(" FROM " + PortalRoleDbMap.MAP.getTableName() + " pr");
			// Applying LOWER to both sides makes the match ignore case. Because the function wraps
			// the column, a plain index on role_id may not be used.
			sql.append(" WHERE LOWER(role_id) = LOWER(?)");
            sql.append(" AND row_status = 0");

			PreparedStatement stmt = con.prepareStatement(sql.toString());

            // The parameter is bound as a national string, and the Oracle flag selects how DbUtil
            // binds it.
            DbUtil.setNString(stmt, 1, _roleId, _bbDatabase.isOracle());

			return stmt;
		}

	}

    /**
     * Loads all the secondary roles of a user.
     *
     */
    public class LoadSecondaryRolesByUserIdQuery extends UnmarshallSelectQuery
    {
        /**
         * This starts unset; prepareStatement asserts it has been set before binding.
         */
        Id _userId = Id.UNSET_ID;

        // Selects which secondary roles of the user are loaded. The default value is false.
        // False: load only the valid secondary roles,
        // True: load only the invalid secondary roles,
        boolean disableSecondaryRolesFlag = false;

        /**
         * Constructor for the LoadSecondaryRolesByUserIdQuery object
         *
         * @param id
         *            The user identifier.
         */
        public LoadSecondaryRolesByUserIdQuery(Id id)
        {
            super();
            _userId = id;
        }

        /**
         * Constructor for the LoadSecondaryRolesByUserIdQuery object
         *
         * @param id
         *            The user identifier.
         * @param disableRolesFlag
         *            The flag to determine how the secondary roles are queried.
         */
        public LoadSecondaryRolesByUserIdQuery(Id id, boolean disableRolesFlag)
        {
            super();

            _userId = id;
            // False keeps the links with row_status 0. True keeps only those with a nonzero
            // status.
            disableSecondaryRolesFlag = disableRolesFlag;
        }

        /**
         * Creates an unmarshaller for the role.portalrole objects.
         *
         * @return The unmarshaller initialized to create portalrole objects
         */
        @Override
        protected DbUnmarshaller createUnmarshaller()
        {
            // The alias "pr" has to match the alias in the SQL below.
            DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(PortalRoleDbMap.MAP, "pr");
            return um;
        }

        /**
         * Prepares the query's select statement for execution.
         *
         * @param con
         *            The database connection to use
         * @return The statement created
         */
        @Override
        protected Statement prepareStatement(Connection con) throws SQLException,
                PersistenceException
        {
            StringBuffer sql = new StringBuffer();

            // SELECT portal role details
            sql.append("SELECT " + PortalRoleDbMap.MAP.getSelectColumnListSql("pr"));
            // The trailing comma begins a comma join; the join condition is added at the end.
            sql.append(" FROM " + PortalRoleDbMap.MAP.getTableName() + " pr, ");
            sql.append("      " + UserRoleDbMap.MAP.getTableName() + " ur");
            sql.append(" WHERE ur.users_pk1 = ?");
            // Always load only the valid portal roles.
            sql.append("       AND pr.row_status = 0");

            // The flag is used to load the valid or invalid secondary roles.
            if (!disableSecondaryRolesFlag)
            {
                sql.append("       AND ur.row_status = 0");
            }

            // Exactly one of the two row-status conditions is appended, so the user-role filter is
            // never left out.
            if (disableSecondaryRolesFlag)
            {
                sql.append("       AND ur.row_status != 0");
            }

            // Without this join condition the query would pair every role with every user-role
            // row.
            sql.append("       AND pr.pk1 = ur.institution_roles_pk1");

            // This check runs before the statement is prepared, so an unset id fails without
            // opening a statement.
            _userId.assertIsSet();

            PreparedStatement stmt = con.prepareStatement(sql.toString());
            Bb5Util.setId(stmt, 1, _userId);

            return stmt;
        }
    }

    /**
    * Loads primary role of a user regardless of the user row status.
    *
    */
    public class LoadPrimaryRoleByUserIdQuery extends UnmarshallSelectQuery
    {
        /**
         * This starts unset; prepareStatement asserts it has been set before binding.
         */
        Id _userId = Id.UNSET_ID;

        /**
         * Constructor for the LoadPrimaryRoleByUserIdQuery object
         *
         * @param id
         *            The user identifier.
         */
        public LoadPrimaryRoleByUserIdQuery(Id id)
        {
            super();
            _userId = id;
        }

        /**
         * Creates an unmarshaller for the portalrole objects.
         *
         * @return The unmarshaller initialized to create portalrole objects
         */
        @Override
        protected DbUnmarshaller createUnmarshaller()
        {
            // The alias "pr" has to match the alias in the SQL below.
            DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(PortalRoleDbMap.MAP, "pr");
            return um;
        }

        /**
         * Prepares the query's select statement for execution.
         *
         * @param con
         *            The database connection to use
         * @return The statement created
         */
        @Override
        protected Statement prepareStatement(Connection con) throws SQLException,
                PersistenceException
        {
            StringBuffer sql = new StringBuffer();

            // SELECT portal role details
            sql.append("SELECT " + PortalRoleDbMap.MAP.getSelectColumnListSql("pr"));
            sql.append(" FROM " + PortalRoleDbMap.MAP.getTableName() + " pr, ");
            sql.append("      " + UserDbMap.MAP.getTableName() + " u");
            // The user's row status is not checked, so deleted or disabled users still resolve.
            sql.append(" WHERE u.pk1 = ?");
            // A primary role with a nonzero row status yields no row.
            sql.append("       AND pr.row_status = 0");
            sql.append("       AND pr.pk1 = u.institution_roles_pk1");

            // This check runs before the statement is prepared, so an unset id fails without
            // opening a statement.
            _userId.assertIsSet();

            PreparedStatement stmt = con.prepareStatement(sql.toString());
            Bb5Util.setId(stmt, 1, _userId);

            return stmt;
        }
    }
}
