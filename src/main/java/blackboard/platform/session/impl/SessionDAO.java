/*
 * Reads and writes BbSessionImpl rows of the sessions table through SimpleDAO, using a full column
 * map built by buildMap. A second map holding only the id and timestamp is used to write the last
 * access time. One shared instance is reached through Factory. Updates, access-time writes and
 * removals also flush BbSessionCache, so a cached session does not outlive a changed or deleted
 * row. Lookups by hash return null when no row matches, and loadByIds skips ids whose row is gone.
 */
package blackboard.platform.session.impl;

import blackboard.base.IFactory;
import blackboard.base.SingletonFactory;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.InsertProcedureQuery;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.impl.UpdateQuery;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionType;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SessionDAO extends SimpleDAO<BbSessionImpl>
{

    /**
     * The constructor is private, so this eagerly built instance is the only one.
     */
    public static IFactory<SessionDAO> Factory = SingletonFactory.getFactory(new SessionDAO());
    /**
     * It holds only two mappings. An UpdateQuery built from it writes only the timestamp column of
     * the row found by session_id.
     */
    private final DbObjectMap _updateTimestampMap = new DbBbObjectMap(BbSessionImpl.class, "sessions");

    private SessionDAO()
    {
        super(buildMap());
        _updateTimestampMap.addMapping(new DbIdMapping("id", BbSessionImpl.DATA_TYPE, "session_id", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
        // Timestamp is INPUT on update here but NONE in the main map, so only
        // persistSessionAccessTime ever writes this column.
        _updateTimestampMap.addMapping(new DbCalendarMapping("Timestamp", "timestamp", DbMapping.Use.NONE, DbMapping.Use.INPUT, false));
    }

    private static DbObjectMap buildMap()
    {
        DbObjectMap map = new DbBbObjectMap(BbSessionImpl.class, "sessions");
        map.addMapping(new DbIdMapping("id", BbSessionImpl.DATA_TYPE, "session_id", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
        map.addMapping(new DbStringMapping("UserName", "user_id", DbMapping.Use.NONE, DbMapping.Use.INPUT, false, true));
        // IdHash, IdSecureHash, IdFileServerHash and IdFileOneTimeHash are the attributes that the
        // loadSession and loadByHash lookups filter on.
        map.addMapping(new DbStringMapping("IdHash", "md5", DbMapping.Use.NONE, DbMapping.Use.INPUT, false));
        map.addMapping(new DbStringMapping("IdSecureHash", "secured_md5", DbMapping.Use.NONE, DbMapping.Use.INPUT, false));
        map.addMapping(new DbStringMapping("BatchUid", "batch_uid", DbMapping.Use.NONE, DbMapping.Use.INPUT, false, true));
        map.addMapping(new DbCalendarMapping("Timestamp", "timestamp", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
        map.addMapping(new DbStringMapping("OneTimeToken", "one_time_token", DbMapping.Use.NONE, DbMapping.Use.INPUT, false));
        map.addMapping(new DbIdMapping("UserId", User.DATA_TYPE, "user_id_pk1", DbMapping.Use.NONE, DbMapping.Use.INPUT, false));
        map.addMapping(new DbIntegerMapping("UserIdPk2", "user_id_sos_id_pk2", DbMapping.Use.NONE, DbMapping.Use.INPUT, false));
        map.addMapping(new DbStringMapping("Fingerprint", "fingerprint", DbMapping.Use.NONE, DbMapping.Use.INPUT, false));
        map.addMapping(new DbStringMapping("IdFileServerHash", "file_server_md5", DbMapping.Use.NONE, DbMapping.Use.INPUT, false));
        map.addMapping(new DbStringMapping("IdFileOneTimeHash", "file_onetime_md5", DbMapping.Use.NONE, DbMapping.Use.INPUT, false));

        return map;
    }

    public DbObjectMap getDbObjectMap()
    {
        return getDAOSupport().getMap();
    }
    
    public void insertSession(BbSessionImpl session)
    {
        InsertProcedureQuery insertQuery = new InsertProcedureQuery(getDAOSupport().getMap(), session);
        getDAOSupport().execute(insertQuery);
    }

    public void updateSession(BbSessionImpl session)
    {
        //Flush the cached session even if persisting fails
        try
        {
            // The main map leaves Timestamp as NONE, so persist does not change the stored access
            // time.
            persist(session);
        }
        finally
        {
            // The cache is flushed in finally, so a stale copy is dropped even when persist fails.
            // The persist exception still propagates after the flush.
            BbSessionCache.getInstance().flush(session);
        }
    }
    
    public void removeSession(BbSession session)
    {
        BbSessionCache cache = BbSessionCache.getInstance();
        //Remove the session from the cache if present
        cache.flushByMd5( session.getBbSessionIdMd5() );
        // The cache entry is already gone before the delete runs, so if the stored procedure
        // fails, the row stays but is no longer cached.
        RemoveSessionQuery query = new RemoveSessionQuery(session);
        getDAOSupport().execute(query);
    }

    public BbSessionImpl loadSession(String hash, boolean secured)
    {
        try
        {
            SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
            // true filters on the secured_md5 column and false on md5. The BbSessionType overload
            // can also filter on the file server hash.
            query.addWhere(secured ? "IdSecureHash" : "IdHash", hash);
            return getDAOSupport().load(query);
        }
        catch(KeyNotFoundException kne)
        {
            return null;
        }
    }

    /**
     * Loads the session by the hash of the given kind; null when no session has it.
     */
    public BbSessionImpl loadSession(String hash, BbSessionType type)
    {
        String hashAttribute;
        // Any type other than Secure or FileServer falls through to IdHash. A null type throws
        // NullPointerException at the switch.
        switch (type)
        {
            case Secure:
                hashAttribute = "IdSecureHash";
                break;
            case FileServer:
                hashAttribute = "IdFileServerHash";
                break;
            default:
                hashAttribute = "IdHash";
        }
        return loadByHash(hashAttribute, hash);
    }

    /**
     * Loads the session by its one-time file server hash; null when no session has it.
     */
    public BbSessionImpl loadFileServerSessionOneTime(String hash)
    {
        return loadByHash("IdFileOneTimeHash", hash);
    }

    private BbSessionImpl loadByHash(String hashAttribute, String hash)
    {
        try
        {
            SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
            query.addWhere(hashAttribute, hash);
            // Only KeyNotFoundException becomes null. Any other load failure reaches the caller.
            return getDAOSupport().load(query);
        }
        catch(KeyNotFoundException kne)
        {
            return null;
        }
    }

    /**
     * Loads the sessions of the given ids; ids without a session are left out.
     */
    public List<BbSessionImpl> loadByIds(List<Id> ids)
    {
        List<BbSessionImpl> sessions = new ArrayList<BbSessionImpl>();
        // Each id is loaded with its own query, and the results keep the order of ids.
        for (Id id : ids)
        {
            try
            {
                sessions.add(getDAOSupport().loadById(id));
            }
            catch(KeyNotFoundException kne)
            {
                // the session ended since the id was read
            }
        }
        return sessions;
    }

    public List<BbSession> loadActiveSessions()
    {
        try
        {
            SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
            // There is no where clause, so every stored session row is returned.
            query.run();
            
            return new QueryLoader<BbSession>().getResults(query);
        }
        catch(Exception e)
        {
            // The failure is only logged, and an empty list is returned. A caller cannot tell a
            // failed query from a table with no sessions.
            LogServiceFactory.getInstance().logWarning("", e);
        }
        
        return new ArrayList<BbSession>();
    }

    public void updateSessionAccessTime(BbSessionImpl sessionImpl, long sessionAccessUpdateMinInterval)
    {
        long currentLatTime = sessionImpl.getLastAccessTimeMillis();
        long now = new Date().getTime();
        // The comparison is strict. With an interval of 60000, a last access of 1000000 and now
        // 1060000, the gap is exactly 60000 and nothing is written. At now 1060001 the time is
        // updated.
        if( sessionAccessUpdateMinInterval <  (now - currentLatTime) )
        {
            // The new time is set before the write because the UpdateQuery reads Timestamp from
            // the object. The catch restores the old value so that memory matches the stored row.
            sessionImpl.setLastAccessTimeMillis(now);
            try
            {   
                persistSessionAccessTime(sessionImpl);
            }
            catch ( Exception e )
            {
                sessionImpl.setLastAccessTimeMillis( currentLatTime );
                LogServiceFactory.getInstance().logError( "Error updating sessions.timestamp", e );
            }
            finally 
            {
                // Flushed on success and on failure, so the next read does not see a cached
                // session with a different time.
                BbSessionCache.getInstance().flush(sessionImpl);
            }
        }
    }
    
    protected void persistSessionAccessTime(BbSessionImpl obj)
    {
        UpdateQuery query = new UpdateQuery(_updateTimestampMap, obj);
        getDAOSupport().execute(query);
    }
    
    private static class RemoveSessionQuery extends StoredProcedureQuery
    {
        public RemoveSessionQuery(BbSession session)
        {
            super("sessions_rm", PARAM_LIST);
            _session = session;
        }
        
        protected void marshallParams(CallableStatement stmt)
            throws SQLException
        { 
            // The session's integer id is bound as the procedure's only parameter, p1.
            DbUtil.setInteger(stmt, 1, _session.getBbSessionId());
        }
        
        private final BbSession _session;
        
        private static final String[] PARAM_LIST = { "p1"} ;
    }
}
