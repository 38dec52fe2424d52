/*
 * Represents one logged-in session. It holds the user name, user id, numeric session id and token
 * it was built with, plus its creation and last-access times. Other token columns are read on
 * demand from the sessions row with that numeric id. Registry keys are read, written and deleted
 * through the persistence manager. Global objects go to the platform session service when it can
 * store them, and otherwise to a synchronized map held by this instance. User, course and group
 * contexts for a request all come from one Bb5RequestContext, which is cached as a request
 * attribute.
 */
package blackboard.apps.bb5.session;

import blackboard.base.InitializationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.impl.SelectQuery;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.SessionFileManager;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.CourseContext;
import blackboard.platform.session.BbSessionManagerService;
import blackboard.platform.session.BbSessionManagerServiceEx;
import blackboard.platform.session.BbSessionManagerServiceFactory;
import blackboard.platform.session.GroupContext;
import blackboard.platform.session.RequestContext;
import blackboard.platform.session.UserContext;
import blackboard.platform.session.impl.BbSessionImpl;

import java.io.File;
import java.security.AccessController;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * isAuthenticated reports true unconditionally; the manager in this package builds instances only
 * after loadSessionInfoFromMd5 has found a non-blank user name for the token.
 */
class Bb5Session implements BbSession
{

    /**
     * Values are stored unchecked, and creation and last-access times start equal, so a fresh
     * session shows zero idle time until updateLastAccessTime runs.
     */
    public Bb5Session(BbPersistenceManager bbPm, String userName, Id userId, int sessionId, String sessionMd5)
        throws PersistenceException, KeyNotFoundException
    {
        _bbPm = bbPm;
        _userName = userName;
        _userId = userId;
        _bbSessionId = sessionId;
        _bbSessionIdMd5 = sessionMd5;
        _createTimeMillis = System.currentTimeMillis();
        _lastAccessTimeMillis = _createTimeMillis;
    }

    /**
     * Convenience method to lookup an instance of the Bb5RequestContext class. If the method
     * determines one already exists in the passed HttpServletRequest's attribute collection,
     * this instance is returned. If a Bb5RequestContext does not yet exist in the request,
     * one is created and set as an attribute in the request (subsequent lookups on the same
     * request will then use the previously instantiated object), then the new object is returned.
     * @param request the HttpServletRequest from which to retrieve or create a Bb5RequestContext
     * @return a Bb5RequestContext object
     */
    private Bb5RequestContext lookupContextProvider(HttpServletRequest request)
    {
        // The attribute key is the fully qualified name of Bb5RequestContext; its Class object is
        // fetched through classForName on first use and kept in the static field afterwards.
        Bb5RequestContext ctx = (Bb5RequestContext)request.getAttribute((class$blackboard$apps$bb5$session$Bb5RequestContext != null ? class$blackboard$apps$bb5$session$Bb5RequestContext : (class$blackboard$apps$bb5$session$Bb5RequestContext = classForName("blackboard.apps.bb5.session.Bb5RequestContext"))).getName());
        if(ctx == null)
        {
            // The new context is bound to this session and this request and stored under the same
            // key, so later user, course and group lookups on the request return this same object.
            ctx = new Bb5RequestContext(this, request);
            request.setAttribute((class$blackboard$apps$bb5$session$Bb5RequestContext != null ? class$blackboard$apps$bb5$session$Bb5RequestContext : (class$blackboard$apps$bb5$session$Bb5RequestContext = classForName("blackboard.apps.bb5.session.Bb5RequestContext"))).getName(), ctx);
        }
        return ctx;
    }

    protected BbPersistenceManager getPersistenceManager()
    {
        return _bbPm;
    }

    public int getBbSessionId()
    {
        return _bbSessionId;
    }

    public String getBbSessionIdMd5()
    {
        return _bbSessionIdMd5;
    }

    /**
     * Reads the same secured_md5 column as getBbSecureSessionIdMd5, and like every column getter
     * it runs a new query on each call with nothing cached.
     */
    public String getBbSSessionIdMd5()
    {
        return loadSessionColumn("secured_md5");
    }

    /**
     * The int session id widened to long, so for id 42 both this and getBbSessionId return 42.
     */
    public long getBbSessionKey()
    {
        return _bbSessionId;
    }

    public String getBbSecureSessionIdMd5()
    {
        return loadSessionColumn("secured_md5");
    }

    public String getBbFileServerSessionIdMd5()
    {
        return loadSessionColumn("file_server_md5");
    }

    public String getBbFileOneTimeSessionIdMd5()
    {
        return loadSessionColumn("file_onetime_md5");
    }

