package blackboard.data.coursemap;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.data.navigation.CourseNavigationItem;
import blackboard.data.navigation.NavigationApplication;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.NavigationItemControl;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.navigation.CourseNavigationApplicationDbLoader;
import blackboard.persist.navigation.CourseNavigationApplicationDbPersister;
import blackboard.persist.navigation.CourseNavigationItemDbLoader;
import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.platform.plugin.PlugIn;
import blackboard.platform.plugin.PlugInManager;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.proxytool.dao.ProxyTool;
import blackboard.platform.proxytool.dao.ProxyToolDAO;
import blackboard.util.StringUtil;

public class CourseNavigationUtil
{
  /**
   * Returns true if the canonical NavigationItemControl is available in 
   * the given course for the user, false if not.
   * 
   * @param nic the NavigationItemControl
   * @param user the user
   * @param course the course
   * @param membership the course membership
   * @return true if available
   * @throws PersistenceException
   */
  public static boolean isNavigationItemAvailableInCourse(NavigationItemControl nic, 
    User user, Course course, CourseMembership membership)
      throws PersistenceException
  {
    // Starts as available; each failed check clears it, except a disabled course item, which
    // returns false at once.
    boolean result = true;
    
    //Must have access to the NIC
    if(!nic.userHasAccess(user, course))
      result = false;
    else
    { 
      CourseNavigationItem cni = CourseNavigationItemDbLoader.Default.getInstance()
        .loadByCourseIdAndInternalHandle(course.getId(), nic.getHandle());
      
      // A course with no CourseNavigationItem for this handle hides the tool.
      if(cni == null)
	      result = false;
      else
      {
    	  //Now check the parent NavApp
    	  if(!isNavigationApplicationAvailableInCourse(nic.getNavigationItem().getApplication(),
          user, course, membership))
    	    result = false;
    	    
        if(!cni.getIsEnabled())
          return false;
      }
    }
 
    return result;
  }
  
  /**
   * Returns true if the navigation application is available in the
   * given course for the user, false if not.
   * 
   * @param application the NavigationApplication application string
   * @param user the user
   * @param course the course
   * @param membership the course membership
   * @return true if available
   * @throws PersistenceException
   */
  public static boolean isNavigationApplicationAvailableInCourse(String application, 
    User user, Course course, CourseMembership membership)
      throws PersistenceException
  {
    // An empty application string skips all checks and counts as available.
    Id courseId = course.getId();
    boolean result = true;
    
    if(!StringUtil.isEmpty(application))
    {
      // check the nav app and the course nav app

      NavigationApplication na = NavigationApplicationDbLoader
        .Default.getInstance().loadByApplication(application);
      CourseNavigationApplication cna = null;
      try {
        cna = CourseNavigationApplicationDbLoader
        .Default.getInstance().loadByCourseIdAndApplication(courseId, application);
      }
      catch(KeyNotFoundException e)
      {
        // No course nav app yet: create one and move on
        cna = new CourseNavigationApplication();
        cna.setApplication(application);
        cna.setCourseId(courseId);
        
        // find out what the default is.  If the tool is a plugin, then find the plugin def/avail.
        // If the tool is a ProxyTool, then set based on the tool def/avail value.
        // Else, set the def/avail value to true.
      
        boolean bIsEnabled = true;
        // The default comes from the plugin when one is set, else from the proxy tool, else it is
        // enabled.
        if (!na.getPlugInId().equals(Id.UNSET_ID))
        {
          // Plugin association
          try {
            PlugInManager pinMgr = PlugInManagerFactory.getInstance();
            PlugIn pIn = pinMgr.getPlugIn ( na.getPlugInId() );
            bIsEnabled = pIn.getDefaultOn().equals( PlugIn.DefaultOn.AVAILABLE );
          } catch (Exception ex) {
            throw new PersistenceException(ex);
          }
        }
        else if (!na.getProxyToolId().equals(Id.UNSET_ID))
        {
          // ProxyTool association
          ProxyTool pt = ProxyToolDAO.get().loadById( na.getProxyToolId() );
          bIsEnabled = pt.get_course_org_def_avail_ind();
        }
      
        cna.setIsEnabled(bIsEnabled);
        
        try {
          CourseNavigationApplicationDbPersister.Default.getInstance().persist(cna);
        } catch (ValidationException ve) {
          // A validation failure on the new row surfaces as an unchecked exception.
          throw new RuntimeException(ve);
        }
      }
      
      // verify course service level
      if(na != null && cna != null)
      {
        Course.ServiceLevel courseServiceLevel = course.getServiceLevelType();
        // Full service level courses read bit value 2 of each mask and all other levels read 4, so
        // every mask holds separate flags for the two kinds of course.
        int mask = 0;
        if (courseServiceLevel == Course.ServiceLevel.FULL)
          mask = 2;
        else
          mask = 4;
            
     	  if(!na.getIsEnabledMask().getValue(mask) || !cna.getIsEnabled())
          result = false;
          
    	  // A guest is a guest system role or a guest course membership; a null membership counts
    	  // only the system role.
    	  if((user.getSystemRole() == User.SystemRole.GUEST || 
              (membership != null && membership.getRole() == CourseMembership.Role.GUEST))
    		&& (!na.getAllowGuestMask().getValue(mask) || !cna.getAllowGuests()))
          result = false;
        
    	  if(user.getSystemRole() == User.SystemRole.OBSERVER &&
    		  (!na.getAllowObserverMask().getValue(mask) || !cna.getAllowObservers()))
    	    result = false;
      }
      else
      {
	      // No system-wide navigation application means the application is unavailable.
	      result = false;
      }
     
    }
  
    return result;
  }

  /**
   * Returns false when the lookup fails or finds nothing, so persistence errors read as "not a
   * plugin".
   */
  public static boolean isNavigationItemIsPlugin(NavigationItem ni)
  {
    
    NavigationApplication na = null;
    try
    {
      na = NavigationApplicationDbLoader
        .Default.getInstance().loadByApplication(ni.getApplication());
    }
    catch(PersistenceException e)
    {
      na = null;      
    }
    
    if (na != null)
    {
      if (na.getPlugInId().getIsSet() == true)
        return true;
      else
        return false;
    }
    else
      return false;
  }  
}
