/*
 * Gives a per-request view of the user and course for a session, built from the session's user id
 * and the request's course_id parameter. The user and course are loaded on their first call and
 * then cached in fields. An instance therefore matches a single request, which
 * AnonymousSessionImpl ensures by keeping it in a request attribute. Load errors are logged and
 * yield null instead of being thrown. encodeCourseContext carries the course id into URLs through
 * the static encodeContext helper. The request and group methods, and encodeUserContext, throw
 * RuntimeException.
 */
package blackboard.apps.bb5.session;

import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.BbServiceManager;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.CourseContext;
import blackboard.platform.session.GroupContext;
import blackboard.platform.session.RequestContext;
import blackboard.platform.session.UserContext;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

class Bb5RequestContext
implements CourseContext, GroupContext, RequestContext, UserContext {

    private BbSession _bbSession;
    private HttpServletRequest _request;
    private BbPersistenceManager _bbPm;
    /**
     * Cached after the first successful load. It stays null while loads fail, so a failed load is
     * tried again on each call.
     */
    private User _user;
    /**
     * Parsed from course_id on the first call. It stays null if the parameter is missing or cannot
     * be parsed, so parsing is tried again on later calls.
     */
    private Id _courseId;
    private Course _course;

    public Bb5RequestContext(BbSession session,
                             HttpServletRequest request) {
        
        _bbSession = session;
        _request   = request;
        // Uses the persistence manager from the global service, not one taken from the session.
        _bbPm      = BbServiceManager.getPersistenceService().getDbPersistenceManager();
    }
    
    /*
     * UserContext methods
     */
    
    public Id getUserId()
    {
        return _bbSession.getUserId();
    }
    
    public User getUser() 
    throws KeyNotFoundException, PersistenceException  {
        
        // Only logged in users will have a background context.
        
        if (!_bbSession.isAuthenticated()) {
            // Anonymous sessions always get null here, before any database access.
            return null;
        }
        
        if(_user == null) {
            
            // will load on first access as data is very
            // infrequently accessed.
            try {
                
                UserDbLoader loader = (UserDbLoader) _bbPm.getLoader("UserDbLoader");
                _user = loader.loadById(getUserId());
            }
            catch(KeyNotFoundException e) {
                
                // From our session no less!  This is bad...
                BbServiceManager.getLogService().logError("Error loading user", e);
            }
            catch (PersistenceException pex) {
                BbServiceManager.getLogService().logError("Error loading user", pex);
            }
        }

        return _user;
    }
    
    public String encodeUserContext(String url) {
        
        throw new RuntimeException("method not implemented");
        // TODO: need implementation, but currently user context is not supported...
    }
    
    /*
     * CourseContext methods
     */
    
    public Id getCourseId() {
        
        if(_courseId == null) {
            
            String coursePkStr = _request.getParameter("course_id");
        
            if (coursePkStr != null) {
            
                try {
                    
                    // The raw parameter string is turned into a course Id by the persistence
                    // manager.
                    _courseId = _bbPm.generateId(Course.DATA_TYPE, coursePkStr);    
                }
                catch(PersistenceException e) {
                    
                    BbServiceManager.getLogService().logError("Error generating id from course context string: " + coursePkStr, e);
                }
            }
        }
        // Callers never receive null: a missing or unparsable course_id becomes the unset id.
        return _courseId == null ? Id.UNSET_ID : _courseId;
    }
    
    public Course getCourse() throws KeyNotFoundException, PersistenceException {
        
        Id courseId = getCourseId();
                
        // The course is loaded at most once while loads succeed; with an unset id no load is
        // tried.
        if (courseId.isSet() && _course == null) { 
            
            try {
                
                CourseDbLoader loader = (CourseDbLoader) _bbPm.getLoader("CourseDbLoader");
                // Reads the field rather than the local; getCourseId has just set the field
                // whenever courseId.isSet() is true.
                _course = loader.loadById(_courseId);
            }
            catch(KeyNotFoundException e) {
                
                // From our session no less!  This is bad...
                BbServiceManager.getLogService().logError("Error loading course", e);
            }
            catch (PersistenceException pex) {
                BbServiceManager.getLogService().logError("Error loading course", pex);
            }
        }
        
        // Null when no course is set or the load failed.
        return _course;
    }
    
    public String encodeCourseContext(String url) {
        
        Id courseId = getCourseId();
        
        if (courseId.isSet()) {
            
            // Uses the external string form of the id, so the value goes back into a course_id
            // parameter in the same form the platform produces.
            String cid = courseId.toExternalString();            
            return Bb5RequestContext.encodeContext(url, "course_id", cid);
        }
        else {
            return url;
        }
    }

    /*
     * RequestContext methods
     */
    
    public String getRequestId() {

        throw new RuntimeException("method not implemented");
    }
    
    public String getReturnUrl() {
        
        throw new RuntimeException("method not implemented");
    }
    
    public String encodeRequestContext(String url) {
        
        throw new RuntimeException("method not implemented");
    }
    
    /*
     * GroupContext methods
     */
    
    public Id getGroupId() {

        throw new RuntimeException("method not implemented");
    }
    
    public Group getGroup() throws KeyNotFoundException, PersistenceException {
        
        throw new RuntimeException("method not implemented");
    }
    
    public String encodeGroupContext(String url) {
        
        throw new RuntimeException("method not implemented");
    }
    
    
    public static String encodeContext(String url,
                                       String contextName,
                                       String contextValue) {
        
        // The single-argument URLEncoder.encode uses the platform default charset; the context
        // name is not encoded.
        String encodedContextValue = URLEncoder.encode(contextValue);
        
        // Example: "page.jsp" gives "page.jsp?course_id=v", and "page.jsp?a=1" gives
        // "page.jsp?a=1&course_id=v". An existing parameter with the same name is left in place.
        if (url.indexOf("?") == -1) {
        
            return (url + "?" + contextName + "=" + encodedContextValue);
        }
        else {
            
            return (url + "&" + contextName + "=" + encodedContextValue);
        }
    }    

}
