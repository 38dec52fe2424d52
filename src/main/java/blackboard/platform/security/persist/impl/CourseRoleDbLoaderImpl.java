/*
 * Reads course roles from the course_roles table through CourseRoleDbMap, by primary key, by
 * identifier string, by membership role enum, by granted entitlement, or all at once. Each
 * no-connection overload passes a null connection to its two-argument form. Identifier lookups,
 * and so enum lookups, go through the persistence manager's cache under keys named
 * CourseRoleDbLoader. refreshCache clears the entries filtered by that name, and
 * CourseRoleDbPersisterImpl asks for that refresh after each write. Id, entitlement and full-table
 * loads query the database on every call.
 */
package blackboard.platform.security.persist.impl;

import blackboard.data.course.CourseMembership;
import blackboard.db.DbUtil;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.impl.CourseMembershipDbMap;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.platform.security.CourseRole;
import blackboard.platform.security.persist.CourseRoleDbLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class CourseRoleDbLoaderImpl extends NewBaseDbLoader<CourseRole> implements CourseRoleDbLoader {

    @Override
    public CourseRole loadById(Id id) throws KeyNotFoundException, PersistenceException {
        return loadById(id, null);
    }

    @Override
    public CourseRole loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
        // Not cached: each call queries the pk1 column, reached through the "id" property name
        // declared in CourseRoleDbMap.
        SimpleSelectQuery query = new SimpleSelectQuery(CourseRoleDbMap.MAP);
        query.addWhere("id", id);
        return (super.loadObject(query, con));
    }

    @Override
    public CourseRole loadByIdentifier(String strIdentifier) throws KeyNotFoundException, PersistenceException {
        return loadByIdentifier(strIdentifier, null);
    }

    @Override
    public CourseRole loadByIdentifier(String strIdentifier, Connection con) throws KeyNotFoundException,
                                                                                    PersistenceException {
        CacheEh cache = _pm.getCache();
        // The loader name in the key is what the FilterCacheByLoader in refreshCache matches, so a
        // key under another name would outlive a refresh. The identifier parameter gives each role
        // its own entry.
        CacheKey ck = new CacheKey("CourseRoleDbLoader", "loadByIdentifier");
        ck.addParameter(strIdentifier);

        CourseRole value = null;
        try
        {
            value = (CourseRole)cache.getValue(ck);
        }
        catch (Exception e)
        {
            // A cache read failure becomes an unchecked exception rather than a fallback to the
            // database.
            throw new RuntimeException("Error retrieving object from the cache", e);
        }

        // A null from the cache counts as a miss, so the query runs and its result is stored under
        // the same key.
        if (value == null)
        {
            SimpleSelectQuery query = new SimpleSelectQuery(CourseRoleDbMap.MAP);
            query.addWhere("Identifier", strIdentifier);

            value = super.loadObject(query, con);

            try
            {
                cache.addEntry(ck, value);
            }
            catch (Exception e)
            {
                // A failed cache write ends the call with PersistenceException, so the role just
                // loaded is not returned.
                throw new PersistenceException("Error adding object to cache.", e);
            }
        }
        return value;
    }

    @Override
    public final CourseRole loadByCourseRole(CourseMembership.Role crsRole) throws KeyNotFoundException, PersistenceException {
        return loadByCourseRole(crsRole, null);
    }

    @Override
    public final CourseRole loadByCourseRole(CourseMembership.Role crsRole, Connection con) throws KeyNotFoundException, PersistenceException {
        // The enum becomes its course_role column string through the same mapping
        // CourseMembershipDbMap uses, so this lookup shares the identifier cache entry.
        String strIdentifier = CourseMembershipDbMap.COURSE_ROLE_MAPPING.enumToString(crsRole);
        return loadByIdentifier(strIdentifier, con);
    }

    @Override
    public List<CourseRole> loadWithEntitlement(String uid) throws PersistenceException {
        return loadWithEntitlement(uid, null);
    }

    @Override
    public List<CourseRole> loadWithEntitlement(String uid, Connection con) throws PersistenceException {
    	LoadWithEntitlementQuery query = new LoadWithEntitlementQuery(uid);
        return (super.loadList(query, con));
    }

    @Override
    public List<CourseRole> loadAll() throws PersistenceException {
        return loadAll(null);
    }

    @Override
    public List<CourseRole> loadAll(Connection con) throws PersistenceException {
        // No where clause, so this reads every row of course_roles, uncached.
        SimpleSelectQuery query = new SimpleSelectQuery(CourseRoleDbMap.MAP);
        return (super.loadList(query, con));
    }

	@Override
    public void refreshCache()
	{
		FilterCacheByLoader filter = new FilterCacheByLoader("CourseRoleDbLoader");
		_pm.getCache().clear(filter);
	}
	
    @Override
	public String getCacheFileName() {
		return "course_roles_hashref.db";
	}


    /**
     * Selects the course roles granted one entitlement uid by joining course_roles to
     * course_roles_entitlement on course_role, with results ordered by course_role.
     */
    public class LoadWithEntitlementQuery extends UnmarshallSelectQuery
    {
    	//convenience variable
    	String _uid = null;

    	public LoadWithEntitlementQuery(String uid)
    	{
    		_uid = uid;
    	}

    	@Override
        protected DbUnmarshaller createUnmarshaller()
        {
           // The alias cr must match the one passed to getSelectColumnListSql, so the unmarshaller
           // reads the columns under that prefix.
           DbUnmarshaller um = new DbBbObjectMapUnmarshaller(CourseRoleDbMap.MAP, "cr");
           return (um);
        }

    	@Override
        protected Statement prepareStatement(Connection con) throws SQLException
        {
           StringBuffer sql = new StringBuffer();

           sql.append("SELECT " + CourseRoleDbMap.MAP.getSelectColumnListSql("cr"));
           sql.append(" FROM " + CourseRoleDbMap.MAP.getTableName() + " cr,");
           sql.append("      " + CourseRoleEntitlementDbMap.MAP.getTableName() + " cre");
           sql.append(" WHERE cr.course_role = cre.course_role");
           sql.append("   AND cre.entitlement_uid = ?");
           sql.append(" ORDER BY cr.course_role");

           // The uid is bound to the single placeholder after preparing, rather than spliced into
           // the SQL text.
           PreparedStatement stmt = con.prepareStatement(sql.toString());

           //entitlement uid
           DbUtil.setString(stmt, 1, _uid);

           return (stmt);
        }
    }
}
