package blackboard.util;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.role.RoleUtil;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.SystemRole;
import blackboard.platform.session.UserDataService;
import blackboard.platform.session.UserDataServiceFactory;

/**
 * This class provides static methods to determine if a user's edit mode is in 
 * "On" or "Off" mode, where edit-mode on means that the user is in an editing state. 
 */
public class EditModeUtil
{

  /**
   * Used by security filters to validate whether users can enter a portal tab.
   * 
   * @see SecurityUtil#userHasEntitlement(String)
   * @param entitlementUID
   *          The blackboard entitlement UID
   * @return Whether to show the user the page under edit mode.  False is returned
   *         when the user has edit mode off. False is also returned when the user 
   *         does not have the entitlement.
   */
  public static boolean getEditMode(String entitlementUID)
  {
    // Without the entitlement the answer is false, and no stored setting is read or written.
    if (SecurityUtil.userHasEntitlement(entitlementUID))
    {
      return getEditMode();
    }
    else
    {
      return false;
    }
  }

  
  /**
   * Gets the edit mode for the logged in user in the active course, according to
   * the edit mode setting, the user's role, and the course availablity.
   * If being checking from a security filter, it is recommended to use <code>getEditMode(String)</code>
   * instead, which takes the entitlement UID into account.
   * 
   * @return the stored setting if present; otherwise false if guest or student; true otherwise
   */
  public static final boolean getEditMode()
  {
    Context ctx = ContextManagerFactory.getInstance().getContext();
    Course course = ctx.getCourse();
    // Outside a course the answer is false and nothing is stored.
    if (course == null)
    {
      return false;
    }
    UserDataService userDataService = UserDataServiceFactory.getInstance();
    String userId = ctx.getUserId().toExternalString();
    String courseId = ctx.getCourseId().toExternalString();
    // The ids are joined with no separator. This key must stay identical to the one built in
    // setEditMode.
    String key = "editMode" + userId + courseId;

    // A stored setting always takes precedence over the role-based default below.
    String editModeSettingValue = userDataService.getString(key, UserDataService.Scope.PERMANENT, null);
    if (editModeSettingValue != null)
    {
      boolean result = Boolean.parseBoolean(editModeSettingValue);
      // A stored true on an unavailable child course is reset to false and saved, so the override
      // does not return.
      if (result && !course.getIsAvailable() && course.isChild())
      {
        setEditMode(userId, courseId, false);
        return false;
      }
      else
      {
        return result;
      }
    }


    // Calculate edit mode based on user role and course availablity
    CourseMembership cm = ctx.getCourseMembership();
    // With no course membership, the system role decides: guest and plain user get false, everyone
    // else true. None of this is stored.
    if (cm == null)
    {

      User user = ctx.getUser();
      if (user == null)
      {
        return false;
      }

      String sysRole = user.getSystemRoleIdentifier();
      if (SystemRole.Ident.isGuest(sysRole) || SystemRole.Ident.isUser(sysRole))
      {
        return false;
      }
     return true;
    }
    
   // guest or student
    CourseMembership.Role role = cm.getRole();
    // Saving false for guests and students sends later calls down the stored-setting path above.
    if (RoleUtil.isGuestRole(role)
        || RoleUtil.isStudentRole(role) 
       )
    {
      // store this edit mode to the user data service to indicate that 
      // the user does not have proper privilleges to switch edit mode
      boolean isEditMode=false;
      EditModeUtil.setEditMode(userId, courseId, isEditMode);
      return isEditMode;
    }
    
    // unavailable course
    if (!course.getIsAvailable() && course.isChild())
    {
      return false;
    }
    return true;
  }

  
  /**
   * A helper method for stores the edit mode to the the userdata service
   * @param userId
   * @param courseId
   * @param isEditMode
   */
  public static  void setEditMode(Id userId, Id courseId,   boolean isEditMode)
  {
    // Null ids throw here, before anything is stored.
    EditModeUtil.setEditMode(userId.toExternalString(), courseId.toExternalString(), isEditMode);
    return;
  }


  /**
   * A helper method stores the edit mode to the userdata service
   * @param userId
   * @param courseId
   * @param isEditMode
   */
  public static  void setEditMode(String userId, String courseId,   boolean isEditMode)
  {
    UserDataService userDataService = UserDataServiceFactory.getInstance();

    String key = "editMode" + userId + courseId;
    // Stored with PERMANENT scope, so the setting outlasts the session.
    userDataService.setBoolean(key, isEditMode, UserDataService.Scope.PERMANENT, false);
    return;
  }
  
}
