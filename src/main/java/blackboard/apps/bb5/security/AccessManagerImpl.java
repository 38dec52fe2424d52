/*
 * Answers whether a user holds a given system or course role, sends login and access-denied
 * redirects, and can install a wrapping security policy for code-level access control. serviceInit
 * must run before the other methods. It fetches the log service, initializes the HTTP auth config
 * and manager used by the redirect methods, loads the "security" bundle and reads the flag that
 * decides whether _policy is created. The request-based role checks bind the request to the
 * ContextManager, read the user or course membership from the resulting Context, and release the
 * context in a finally block. Roles are compared by reference with ==.
 */
package blackboard.apps.bb5.security;

import blackboard.base.InitializationException;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.BbServiceException;
import blackboard.platform.BbServiceManager;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.log.LogService;
import blackboard.platform.security.AccessManagerService;
import blackboard.platform.security.BbPolicy;
import blackboard.platform.security.authentication.HttpAuthConfig;
import blackboard.platform.security.authentication.HttpAuthManager;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Policy;
import java.security.cert.Certificate;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * AccessManager service: system and course role checks, authentication
 * redirects and optional code-level access control.
 */
public class AccessManagerImpl implements AccessManagerService {

    /**
     * Key in the platform properties. Only the case-insensitive text "true" turns code-level
     * access control on, because Boolean.valueOf gives false for null or any other string.
     */
    static final String SECURE_CODE_PARAM = "blackboard.service.accessmanager.param.code-level-access-control";
    
    /**
     * Root directory taken from the configuration during serviceInit.
     */
    File _bbRootDir;
    
    /**
     * Wrapping policy installed as the JVM-wide Policy. It stays null unless code-level access
     * control is on and a policy already existed, and registerCodeSource does nothing while it is
     * null.
     */
    BbPolicy _policy = null;
    
    private LogService _log;
    
    private boolean _secureCode;
    
    String[] _webapps = {
                            "assessment", 
                            "blackboard",
                            "collab", 
                            "login",
                            "portal",
                            "soap",
                            "taglibs"
                        };

    /**
     * Bundle named "security"; it supplies the message logged when a code source cannot be
     * registered.
     */
    BbResourceBundle _bundle;
    
    /**
     * Resolved through classForName on first use and reused by every later lookup.
     */
    static Class bundleManagerClass;
    static Class accessManagerServiceClass;
    static Class contextManagerClass;
    
    /**
     * The log service is fetched first because doAuthenticationInit logs through it. Any exception
     * is wrapped in InitializationException, so a missing class, a missing bundle or a policy
     * failure aborts service start.
     */
    public void serviceInit(ConfigurationService config)
    throws InitializationException, BbServiceException {
        
        ContextManager ctxManager = null;

        try {
            _log = BbServiceManager.getLogService();

            doAuthenticationInit(config);

            BundleManager bundleMgr = (BundleManager) 
                BbServiceManager.lookupService(
                    bundleManagerClass != null ? bundleManagerClass : (bundleManagerClass = classForName("blackboard.platform.intl.BundleManager")));

            _bundle = bundleMgr.getBundle("security");

            Properties bbprops = config.getBbProperties();
            
            _secureCode = Boolean.valueOf(
                bbprops.getProperty(SECURE_CODE_PARAM)).booleanValue();
                            
            _bbRootDir = config.getBlackboardDir();
            
            // If the flag is on but no policy exists yet, _policy stays null and every later
            // registerCodeSource call is skipped.
            if(_secureCode) {
                
                // if the 'secure code' option is set, then
                // retrieve the base policy instance.
                if(Policy.getPolicy() != null) {
                    
                    // initialize the new policy instance with
                    // the existing policy, and reset it in the vm.
                    _policy = new BbPolicy(Policy.getPolicy());
                    // Replacing the JVM policy makes later permission checks consult the BbPolicy,
                    // which is built around the previous policy.
                    Policy.setPolicy(_policy);
                }
            }
            else {
                // With the flag off, the JVM security manager is cleared. If the current manager
                // refuses this, its SecurityException is wrapped by the catch below.
                System.setSecurityManager(null);
            }
            
            _log.logDebug("AccessManager.serviceInit(): Initialization complete.");
            
        }
        catch(Exception e) {
            throw new InitializationException(e);
        }
        finally {
            if(null != ctxManager) { 
                ctxManager.releaseContext();
            }
        }
    }
    
