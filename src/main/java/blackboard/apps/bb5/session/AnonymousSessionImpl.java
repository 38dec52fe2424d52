/*
 * Provides a BbSession with a fixed identity for work done without a logged-in user. Every id and
 * hash getter returns the same constants, isAuthenticated is false, and key, object and attribute
 * storage keep nothing. Request, course and group contexts are served by one Bb5RequestContext
 * cached as a request attribute, so repeated lookups within a request share it. Because the
 * session is not authenticated, that context's getUser returns null. Files go to the directories
 * of the unset user id, which all anonymous sessions share.
 */
package blackboard.apps.bb5.session;

import blackboard.base.InitializationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.context.ContextUrlHandler;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.SessionFileManager;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.CourseContext;
import blackboard.platform.session.GroupContext;
import blackboard.platform.session.RequestContext;
import blackboard.platform.session.UserContext;
import blackboard.platform.session.impl.BbSessionImpl;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

/**
 * This is an anonymous BbSession for use by service elements that need to perform transactional operations
 * beyond the scope of Blackboard's authenticated session proper.
 * 
 * @see blackboard.platform.session.BbSession
 */
class AnonymousSessionImpl 
implements BbSession {

    /**
     * Serves as both the session id and the session key; getBbSessionKey widens it to the long -1.
     */
    private static final int ANONYMOUS_BB_SESSION_ID = -1;
    
    /**
     * Returned by all five hash getters, so every instance reports the same hash.
     * ActiveSessionPool.addBbSession would throw for a second anonymous session added to the same
     * pool.
     */
    private static final String ANONYMOUS_BB_SESSION_ID_MD5 = "anonymous-session-default-md5";

    private static final String ANONYMOUS_SESSION_USER_NAME = "anonymous-session-default-username";

    /**
     * Unset id, so getUserId names no real user and the file manager is asked for the unset id's
     * directories.
     */
    private static final Id ANONYMOUS_SESSION_USER_ID = Id.UNSET_ID;

    private BbPersistenceManager _bbPm;
    /**
     * _lastAccessTimeMillis starts equal to the creation time and is not updated anywhere here, so
     * idle time counts from construction.
     */
    private long _createTimeMillis;
    private long _lastAccessTimeMillis;

    /**
     * Filled on first use through classForName; its name is the request-attribute key for the
     * cached context.
     */
    static Class bb5RequestContextClass;
    
    public AnonymousSessionImpl(BbPersistenceManager bbPm) {
        
        _bbPm = bbPm;
        
        _createTimeMillis = System.currentTimeMillis();
        _lastAccessTimeMillis = _createTimeMillis;
    }

    /**
     * This method will return a context provider that is valid for just the current request.  It will
     * create a new ContextProvider only when needed.  Otherwise it will return the instance that was 
     * previously created.
     * 
     * @return the context provider instance
     */
    private Bb5RequestContext lookupContextProvider(HttpServletRequest request) {

        // The attribute key is the fully qualified class name, so every lookup during one request
        // finds the same context object.
        Bb5RequestContext ctx = 
            (Bb5RequestContext)request.getAttribute(
                (bb5RequestContextClass != null ? bb5RequestContextClass : 
                    (bb5RequestContextClass = classForName("blackboard.apps.bb5.session.Bb5RequestContext"))).getName());

        // The first lookup in a request creates a context bound to this session. Later lookups
        // reuse it, keeping its lazily loaded course for the rest of the request.
        if (ctx == null) {
            
            ctx = new Bb5RequestContext(this, request);
            
            request.setAttribute(
                (bb5RequestContextClass != null ? bb5RequestContextClass : 
                    (bb5RequestContextClass = classForName("blackboard.apps.bb5.session.Bb5RequestContext"))).getName(), ctx);
        }

        return ctx;
    }

    /**
     * Protected accessor for the persistence manager given to the constructor.
     */
    protected BbPersistenceManager getPersistenceManager() {
        return _bbPm;
    }

    public int getBbSessionId() {
        return ANONYMOUS_BB_SESSION_ID;
    }

    public String getBbSessionIdMd5() {
        return ANONYMOUS_BB_SESSION_ID_MD5;
    }

    /**
     * The one id hash of the anonymous session serves for all of its hashes.
     */
    public String getBbSSessionIdMd5() {
        return ANONYMOUS_BB_SESSION_ID_MD5;
    }

    public long getBbSessionKey() {
        return ANONYMOUS_BB_SESSION_ID;
    }

    public String getBbSecureSessionIdMd5() {
        return ANONYMOUS_BB_SESSION_ID_MD5;
    }

    public String getBbFileServerSessionIdMd5() {
        return ANONYMOUS_BB_SESSION_ID_MD5;
    }

    public String getBbFileOneTimeSessionIdMd5() {
        return ANONYMOUS_BB_SESSION_ID_MD5;
    }

    /**
     * All anonymous sessions share the directory of the unset session id.
     */
    public File getSessionDirectory() throws FileSystemException {
        File dir = getSessionFileManager().getRootDirectory(ANONYMOUS_SESSION_USER_ID);
        // The directory is created on first use, together with any missing parent directories.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public String getWebSessionDirectory() throws FileSystemException {
        return getSessionFileManager().getWebRootDirectory(ANONYMOUS_SESSION_USER_ID);
    }

    private SessionFileManager getSessionFileManager() {
        return (SessionFileManager) FileSystemServiceFactory.getInstance().getFileManager(BbSessionImpl.DATA_TYPE);
    }

    /**
     * Returns the URL unchanged, with no session data added.
     */
    public String encodeSessionContext(String url) {
        return url;
    }
    
    public String encodeNavigationItemURL(HttpServletRequest request, String url) {
        
        // A new handler is built for each call from the request and this session.
        NavItemUrlHandler uHandler = new NavItemUrlHandler(request, this);
        
        return uHandler.encodeUrl(url);
    }
    
    public String encodeTemplateUrl(HttpServletRequest request, String url)
            throws PersistenceException, InitializationException {

        ContextUrlHandler hCtx = new ContextUrlHandler(this, request);
        
        return hCtx.encodeUrl(url);
    }

    public Id getUserId() {
        return ANONYMOUS_SESSION_USER_ID;
    }

    public String getUserName() {
        return ANONYMOUS_SESSION_USER_NAME;
    }
    
    public boolean isAuthenticated() {
        return false;
    }

    /**
     * Returns null, unlike the other three lookups, so callers must cope with a missing user
     * context.
     */
    public UserContext lookupUserContext(HttpServletRequest request) {
        return null;
    }
    
   
    /**
     * All three lookups return the same Bb5RequestContext instance, whose request and group
     * methods throw RuntimeException.
     */
    public RequestContext lookupRequestContext(HttpServletRequest request) {
        return lookupContextProvider(request);
    }
    
    public CourseContext lookupCourseContext(HttpServletRequest request) {
        return lookupContextProvider(request);
    }
    
    public GroupContext lookupGroupContext(HttpServletRequest request) {
        return lookupContextProvider(request);
    }

    /*
     * Global Keys for the anonymous session is not supported.
     */
    public String getGlobalKey(String name) { return null; }
    public void setGlobalKey(String name, String value) {}
    /**
     * Nothing is kept, so there is nothing to remove.
     */
    public void removeGlobalKey(String name) {}
    
    /*
     * Global objects for the anonymous session is not supported.
     */
    public Object getGlobalObject(String name) { return null; }
    public void setGlobalObject(String name, Object value) {}
    public void removeGlobalObject(String name) {}

    /*
     * Attributes for the anonymous session is not supported.
     */
    public void setAttribute(String name, Object value, BbSession.Scope scope) {}
    /**
     * Both getAttribute and removeAttribute return null for any name and scope, because
     * setAttribute stores nothing.
     */
    public Object getAttribute(String name, BbSession.Scope scope) { return null; }    
    public Object removeAttribute(String name, BbSession.Scope scope) { return null; }

    public long getCreateTimeMillis() {
        return _createTimeMillis;
    }

    public long getLastAccessTimeMillis() {
        
        return _lastAccessTimeMillis;
    }
    
    /**
     * Same helper as in AccessManagerImpl: a missing class becomes an unchecked
     * NoClassDefFoundError.
     */
    static Class classForName(String className)
    {
        try {
        
            return Class.forName(className);
        } 
        catch (ClassNotFoundException ex) {
        
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