    /**
     * Reads a column of this session's row in the sessions table (null when it is not set).
     */
    private String loadSessionColumn(final String column)
    {
        // The one-element array lets the anonymous query write its result back to this method; it
        // stays null unless processRow runs.
        final String[] value = new String[1];
        try
        {
            _bbPm.runDbQuery(new SelectQuery()
            {
                protected Statement prepareStatement(Connection con) throws SQLException
                {
                    // The column name is concatenated into the SQL while the id is bound as a
                    // parameter; only the literal column names passed by the getters above reach
                    // here.
                    PreparedStatement ps = con.prepareStatement("select " + column + " from sessions where session_id = ?");
                    ps.setInt(1, _bbSessionId);
                    return ps;
                }

                protected void processRow(ResultSet rst) throws SQLException
                {
                    value[0] = rst.getString(1);
                }
            });
        }
        catch(PersistenceException pe)
        {
            // Wrapping in an unchecked exception lets the token getters keep signatures without a
            // throws clause.
            throw new PersistenceRuntimeException(pe);
        }
        return value[0];
    }

    public File getSessionDirectory()
        throws FileSystemException
    {
        // The directory is keyed by an Id built from the numeric session id and is created with
        // any missing parents on first call.
        File dir = getSessionFileManager().getRootDirectory(getSessionPkId());
        if(!dir.exists())
            dir.mkdirs();
        return dir;
    }

    public String getWebSessionDirectory()
        throws FileSystemException
    {
        // Uses the same Id as getSessionDirectory, so both name one session's storage; unlike that
        // method, this one makes no mkdirs call.
        return getSessionFileManager().getWebRootDirectory(getSessionPkId());
    }

    private SessionFileManager getSessionFileManager()
    {
        // Fetched from the factory on every call, selected by BbSessionImpl's data type and cast
        // to the session-specific manager.
        return (SessionFileManager)FileSystemServiceFactory.getInstance().getFileManager(BbSessionImpl.DATA_TYPE);
    }

    private Id getSessionPkId() throws FileSystemException
    {
        try
        {
            // Id creation failure is rethrown as FileSystemException so the directory methods need
            // to declare only that type.
            return Id.generateId(BbSessionImpl.DATA_TYPE, _bbSessionId);
        }
        catch(PersistenceException pe)
        {
            throw new FileSystemException(pe);
        }
    }

    public Object getGlobalObject(String key)
    {
        BbSessionManagerServiceEx mgr = getSessionManagerEx();
        // The store is chosen on each call, so values kept in the local map are not visible
        // through the service once a BbSessionManagerServiceEx is in place, and the reverse.
        return mgr != null ? mgr.loadObject(this, key) : _globalObjects.get(key);
    }

    public void setGlobalObject(String key, Object value)
    {
        BbSessionManagerServiceEx mgr = getSessionManagerEx();
        if(mgr != null)
            mgr.storeObject(this, key, value);
        else
            _globalObjects.put(key, value);
    }

    public void removeGlobalObject(String key)
    {
        BbSessionManagerServiceEx mgr = getSessionManagerEx();
        if(mgr != null)
            mgr.removeObject(this, key);
        else
            _globalObjects.remove(key);
    }

    /**
     * Returns the platform's session service, which keeps the global objects of its sessions, or
     * null when the legacy one is selected: it has no store for them, so they stay with this session.
     */
    private static BbSessionManagerServiceEx getSessionManagerEx()
    {
        BbSessionManagerService mgr = BbSessionManagerServiceFactory.getInstance();
        return mgr instanceof BbSessionManagerServiceEx ? (BbSessionManagerServiceEx)mgr : null;
    }

    public String encodeSessionContext(String url)
    {
        throw new RuntimeException("method not implemented");
    }

    public String encodeTemplateUrl(HttpServletRequest request, String url)
        throws PersistenceException, InitializationException
    {
        // A new ContextUrlHandler bound to this session and request is built for every URL
        // encoded.
        blackboard.platform.context.ContextUrlHandler hCtx = new blackboard.platform.context.ContextUrlHandler(this, request);
        return hCtx.encodeUrl(url);
    }

    /**
     * Implementation using a NavItemUrlHandler
     */

    public String encodeNavigationItemURL(HttpServletRequest request, String url)
    {
        // A new handler per call; it is given the request and this session, so its output can
        // differ per request.
        NavItemUrlHandler uHandler = new NavItemUrlHandler(request, this);
        return uHandler.encodeUrl(url);
    }

    public Id getUserId()
    {
        return _userId;
    }

    public String getUserName()
    {
        return _userName;
    }

    public boolean isAuthenticated()
    {
        return true;
    }

