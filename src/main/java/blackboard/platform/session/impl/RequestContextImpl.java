/*
 * Gives one request a user, course and group context. The user id is read from the BbSession
 * passed to setBbSession. The User, Course and Group values come from a Context that initContext
 * looks up once through ContextManagerFactory and then reuses. Each encode*Context method calls
 * encodeContext, which asks the session to encode the URL. getUserId needs setBbSession to have
 * been called first.
 */
package blackboard.platform.session.impl;

import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.CourseContext;
import blackboard.platform.session.GroupContext;
import blackboard.platform.session.RequestContext;
import blackboard.platform.session.UserContext;

class RequestContextImpl implements RequestContext, CourseContext, GroupContext, UserContext {
  /************************************************
  /** Constructors
  /***********************************************/

  public RequestContextImpl() {
  }


  /************************************************
   ** Properties
   ***********************************************/
  
  void setBbSession(BbSession bbSession) {
    _bbSession = bbSession;
  }


  /************************************************
   ** Session
   ***********************************************/


  public Id getUserId() {
    return _bbSession.getUserId();
  }

  /**
   * Every context getter calls initContext first, so the first one called pays for the Context
   * lookup and any later call reads the cached _context.
   */
  public User getUser() {
    initContext();
    return _context.getUser();
  }

  public String encodeUserContext(String url) {
    return encodeContext(url);
  }

  public Id getCourseId() {
    initContext();
    return _context.getCourseId();
  }

  public Course getCourse() {
    initContext();
    return _context.getCourse();
  }

  public String encodeCourseContext(String url) {
    return encodeContext(url);
  }

  /************************************************
   ** Integration
   ***********************************************/

  public String getRequestId() {
    return ""; 
  }

  public String getReturnUrl() {
    return "";
  }

  public String encodeRequestContext(String url) {
    return encodeContext(url);
  }

  /************************************************
   ** Group
   ***********************************************/
  
  public Id getGroupId() {
    initContext();
    return _context.getGroupId();
  }
  
  public Group getGroup() {
    initContext();
    return _context.getGroup();
  }
    
  public String encodeGroupContext(String url) {
    return encodeContext(url);
  }

  
  
  /************************************************
  /** Methods
  /***********************************************/


  public String encodeContext(String href) {
    // Any exception is swallowed here and the caller gets href back unencoded. That includes the
    // NullPointerException thrown when setBbSession was never called.
    try {
      return _bbSession.encodeSessionContext(href);
    } catch (Exception e) {
    }

    return href;
  }

  private void initContext() {
    // The Context is fetched once and then reused. If the lookup throws, the error is passed on
    // to the caller and _context stays null, so the next call tries the lookup again.
    if (_context == null) {
      try {
        
        _context = ContextManagerFactory.getInstance().getContext();
      }
      catch (Exception e) {
        // The failure is rethrown as an unchecked exception with the lookup error as its cause, so
        // the getters need no throws clause.
        throw new IllegalStateException("Unable to obtain the request Context", e);
      }
    }
  }
  
  /**
   * Set only through setBbSession. It is used by getUserId and encodeContext.
   */
  private BbSession _bbSession;
  /**
   * Stays null until the first successful initContext call.
   */
  private Context _context;
}
