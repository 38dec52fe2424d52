package blackboard.platform.integration.exchange;

import blackboard.data.course.Course;
import blackboard.data.registry.SystemRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.integration.CourseLmsIntegration;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.launch.InternalLaunchHelper;
import blackboard.platform.integration.service.CourseIntegrationManagerFactory;
import blackboard.platform.integration.service.LmsIntegrationManager;
import blackboard.platform.integration.service.LmsIntegrationManagerFactory;
import blackboard.platform.navigation.tab.TabManager;
import blackboard.platform.navigation.tab.TabManagerFactory;

/**
 * Wraps a <code>blackboard.data.course.Course</code> and provides
 * extra information not found on a Course object such as institution name
 * and tab ids.
 * @see blackboard.data.course.Course
 */
public class CourseXO implements ExchangeObject
{
   /**
    * The wrapped course is required; every method dereferences it.
    */
   private Course _course = null;

   public CourseXO(Course course)
   {
      _course = course;
   }

   public Id getId()
   {
      return _course.getId();
   }

   public String getLaunchUrl() throws IntegrationException
   {
      // The URL is built by the launch helper from this exchange object.
      return InternalLaunchHelper.getInstance().getUrl(this);
   }

   /**
    * Returns the institution for the course. If the course
    * is part of an LMS integration then the short name for
    * the LMS integration is returned. If the course isn't
    * part of an LMS integration then a system setting is
    * returned for the course's institution.
    * @return institution name
    * @throws KeyNotFoundException 
    * @throws PersistenceException 
    */
   public String getInstitutionName() throws KeyNotFoundException, PersistenceException
   {
      CourseLmsIntegration cLmsInt =
         CourseIntegrationManagerFactory.getInstance().getCourseIntegration(_course.getId());

      // A converted integration falls through to the local institution name, as if the course had
      // no integration.
      if (null != cLmsInt && !cLmsInt.isConverted())
      {
         LmsIntegrationManager mgr = LmsIntegrationManagerFactory.getInstance();
         // Throws if no integration exists for the stored integration id.
         return mgr.getIntegrationById(cLmsInt.getLmsIntegrationId()).getShortName();
      }

      SystemRegistryEntry sysEntry =
         SystemRegistryEntryDbLoader.Default.getInstance().loadByKey(
            "local_institution_name");
      return sysEntry.getValue();
   }

   /**
    * Returns the tab and tab group identifier string that the course belongs to.
    * If the course is part of an LMS integration then the tab of the LMS
    * integration is used. If the course isn't part of an LMS integration then
    * the tab of the "lf_courses" navigation item is used.
    * @return tab and tab group identifier string
    * @throws KeyNotFoundException 
    * @throws PersistenceException 
    */
   public String getTabTabGroupStr() throws KeyNotFoundException, PersistenceException
   {
      LmsIntegrationManager mgr = LmsIntegrationManagerFactory.getInstance();
      TabManager tabMgr = TabManagerFactory.getInstance();
      
      CourseLmsIntegration cLmsInt =
         CourseIntegrationManagerFactory.getInstance().getCourseIntegration(_course.getId());
      
      Id tabId = null;
      
      // As with the institution name, a converted integration uses the local courses tab.
      if ( cLmsInt != null && !cLmsInt.isConverted() )
      {
         LmsIntegration lmsInt = mgr.getIntegrationById(cLmsInt.getLmsIntegrationId());
         tabId = lmsInt.getTabId();
      } 
      else 
      {
         tabId = tabMgr.loadByNavigationItem("lf_courses").getId();
      }
      
      // The tab id decides the resulting string; the first argument is always passed as null here.
      String tabTabGrpStr = tabMgr.getTabTabGroupIdStr(null, tabId);
      return tabTabGrpStr;
   }
}