    /**
     * User, course and group lookups all return the same per-request Bb5RequestContext, which
     * implements all three context types.
     */
    public UserContext lookupUserContext(HttpServletRequest request)
    {
        return lookupContextProvider(request);
    }

    public RequestContext lookupRequestContext(HttpServletRequest request)
    {
        throw new RuntimeException("not implemented");
    }

    public CourseContext lookupCourseContext(HttpServletRequest request)
    {
        return lookupContextProvider(request);
    }

    public GroupContext lookupGroupContext(HttpServletRequest request)
    {
        return lookupContextProvider(request);
    }

    public String getGlobalKey(String key)
        throws PersistenceException
    {
        // The query carries the numeric id and key; it runs inside AccessController.doPrivileged
        // through DbExecutePrivilege, and its value is read only after the run returns.
        LoadSessionRegistryVal query = new LoadSessionRegistryVal(_bbSessionId, key);
        try
        {
            AccessController.doPrivileged(new DbExecutePrivilege(query, _bbPm));
        }
        catch(PrivilegedActionException pae)
        {
            // castException always throws, so the return below is reached only when the query ran
            // without error.
            castException(pae);
        }
        return query.getValue();
    }

    private void castException(PrivilegedActionException pae)
        throws PersistenceException
    {
        // A PersistenceException from the query is rethrown unchanged; any other checked exception
        // is wrapped, with the PrivilegedActionException kept as cause.
        Exception pException = pae.getException();
        if(pException instanceof PersistenceException)
            throw (PersistenceException)pException;
        else
            throw new PersistenceException("Failure persisting.", pae);
    }

    public void setGlobalKey(String key, String value)
        throws PersistenceException
    {
        // Unlike getGlobalKey, this runs directly on the persistence manager without a privileged
        // block.
        SetSessionRegistryValueQuery query = new SetSessionRegistryValueQuery(_bbSessionId, key, value);
        _bbPm.runDbQuery(query);
    }

    public void removeGlobalKey(final String key)
        throws PersistenceException
    {
        // Deletes the registry row that SetSessionRegistryValueQuery writes for this key.
        _bbPm.runDbQuery(new ModificationQuery()
        {
            protected Statement prepareStatement(Connection con) throws SQLException
            {
                PreparedStatement ps = con.prepareStatement("delete from session_inds where sesn_session_id = ? and ind_name = ?");
                ps.setInt(1, _bbSessionId);
                ps.setString(2, key);
                return ps;
            }
        });
    }

    public void setAttribute(String key, Object value, blackboard.platform.session.BbSession.Scope sessionScope)
    {
        throw new RuntimeException("method not implemented");
    }

    public Object getAttribute(String key, blackboard.platform.session.BbSession.Scope sessionScope)
    {
        throw new RuntimeException("method not implemented");
    }

    public Object removeAttribute(String key, blackboard.platform.session.BbSession.Scope sessionScope)
    {
        throw new RuntimeException("method not implemented");
    }

    public long getCreateTimeMillis()
    {
        return _createTimeMillis;
    }

    public long getLastAccessTimeMillis()
    {
        return _lastAccessTimeMillis;
    }

    /**
     * The manager calls this each time it returns this session, so the stored time marks the
     * latest lookup rather than the latest use.
     */
    protected void updateLastAccessTime()
    {
        _lastAccessTimeMillis = System.currentTimeMillis();
    }

    private BbPersistenceManager _bbPm;
    private String _userName;
    private Id _userId;
    private int _bbSessionId;
    private String _bbSessionIdMd5;
    private long _createTimeMillis;
    private long _lastAccessTimeMillis;
    /**
     * Fallback store for global objects; the synchronized wrapper keeps single get, put and remove
     * calls from concurrent requests sharing this session from corrupting the map.
     */
    private final Map _globalObjects = Collections.synchronizedMap(new HashMap());
    /**
     * Holds Bb5RequestContext's Class after the first lookup in lookupContextProvider.
     */
    static Class class$blackboard$apps$bb5$session$Bb5RequestContext;

    
    /**
     * Wraps one registry query so getGlobalKey can hand it to doPrivileged; run returns null
     * because the result is read from the query object itself.
     */
    private class DbExecutePrivilege implements PrivilegedExceptionAction
    {

        public Object run()
            throws Exception
        {
            _bbPm.runDbQuery(_query);
            return null;
        }

        private LoadSessionRegistryVal _query;
        private BbPersistenceManager _bbPm;

        private DbExecutePrivilege(LoadSessionRegistryVal query, BbPersistenceManager bbPm)
        {
            super();
            _query = query;
            _bbPm = bbPm;
        }

    }


    /**
     * Turns a missing class into the unchecked NoClassDefFoundError, so the lazy Class lookups can
     * be written inline in expressions.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

}
