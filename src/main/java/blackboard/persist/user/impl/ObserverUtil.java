package blackboard.persist.user.impl;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.db.BbDatabase;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.user.observer.ObserverAssociationManagerFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogServiceFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utilities for simplifying common tasks associated with observation support
 *  
 * @see ObserverAssociationManagerFactory for more observation-related API's
 */
public class ObserverUtil
{

  /**
   * Returns course Id's where the given observer can access a tool as the observed user
   * 
   * @param applicationHandle - The tool to query for.
   * @param observeeUserId 
   * @return - A list of course Id's where the observer logging in can access the tool as the user specified
   */
  public static List<Id> getCourseIdsObserversCanSeeTool(String applicationHandle, Id observeeUserId)
  {
    // The named query's columns are read by position below: 1 is the course id, 2 the
    // observer-access bit mask, 3 the service level.
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("observer/observer/observer.courses_for_tool_and_user");
    
    final List<Id> ids = new ArrayList<Id>();
    query.setRowHandler(new RowHandler()
    {

      @Override
      public Object processRow(SelectQuery myQuery, ResultSet rst) throws SQLException, PersistenceException
      {
        Id courseId = Id.generateId(Course.DATA_TYPE, rst.getInt(1));
        int allowObserverMask = rst.getInt(2);
        String serviceLevel = rst.getString(3);
        // Service level "C" tests bit 0x4 and any other level tests 0x2. For example, mask 6
        // (0x4|0x2) admits both kinds, and mask 2 admits only non-"C" courses.
        int courseMask = serviceLevel.equals("C") ? 0x4 : 0x2;
        if((courseMask & allowObserverMask) == courseMask)
        {
          ids.add(courseId);
        }
        
        // This method ignores the returned value; matches are gathered in ids, which the handler
        // captures and which is therefore final.
        return courseId;
      }
    });
    
    query.setValue("application", applicationHandle); 
    query.setValue("observee_id", observeeUserId);
    
    boolean isSqlServer = BbDatabase.getDefaultInstance().isSqlServer();
    // The external query branches on database vendor through this variable.
    query.setVariable("isSqlServer", isSqlServer);

    try
    {
      query.run();
    }
    catch (PersistenceException e)
    {
      // Rethrown unchecked so the method needs no throws clause.
      throw new PersistenceRuntimeException(e);
    }
    
    return ids;
  }
  
  /**
   * Verifies whether given user is an observer.  Returns false if user is null
   *
   * @param user - the user we're checking to see if is an observer
   * @return true if the user exists and is an observer, otherwise false.
   */
  public static boolean isObserver(User user)
  {
    boolean _validObserverRole = false;//are you an observer
    // A null user yields false rather than throwing.
    if (null != user && User.SystemRole.OBSERVER == user.getSystemRole())
    {
      //if user is not null and has the observer role
      _validObserverRole = true;
    }
    
    return _validObserverRole;
  }
  
  /**
   * Returns true if the user can be observed in a course (not an observer, admin, or guest)
   *
   * @param user - the user we're checking to see if they can be observed 
   * @return true if the user can be observed in a course.
   */
  public static boolean canBeObservee(User user)
  {
    boolean _validObserveeRole = false; //are you an observee
    // A user is excluded when their role identifier is in NON_OBSERVEE_ROLE_IDENTIFIERS (observer,
    // system admin, guest); every other system role can be observed.
    if (user != null && NON_OBSERVEE_ROLE_IDENTIFIERS.contains(user.getSystemRole().getIdentifier()) == false)
    {
      //if user is not null and has a role that can be observed
      _validObserveeRole = true;
    }
    return _validObserveeRole;
  }
  
  /**
   * Returns true if and only if the current context has an active course session,
   * and the current user is set to an observer role
   *
   * @return true if observing in the current course
   */
  public static boolean isObserveringInCourseContext()
  {
    Context ctx = ContextManagerFactory.getInstance().getContext();
    // The user is checked only when a course context exists.
    return ctx.hasCourseContext() && ObserverUtil.isObserver(ctx.getUser());
  }
  
  /** 
   * loads the currently observed user's course membership 
   * if currently course logged in with an observer
   *
   * @return current observee's course membership if there is one
   */
  public static CourseMembership loadObservedUserMembershipInContext()
  {
    Context ctx = ContextManagerFactory.getInstance().getContext();
    if (ctx.hasCourseContext())
    {
      // Without a course context, the result is null.
      return loadObservedUserMembershipInContext(ctx.getCourseId());
    }
    return null;
  }
  
  /** 
   * loads the currently observed user's course membership for a given course Id 
   * if currently course logged in with an observer
   * 
   * @param courseId - the course in context whose membership we are trying to load the observed 
   * user's course membership for. 
   * @return - the current observee's course membership in the input course Id if there is one
   */
  public static CourseMembership loadObservedUserMembershipInContext(Id courseId)
  {
    Context ctx = ContextManagerFactory.getInstance().getContext();
    // Non-observers always get null; a membership is loaded only for observers.
    if (ObserverUtil.isObserver(ctx.getUser()))
    {
      //we have an observer, so load the currently observed user's course membership
      List<User> list = ObserverAssociationManagerFactory.getInstance().loadCurrentObserveeAsList(ctx.getUserId());
      // Only the first observee in the list is used; an empty list gives null.
      if (list.size() > 0)
      {
        //there is at least one observee
        User observedUser = list.get(0);
        try
        {
          CourseMembership membership = CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(courseId, observedUser.getId());
          
          return membership;
        }
        catch (KeyNotFoundException e)
        {
          LogServiceFactory.getInstance().logError("Failed to load membership for observed user " + observedUser.getId().toExternalString(), e);
          return null;
        }
        catch (PersistenceException e)
        {
          LogServiceFactory.getInstance().logError("Failed to load membership for observed user " + observedUser.getId().toExternalString(), e);
          return null;
        }
      }
    }
      
    return null;
  }
  
  
  public static final Set<String> NON_OBSERVEE_ROLE_IDENTIFIERS;
  
  /**
   * Built during class initialisation, so the set is ready before canBeObservee can run. Because
   * it is unmodifiable, adding to it throws UnsupportedOperationException.
   */
  static 
  {
    Set<String> set = new HashSet<String>(
        Arrays.asList(
            User.SystemRole.OBSERVER.getIdentifier(),
            User.SystemRole.SYSTEM_ADMIN.getIdentifier(),
            User.SystemRole.GUEST.getIdentifier()));
    NON_OBSERVEE_ROLE_IDENTIFIERS = Collections.unmodifiableSet(set);
  }  
}
