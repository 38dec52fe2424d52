/*
 * Reads and writes a per-user, per-course edit-mode flag kept as a permanent boolean in user data,
 * under a key of "editMode" followed by the user id and then the course id.
 */
package blackboard.util;

import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.course.CourseEntitlement;
import blackboard.platform.session.UserDataService;
import blackboard.platform.session.UserDataServiceFactory;

/**
 * A grab-bag helper class for doing common course operations.
 *
 */
public class CourseUtil
{
    
    public static boolean getEditMode(CourseEntitlement courseEntitlement) {
    	
    	  boolean isEditMode = false;
    	  // Users without the entitlement always get false; only entitled users have the stored
    	  // flag read, for the current context's user and course.
    	  boolean canEdit = courseEntitlement.isEntitled();
    	  if(canEdit){
    		  Context ctx = ContextManagerFactory.getInstance().getContext();
    		  UserDataService userDataService = UserDataServiceFactory.getInstance();
    		  // This key must match the one setEditMode builds, so setEditMode callers need to
    		  // pass the same external-string ids, in user-then-course order.
    		  String key = "editMode" + ctx.getUserId().toExternalString() + ctx.getCourseId().toExternalString(); 
    		  isEditMode = userDataService.getBoolean(key, UserDataService.Scope.PERMANENT, false);
    	  }    	  
    	  return isEditMode;
    }
    
    public static void setEditMode(String userId, String courseId, boolean isEditMode) {
    	
    	  UserDataService userDataService = UserDataServiceFactory.getInstance();
    	  String key = "editMode" + userId + courseId; 		 
    	  userDataService.setBoolean(key, isEditMode, UserDataService.Scope.PERMANENT, false);
    }  

}