    /**
     * Initializes the HTTP auth config and then the auth manager, in that order. sendLoginRedirect
     * and sendAccessDeniedRedirect call into HttpAuthManager after this has run.
     */
    private void doAuthenticationInit(ConfigurationService config) throws InitializationException {

        _log.logDebug(this.getClass().getName() + " executing doAuthenticationInit");
        HttpAuthConfig.init(config);
        HttpAuthManager.init(config);
    }

    /**
     * Resolves the AccessManagerService interface by name once and caches it in the static field.
     */
    public Class getServiceInterface() {
        return accessManagerServiceClass != null ? accessManagerServiceClass : (accessManagerServiceClass  = classForName("blackboard.platform.security.AccessManagerService"));
    }

    public void serviceShutdown() throws BbServiceException {}

    public void serviceStartup() throws BbServiceException {}
    
    /**
     * Returns true if the user specified by userId has the system role 'role'
     * 
     * @param userId
     * @param role
     * @return
     */
    public boolean isUserInSystemRole(Id userId, User.SystemRole role) throws PersistenceException {
        
        // Null or unset ids return false without touching the database.
        if(userId == null || !userId.isSet()) {
            
            return false;
        }
        
        UserDbLoader uLoader = (UserDbLoader) BbServiceManager.getPersistenceService()
                .getDbPersistenceManager().getLoader("UserDbLoader");
        
        // Exceptions from loadById are not caught here and reach the caller.
        User user = uLoader.loadById(userId);
        
        return role == user.getSystemRole();
    }
    
    /**
     * @see blackboard.platform.security.AccessManagerService#isUserInSystemRole(User, SystemRole)
     */
    public boolean isUserInSystemRole(User user, User.SystemRole role) throws PersistenceException {
        
        // A null user is in no role. This overload makes no database access.
        if(user != null) {
            
            return role == user.getSystemRole();
        }
        
        return false;
    }
    
    /**
     * Returns true if the user that the request context is referring to is in
     * the SystemRole 'role'
     * 
     * @param req
     * @param role
     * @return
     * @throws PersistenceException
     */
    public boolean isUserInSystemRole(HttpServletRequest req, 
                                      User.SystemRole role) throws PersistenceException {
        
        // Wraps the single role in a one-element array so that both overloads share the context
        // handling below.
        User.SystemRole[] roles = new User.SystemRole[] { role };
        
        return isUserInSystemRole(req, roles);
    }

    /**
     * Returns true if the user that the request context is referring to is in
     * one or more of the SystemRoles specified in 'roles'
     * 
     * @param req
     * @param roles
     * @return
     * @throws PersistenceException
     */
    public boolean isUserInSystemRole(HttpServletRequest req, 
                                      User.SystemRole[] roles) throws PersistenceException {

        ContextManager ctxMgr = null;
        
        try {
            
            ctxMgr = (ContextManager) 
                BbServiceManager.lookupService(
                    contextManagerClass != null ? contextManagerClass : (contextManagerClass = classForName("blackboard.platform.context.ContextManager")));
            
            // Binding the request builds the Context read below. It is paired with releaseContext
            // in the finally block, which also runs on the early returns.
            ctxMgr.setContext(req);
            
            Context ctx = ctxMgr.getContext();
            
            // A request without a logged-in user is in no system role.
            if(!ctx.hasUserContext()) {

                return false;
            }

            User user = ctx.getUser();

            boolean val = false;
            
            if(user != null) {
                
                // Example: with roles {A, B} and the user in B, the first pass gives false and the
                // second gives true. Once the result is true, || skips the remaining comparisons.
                // An empty array returns false.
                for(int i = 0; i < roles.length; i++) {
                    
                    val = val || (roles[i] == user.getSystemRole());
                }
            }
            
            return val;
        }
        catch(Exception e) {
            
            // Every failure is printed and reported as false, including a null roles array or a
            // PersistenceException from the context. So this method never actually throws the
            // declared exception.
            e.printStackTrace();
            
            return false;
        }
        finally {
            // ctxMgr is null only if the lookup itself failed, in which case no context was set
            // and there is nothing to release.
            if(ctxMgr != null) {
                ctxMgr.releaseContext();
            }
        }
    }
    
