/*
 * Maps an HTTP request to a session. The token comes from the request attribute "session-id", then
 * any cookie whose name starts with "session_id", then the "bsession_md5" parameter. A pooled
 * session for the token is revalidated against the database; on a pool miss,
 * LoadSessionInfoFromMd5Query loads the sessions row and a new Bb5Session is added to the
 * ActiveSessionPool. Any failure yields an AnonymousSessionImpl, and every result is cached in a
 * request attribute so repeat calls in one request skip both pool and database. safeGetSession
 * first creates a guest session row and cookie when the request has no persisted token.
 * serviceInit must run first, because it creates the pool, log and digest.
 */
package blackboard.apps.bb5.session;

import blackboard.base.InitializationException;
import blackboard.data.user.User;
import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.BbServiceException;
import blackboard.platform.BbServiceManager;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.log.LogService;
import blackboard.platform.security.authentication.RDBMSAuthUtil;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerService;
import blackboard.platform.vxi.service.VirtualSystemException;
import blackboard.util.StringUtil;

import java.security.AccessController;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedExceptionAction;
import java.security.SecureRandom;
import java.sql.Connection;
import java.util.Date;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public final class Bb5SessionManagerService implements BbSessionManagerService
{

    public Bb5SessionManagerService()
    {
    }

    /**
     * Builds a fresh pool on every call; _md is static, so each init also replaces the digest
     * shared by all instances. A missing MD5 provider aborts init with InitializationException.
     */
    public void serviceInit(ConfigurationService configurationservice)
        throws InitializationException, BbServiceException
    {
        _sessionPool = new ActiveSessionPool();
        _log = BbServiceManager.getLogService();
        try
        {
            _md = MessageDigest.getInstance("MD5");
        }
        catch(NoSuchAlgorithmException nsa)
        {
            throw new InitializationException(nsa);
        }
    }

    public Class getServiceInterface()
    {
        // Returns the BbSessionManagerService interface, looked up once and then cached in the
        // static field.
        return class$blackboard$platform$session$BbSessionManagerService != null ? class$blackboard$platform$session$BbSessionManagerService : (class$blackboard$platform$session$BbSessionManagerService = classForName("blackboard.platform.session.BbSessionManagerService"));
    }

    /**
     * Startup and shutdown do no work: all state is set up in serviceInit, and the pool is not
     * cleared here.
     */
    public void serviceShutdown()
        throws BbServiceException
    {
    }

    public void serviceStartup()
        throws BbServiceException
    {
    }

    public BbSession safeGetSession(HttpServletRequest req, HttpServletResponse res)
    {
        Context ctx = null;
        try
        {
            // The ContextManager is looked up on each call; any failure, including a null manager
            // causing a NullPointerException on getContext, becomes a RuntimeException that does
            // not carry the cause.
            ContextManager cm = (ContextManager)BbServiceManager.safeLookupService(class$blackboard$platform$context$ContextManager != null ? class$blackboard$platform$context$ContextManager : (class$blackboard$platform$context$ContextManager = classForName("blackboard.platform.context.ContextManager")));
            ctx = cm.getContext();
        }
        catch(Exception e)
        {
            throw new RuntimeException("Unable to retrieve Context.");
        }
        return safeGetSession(req, res, ctx);
    }

    public BbSession safeGetSession(HttpServletRequest req, HttpServletResponse res, Context ctx)
    {
        // Both the guest-creation path and the final getSession need ctx, so null is rejected
        // before any work.
        if(ctx == null)
        {
            throw new RuntimeException("Unable to proceed using null Context.");
        }
        BbSession session = null;
        String bbSessionIdMd5 = null;
        boolean sessionSetupCorrectly = false;
        try
        {
            // Counts as set up only when a non-empty token exists and RDBMSAuthUtil reports its
            // cookie persisted; any exception, such as BbSessionNotFoundException when no token is
            // present, leaves the flag false and takes the guest path.
            bbSessionIdMd5 = loadSessionMd5(req);
            sessionSetupCorrectly = bbSessionIdMd5 != null && bbSessionIdMd5.length() > 0 && RDBMSAuthUtil.sessionCookiePersisted(bbSessionIdMd5);
        }
        catch(Exception exception) { }
        if(!sessionSetupCorrectly)
        {
            Id userId = null;
            try
            {
                // New sessions are made only when there is no user or the user name is "guest";
                // any other user gets a PersistenceException, which the catch below turns into a
                // RuntimeException.
                User user = ctx.getUser();
                if(user != null && !"guest".equals(user.getUserName()))
                    throw new PersistenceException("Cannot create session for non-guest user.");
                // The row is created under a random placeholder token A, read back by A to learn
                // its numeric id N, and then row N is switched to a second random token B, so the
                // cookie carries B and never A.
                String fakeMd5 = newSessionToken();
                CreateGuestSessionQuery createGuestSessionQuery = new CreateGuestSessionQuery(fakeMd5);
                BbServiceManager.getPersistenceService().getDbPersistenceManager().runDbQuery(createGuestSessionQuery);
                LoadSessionInfoFromMd5Query sessionInfoQuery = new LoadSessionInfoFromMd5Query(fakeMd5);
                BbServiceManager.getPersistenceService().getDbPersistenceManager().runDbQuery(sessionInfoQuery);
                int sessionId = sessionInfoQuery.getBbSessionId();
                bbSessionIdMd5 = newSessionToken();
                if(StringUtil.notEmpty(bbSessionIdMd5))
                    bbSessionIdMd5 = bbSessionIdMd5.toLowerCase();
                else
                    bbSessionIdMd5 = null;
                UpdateSessionMd5Query updateSessionMd5Query = new UpdateSessionMd5Query(sessionId, bbSessionIdMd5);
                BbServiceManager.getPersistenceService().getDbPersistenceManager().runDbQuery(updateSessionMd5Query);
                // The update must touch exactly one row: 0 means row N was not found, and more
                // than 1 means several rows share that id; both abort with no cookie set.
                int rowsModified = updateSessionMd5Query.getRowsModified();
                if(rowsModified == 0)
                    throw new PersistenceException("Error: Unable to update session record.");
                if(rowsModified > 1)
                    throw new PersistenceException("Error: Multiple session records updated.");
            }
            catch(Exception e)
            {
                // Only the exception's class name and message reach the RuntimeException; the
                // stack trace goes to standard error.
                e.printStackTrace();
                throw new RuntimeException("Unable to persist session record: " + e.getClass().getName() + ": " + e.getMessage());
            }
            // loadSessionMd5 strips the "@@" prefix again, and path "/" sends the cookie for every
            // path on the host.
            Cookie sessionCookie = new Cookie("session_id", "@@" + bbSessionIdMd5);
            sessionCookie.setPath("/");
            res.addCookie(sessionCookie);
            // The attribute lets getSession below find the new token in this same request, before
            // the browser has returned the cookie.
            req.setAttribute("session-id", bbSessionIdMd5);
        }
        session = getSession(req, ctx);
        return session;
    }

    public BbSession getSession(HttpServletRequest req, Context ctx)
    {
        // A session already resolved for this request is returned at once, with no pool lookup,
        // database check or access-time update.
        BbSession bbSession = getSessionFromRequestCache(req);
        if(bbSession != null)
            return bbSession;
        try
        {
            String bbSessionIdMd5 = loadSessionMd5(req);
            // Pool and database are read outside the lock, then the pool is checked again inside
            // it, so two requests with one token build a single Bb5Session without holding the
            // lock during the query.
            bbSession = _sessionPool.lookupBbSession(bbSessionIdMd5);
            if(bbSession == null)
            {
                LoadSessionInfoFromMd5Query query = loadSessionInfoFromMd5(bbSessionIdMd5, ctx);
                synchronized(_sessionPool)
                {
                    bbSession = _sessionPool.lookupBbSession(bbSessionIdMd5);
                    if(bbSession == null)
                    {
                        // The session gets the persistence manager of the context's virtual
                        // installation, matching the database the row was read from.
                        bbSession = new Bb5Session(BbPersistenceManager.getInstance(ctx.getVirtualInstallation()), query.getUserName(), query.getUserId(), query.getBbSessionId(), bbSessionIdMd5);
                        _sessionPool.addBbSession(bbSession);
                    }
                }
            }
            else
            {
                try
                {
                    // A pooled session is rechecked against its database row whenever it is not
                    // served from the request cache.
                    assertSessionValidity(req, bbSession, ctx);
                }
                catch(SessionRecycledException e)
                {
                    _log.logInfo("Cleaning up after recycled session", e);
                    // Release drops the pool entry and invalidates the old HttpSession, then a new
                    // one is started; on the retry the pool misses, so the session is rebuilt from
                    // the row or falls back to anonymous.
                    releaseSession(req);
                    req.getSession(true);
                    return getSession(req, ctx);
                }
            }
        }
        catch(Exception e)
        {
            // Any failure ends here, such as a missing token, a row that has gone, a blank user
            // name or a database error. A pooled session that failed revalidation is removed from
            // the pool, and the caller gets an anonymous session.
            _log.logDebug("Returning an anonymous session", e);
            if(bbSession != null)
                _sessionPool.removeSession(bbSession.getBbSessionIdMd5());
            try
            {
                bbSession = new AnonymousSessionImpl(BbPersistenceManager.getInstance(ctx.getVirtualInstallation()));
            }
            catch(Exception exc)
            {
                // Failure to build the anonymous session is rethrown without its cause.
                throw new RuntimeException("Initialization in error.");
            }
        }
        // Only Bb5Session keeps an access time; anonymous sessions are returned untouched.
        if(bbSession instanceof Bb5Session)
            ((Bb5Session)bbSession).updateLastAccessTime();
        // Anonymous results are cached too, so later calls in the same request return them without
        // retrying the lookup.
        attachSessionToRequestCache(req, bbSession);
        return bbSession;
    }

    /**
     * Ignores the request cache and any pooled entry: the pool entry for the token is dropped and
     * rebuilt from the current row, and the new session overwrites the request cache.
     */
    public BbSession refreshSession(HttpServletRequest req, Context ctx)
    {
        BbSession bbSession = null;
        try
        {
            String bbSessionIdMd5 = loadSessionMd5(req);
            _sessionPool.removeSession(bbSessionIdMd5);
            LoadSessionInfoFromMd5Query query = loadSessionInfoFromMd5(bbSessionIdMd5, ctx);
            synchronized(_sessionPool)
            {
                bbSession = new Bb5Session(BbPersistenceManager.getInstance(ctx.getVirtualInstallation()), query.getUserName(), query.getUserId(), query.getBbSessionId(), bbSessionIdMd5);
                _sessionPool.addBbSession(bbSession);
            }
        }
        catch(Exception e)
        {
            _log.logDebug("Returning an anonymous session", e);
            if(bbSession != null)
                _sessionPool.removeSession(bbSession.getBbSessionIdMd5());
            try
            {
                bbSession = new AnonymousSessionImpl(BbPersistenceManager.getInstance(ctx.getVirtualInstallation()));
            }
            catch(Exception exc)
            {
                throw new RuntimeException("Initialization in error.");
            }
        }
        if(bbSession instanceof Bb5Session)
            ((Bb5Session)bbSession).updateLastAccessTime();
        attachSessionToRequestCache(req, bbSession);
        return bbSession;
    }

    /**
     * Same flow as the context variant, but it uses the default persistence manager and the query
     * path that lets BbSessionNotFoundException through to the catch below.
     */
    public BbSession getSession(HttpServletRequest req)
    {
        BbSession bbSession = getSessionFromRequestCache(req);
        if(bbSession != null)
            return bbSession;
        try
        {
            String bbSessionIdMd5 = loadSessionMd5(req);
            bbSession = _sessionPool.lookupBbSession(bbSessionIdMd5);
            if(bbSession == null)
            {
                LoadSessionInfoFromMd5Query query = loadSessionInfoFromMd5(bbSessionIdMd5);
                synchronized(_sessionPool)
                {
                    bbSession = _sessionPool.lookupBbSession(bbSessionIdMd5);
                    if(bbSession == null)
                    {
                        bbSession = new Bb5Session(BbServiceManager.getPersistenceService().getDbPersistenceManager(), query.getUserName(), query.getUserId(), query.getBbSessionId(), bbSessionIdMd5);
                        _sessionPool.addBbSession(bbSession);
                    }
                }
            }
            else
            {
                try
                {
                    assertSessionValidity(req, bbSession);
                }
                catch(SessionRecycledException e)
                {
                    _log.logInfo("Cleaning up after recycled session", e);
                    releaseSession(req);
                    req.getSession(true);
                    return getSession(req);
                }
            }
        }
        catch(Exception e)
        {
            _log.logDebug("Returning an anonymous session", e);
            if(bbSession != null)
                _sessionPool.removeSession(bbSession.getBbSessionIdMd5());
            bbSession = new AnonymousSessionImpl(BbServiceManager.getPersistenceService().getDbPersistenceManager());
        }
        if(bbSession instanceof Bb5Session)
            ((Bb5Session)bbSession).updateLastAccessTime();
        attachSessionToRequestCache(req, bbSession);
        return bbSession;
    }

    private BbSession getSessionFromRequestCache(HttpServletRequest req)
    {
        // Keyed by the BbSession interface's fully qualified name; attachSessionToRequestCache
        // writes under the same key.
        return (BbSession)req.getAttribute((class$blackboard$platform$session$BbSession != null ? class$blackboard$platform$session$BbSession : (class$blackboard$platform$session$BbSession = classForName("blackboard.platform.session.BbSession"))).getName());
    }

    private void attachSessionToRequestCache(HttpServletRequest req, BbSession bbSession)
    {
        req.setAttribute((class$blackboard$platform$session$BbSession != null ? class$blackboard$platform$session$BbSession : (class$blackboard$platform$session$BbSession = classForName("blackboard.platform.session.BbSession"))).getName(), bbSession);
    }

    public List getActiveSessionList()
    {
        return _sessionPool.getActiveSessionList();
    }

    public void releaseSession(HttpServletRequest req)
    {
        try
        {
            String bbSessionMd5 = loadSessionMd5(req);
            _sessionPool.removeSession(bbSessionMd5);
        }
        catch(BbSessionNotFoundException bbsessionnotfoundexception)
        {
            // as far as we're concerned when releasing the session,
            // consider this good
        }

        // use HttpSession.invalidate() to kill off the JSP sessionId cookie
        HttpSession session = req.getSession(false);
        // Only an existing session that is not new is invalidated, so an HttpSession created
        // during this same request is kept.
        if(session != null && !session.isNew())
            session.invalidate();
    }

    private String loadSessionMd5(HttpServletRequest req)
        throws BbSessionNotFoundException
    {
        // The attribute comes first so a token issued earlier in this request by safeGetSession
        // wins over an older cookie.
        Object reqSessionId = req.getAttribute("session-id");
        if(reqSessionId instanceof String && ((String)reqSessionId).length() > 0)
            return (String)reqSessionId;
        Cookie cookies[] = req.getCookies();
        for(int i = 0; cookies != null && i < cookies.length; i++)
        {
            Cookie next = cookies[i];
            // Matching is a case-insensitive prefix test, and the first cookie with a value longer
            // than two characters wins: "@@abc" gives "abc", "abc" gives "abc", and a bare "@@" is
            // skipped.
            if(!next.getName().toLowerCase().startsWith("session_id"))
                continue;
            String sessMd5 = next.getValue();
            if(sessMd5 == null || sessMd5.length() <= 2)
                continue;
            if(sessMd5.startsWith("@@"))
                return sessMd5.substring(2);
            else
                return sessMd5;
        }

        // The request parameter is consulted last, only when no attribute or usable cookie
        // supplied a token.
        String sessionId = req.getParameter("bsession_md5");
        if(sessionId != null && sessionId.length() > 0)
            return sessionId;
        else
            throw new BbSessionNotFoundException("Bb Session Cookie not found -- please log in first");
    }

    private LoadSessionInfoFromMd5Query loadSessionInfoFromMd5(String sessionMd5, Context ctx)
        throws PersistenceException, BbSessionNotFoundException, VirtualSystemException
    {
        // Runs the query on a connection fetched explicitly from the virtual installation's
        // database; any Throwable, including the blank-user BbSessionNotFoundException, reaches
        // callers as a PersistenceException carrying only the message.
        LoadSessionInfoFromMd5Query query = new LoadSessionInfoFromMd5Query(sessionMd5);
        BbDatabase bbDb = BbDatabase.getInstance(ctx.getVirtualInstallation());
        ConnectionManager cMgr = null;
        Connection con = null;
        try
        {
            DatabaseContainer dc = new DatabaseContainer(bbDb);
            query.init(bbDb, dc);
            cMgr = bbDb.getConnectionManager();
            con = (Connection)AccessController.doPrivileged(new ConnectionPrivilegedAction(cMgr));
            query.executeQuery(con);
            if(query.getUserName() == null || query.getUserName().trim().equals(""))
                throw new BbSessionNotFoundException("No session found for user's cookie.  User has been logged out of database or has not been fully authenticated yet.");
        }
        catch(Throwable t)
        {
            throw new PersistenceException("Failure getting session: " + t.getLocalizedMessage());
        }
        finally
        {
            // Runs whenever the connection manager was obtained, even if fetching the connection
            // failed and con is still null.
            if(cMgr != null)
                cMgr.releaseConnection(con);
        }
        return query;
    }

    private LoadSessionInfoFromMd5Query loadSessionInfoFromMd5(String sessionMd5)
        throws PersistenceException, BbSessionNotFoundException
    {
        // Goes through the default persistence manager; a blank or whitespace-only user name means
        // no logged-in row and is reported as BbSessionNotFoundException.
        LoadSessionInfoFromMd5Query query = new LoadSessionInfoFromMd5Query(sessionMd5);
        BbServiceManager.getPersistenceService().getDbPersistenceManager().runDbQuery(query);
        if(query.getUserName() == null || query.getUserName().trim().equals(""))
            throw new BbSessionNotFoundException("No session found for user's cookie.  User has been logged out of database or has not been fully authenticated yet.");
        else
            return query;
    }

    public int getBbSessionId()
    {
        // The manager has no session of its own, so it reports -1.
        return -1;
    }

    private void assertSessionValidity(HttpServletRequest req, BbSession bbSession)
        throws BbSessionNotFoundException, PersistenceException, SessionRecycledException 
    {
        LoadSessionInfoFromMd5Query query = loadSessionInfoFromMd5(bbSession.getBbSessionIdMd5());
        // The token is considered recycled when its row now names a different user than the pooled
        // session, for example after the same token is issued to another login.
        if(query.getUserName() == null || !query.getUserName().equals(bbSession.getUserName()))
            throw new SessionRecycledException();
        else
            return;
    }

    private void assertSessionValidity(HttpServletRequest req, BbSession bbSession, Context ctx)
        throws BbSessionNotFoundException, PersistenceException, SessionRecycledException
    {
        LoadSessionInfoFromMd5Query query = loadSessionInfoFromMd5(bbSession.getBbSessionIdMd5(), ctx);
        if(query.getUserName() == null || !query.getUserName().equals(bbSession.getUserName()))
            throw new SessionRecycledException();
        else
            return;
    }

    private String getHashValue(String value)
    {
        if(value == null)
            return null;
        String output = getHexString(_md.digest(value.getBytes()));
        _md.reset();
        return output.toLowerCase();
    }

    /**
     * 16 bytes from the shared SecureRandom give a 32-character lowercase hex token.
     */
    private String newSessionToken()
    {
        byte bytes[] = new byte[16];
        _random.nextBytes(bytes);
        return getHexString(bytes).toLowerCase();
    }

    private String getHexString(byte myBytes[])
    {
        // Each byte becomes two characters, high nibble first; masking with 0xf0 before the shift
        // keeps negative bytes in range, so byte -1 gives 240 >> 4 = 15 and then 15, which becomes
        // "FF".
        char chars[] = new char[myBytes.length * 2];
        for(int i = 0; i < myBytes.length; i++)
        {
            chars[i * 2 + 1] = getChar(myBytes[i] & 0xf);
            chars[i * 2] = getChar((myBytes[i] & 0xf0) >> 4);
        }

        String ret = new String(chars);
        return ret;
    }

    private char getChar(int intTest)
    {
        char chRet = 48;
        // forDigit maps 0 to 15 onto a hex digit, which is upper-cased here; callers lower-case
        // the whole string afterwards.
        chRet = Character.toUpperCase(Character.forDigit(intTest, 16));
        return chRet;
    }

    /**
     * Shared by all threads, and also the lock object for the check-then-add on a pool miss.
     */
    private ActiveSessionPool _sessionPool;
    private LogService _log;
    private static MessageDigest _md;
    /**
     * One generator serves every instance for all session tokens.
     */
    private static final SecureRandom _random = new SecureRandom();
    private static final String HASH_ALGORITHM = "MD5";
    private static final int HEX_RADIX = 16;
    /**
     * Class objects cached after first lookup through classForName.
     */
    static Class class$blackboard$platform$session$BbSessionManagerService;
    static Class class$blackboard$platform$context$ContextManager;
    static Class class$blackboard$platform$session$BbSession;


    /**
     * Turns a missing class into the unchecked NoClassDefFoundError, so the lazy Class lookups can
     * be written inline.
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


    /**
     * Fetches a connection inside doPrivileged; a ConnectionNotAvailableException comes back
     * wrapped in PrivilegedActionException and is caught as a Throwable by loadSessionInfoFromMd5.
     */
    class ConnectionPrivilegedAction implements PrivilegedExceptionAction
    {

        public Object run()
            throws ConnectionNotAvailableException
        {
            return _mgr.getConnection();
        }

        ConnectionManager _mgr;

        ConnectionPrivilegedAction(ConnectionManager cMgr)
        {
            _mgr = cMgr;
        }
    }

    /**
     * Raised by assertSessionValidity and caught only in the getSession variants, where it
     * triggers release of the stale session and a retry.
     */
    static class SessionRecycledException extends Exception
    {

        public SessionRecycledException()
        {
        }
    }

}