    /**
     * Returns true if the user identified by userId has the CourseRole 
     * specified in 'role' in the course identified by courseId
     * 
     * @param userId
     * @param courseId
     * @param role
     * @return
     * @throws PersistenceException
     */
    public boolean isUserInCourseRole(Id userId, Id courseId, CourseMembership.Role role)
            throws PersistenceException {

        // Any null or unset id gives false.
        if (userId == null || courseId == null
                || (!userId.isSet() || !courseId.isSet()))
            return false;

        CourseMembershipDbLoader mLoader = (CourseMembershipDbLoader) BbServiceManager
                .getPersistenceService().getDbPersistenceManager().getLoader(
                        "CourseMembershipDbLoader");

        CourseMembership member;

        try {
        
            // A user with no membership in the course raises KeyNotFoundException, which counts as
            // not holding the role. Other persistence errors propagate.
            member = mLoader.loadByCourseAndUserId(courseId, userId);
        }
        catch(KeyNotFoundException e) {
            
            return false;
        }

        return role == member.getRole();
    }

    /**
     * Returns true if the user that the request context is referring to is in
     * one of the CourseRole's specified by the roles parameter
     * 
     * @param req
     * @param roles
     * @return
     * @throws PersistenceException
     */
    public boolean isUserInCourseRole(HttpServletRequest req, CourseMembership.Role[] roles)
            throws PersistenceException {
        
        ContextManager ctxMgr = null;
        
        try {
            
            ctxMgr = (ContextManager) BbServiceManager
                    .lookupService(
                            contextManagerClass != null ? contextManagerClass : 
                                (contextManagerClass = classForName("blackboard.platform.context.ContextManager")));
            
            ctxMgr.setContext(req);
            
            Context ctx = ctxMgr.getContext();
            
            if(!ctx.hasUserContext()) {

                return false;
            }

            // If the context holds no course membership, the user has no course role to match.
            CourseMembership member = ctx.getCourseMembership();
            
            if(member == null) {

                return false;
            }
            
            boolean val = false;
            
            // Same OR accumulation as the system-role check: an empty array gives false, and a
            // single match gives true.
            for(int i = 0; i < roles.length; i++) {
                
                val = val || (roles[i] == member.getRole());
            }
            
            return val;
        }
        catch(Exception e) {
            
            // All failures, including a null roles array, are printed and turned into false.
            e.printStackTrace();
            
            return false;
        }
        finally {
            if(ctxMgr != null) {
                ctxMgr.releaseContext();
            }
        }
    }

    /**
     * Returns true if the user that the request context is referring to is in
     * the CourseRole specified by the role parameter
     * 
     * @param req
     * @param role
     * @return
     * @throws PersistenceException
     */
    public boolean isUserInCourseRole(HttpServletRequest req, CourseMembership.Role role)
            throws PersistenceException {

        // Delegates through a one-element array so that the context binding and release live in
        // one place.
        CourseMembership.Role[] roles = new CourseMembership.Role[] { role };

        return isUserInCourseRole(req, roles);
    }

    /**
     * Any failure from the auth manager becomes an IOException that carries only the original
     * message.
     */
    public void sendLoginRedirect(HttpServletRequest req, HttpServletResponse res) throws IOException {
        
        try {
            
            HttpAuthManager.sendLoginRedirect(req, res);
        }
        catch(Exception e) {
            
            throw new IOException(e.getMessage());
        }
    }
    
    /**
     * Same conversion as sendLoginRedirect: every failure surfaces as an IOException holding the
     * message.
     */
    public void sendAccessDeniedRedirect(HttpServletRequest req, HttpServletResponse res) throws IOException {
     
        try {
            
            HttpAuthManager.sendAccessDeniedRedirect(req, res);
        }
        catch(Exception e) {
            
            throw new IOException(e.getMessage());
        }
    }
    
    
    /**
     * Grants perms to everything under the given directory. It does nothing when code-level access
     * control is off or no base policy existed at startup.
     */
    public void registerCodeSource(File file, PermissionCollection perms) {
     
        if(_policy != null) {
            
            try {
                // the "-" entry covers the directory and everything below it
                File codeBase    = new File(file, "-");
                URL url          = codeBase.toURL();
                // A null certificate array makes the code source match code regardless of who
                // signed it.
                CodeSource codeSource = new CodeSource(url, (Certificate[]) null);
                
                _policy.addCodeSource(codeSource, perms);
            }
            catch(IOException ioe) {
                
                // The failure is only logged, and the caller is not told that the permissions were
                // not added.
                _log.logError(_bundle.getString("code.source.register.failure"));
            }
        }
    }
    
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so the lazy
     * Class-field lookups can sit inline inside expressions.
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
