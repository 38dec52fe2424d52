/*
 * Manages courses: loading and saving them, deleting them, copying settings from one course to
 * another, and reading or writing the welcome page help preferences. Deleting a course takes three
 * steps in order. First, a task is queued for each available proxy tool to tell it about the
 * deletion. Then the database row is deleted. Finally, recycle moves the course's file directory
 * into the recycle area and purges its content system resources. The four public duplicateSettings
 * overloads all call one private method, and their flags decide which groups of settings get
 * copied and whether the target is saved. Welcome page values are stored in the system registry
 * (one value per service level) and the course registry (one flag per course), and each one is
 * guarded by an entitlement.
 */
package blackboard.data.course.impl;

import blackboard.base.FormattedText;
import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseManagerEx;
import blackboard.data.course.CourseSettingCXHelper;
import blackboard.data.navigation.DesignTemplate;
import blackboard.data.registry.CourseRegistryUtil;
import blackboard.data.registry.SystemRegistryEntry;
import blackboard.data.registry.SystemRegistryUtil;
import blackboard.persist.CourseTypes;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.navigation.DesignTemplateDbLoader;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.course.CourseWelcomePageHelp;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.platform.integration.service.CourseIntegrationManager;
import blackboard.platform.integration.service.CourseIntegrationManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.proxytool.ProxyToolManagerFactory;
import blackboard.platform.proxytool.ProxyToolUtil;
import blackboard.platform.proxytool.dao.ProxyTool;
import blackboard.platform.registry.SystemRegistryEntryManagerFactory;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.servlet.processing.LongRunningTaskThreadPoolService;
import blackboard.platform.servlet.processing.LongRunningTaskThreadPoolServiceFactory;
import blackboard.platform.term.Term;
import blackboard.platform.term.TermManager;
import blackboard.platform.term.TermManagerFactory;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class CourseManagerImpl implements CourseManagerEx
{
  /**
   * Key in the course registry for the per-course flag that hides the welcome page help. It is
   * written by setWelcomePageCoursePreference and read by isWelcomePageCourseDisabled.
   */
  public static final String WP_SETTING_KEY = "courseSplashDonotshow"; 
  
  /**
   * One shared empty HTML text, returned by getWelcomePageCustomHelp when no custom text is
   * stored.
   */
  private static final FormattedText WP_DEFAULT_TEXT = new FormattedText("",FormattedText.Type.HTML);
  /**
   * The system registry keys come in pairs: the COMMUNITY service level uses the org key, and any
   * other level, including null, uses the crs key.
   */
  private static final String WP_CRS_SETTING_KEY = "welcome_page.crs.hide_help"; 
  private static final String WP_ORG_SETTING_KEY = "welcome_page.org.hide_help"; 
  private static final String WP_CRS_CUSTOM_TEXT = "welcome_page.crs.custom_help.text"; 
  private static final String WP_ORG_CUSTOM_TEXT = "welcome_page.org.custom_help.text"; 
  /**
   * Viewing needs only this entitlement, but the system-wide set methods need the modify
   * entitlement that matches the service level.
   */
  private static final String WP_VIEW_ENTITLEMENT = "course.assistance.VIEW"; 
  private static final String WP_CRS_MODIFY_ENTITLEMENT = "system.course.settings.MODIFY"; 
  private static final String WP_ORG_MODIFY_ENTITLEMENT = "system.org.generic.MODIFY"; 
  
  /**
   * Deletes without any entitlement or integration check, unlike the list overload. The course is
   * loaded before the delete because proxy notification needs its primary key and recycle needs
   * its courseId after the row is gone.
   */
  @Override
  public void remove(blackboard.persist.Id id) throws blackboard.persist.PersistenceException, IOException, FileSystemException
  {
    CourseDbLoader courseLoader = CourseDbLoader.Default.getInstance();
    CourseDbPersister persister = CourseDbPersister.Default.getInstance();
    
    Course course = (Course)courseLoader.loadById(id);
    
    // Notify any proxy tools about the course being deleted
    notifyProxyTools(course);
    
    persister.deleteById(id);
    recycle(course.getCourseId());
    
    return;
  }

  /**
   * Returns the courses that were not deleted, either because an integration owns them or because
   * the user lacks the delete entitlement. An id that cannot be loaded is logged and skipped, and
   * it does not appear in the returned list.
   */
  @Override
  public List<Course> remove(List<Id> ids, String courseType)
      throws PersistenceException, IOException, FileSystemException
  {
    List<Course> unremovedCourses = new ArrayList<Course>();
    
    CourseDbLoader courseLoader = CourseDbLoader.Default.getInstance();
    
    String entitlementUid = "";
    
    // Only the COURSES type name selects the course delete entitlement; any other type string is
    // checked against the organization delete entitlement.
    if( courseType.equals(CourseTypes.COURSES.name()))
      entitlementUid = "system.course.DELETE";
    else
      entitlementUid = "system.org.DELETE";
    
    CourseDbPersister persister = CourseDbPersister.Default.getInstance();
    CourseIntegrationManager mgr = CourseIntegrationManagerFactory.getInstance();
    
    for(Id id : ids)
    {
      Course course = null;
      try
      {
        course = courseLoader.loadById(id);
      }
      catch( KeyNotFoundException e)
      {
        LogServiceFactory.getInstance().logError("Unable to load course " + id.toExternalString(), e);
        continue;
      }
      
      
      // A course owned by an integration is kept and reported, whatever the user's entitlements.
      if( mgr.isCourseOwnedByIntegration(id))
      {
        unremovedCourses.add(course);
        continue;
      }
      
      // The entitlement is checked against the loaded course, so the result can differ from one
      // course to the next.
      boolean hasPermission = SecurityUtil.userHasEntitlement(new Entitlement(entitlementUid), course);
      
      if( hasPermission)
      {
        // Notify any proxy tools about the course being deleted
        notifyProxyTools(course);
        
        persister.deleteById(id);
        recycle(course.getCourseId());
      }
      else
      {
        unremovedCourses.add(course);
        continue;
      }
    }
    
    return unremovedCourses;
  }
  
  /**
   * Holds one proxy tool and one course identifier so that the "course deleted" notice can be sent
   * on a pool thread; call returns null because there is no result to give back.
   */
  private static class ProxyToolNotifierThread implements Callable<Object>
  {
    private final ProxyTool proxyTool;
    private final String courseId;
    
    public ProxyToolNotifierThread(ProxyTool pt, String course_id)
    {
      proxyTool = pt;
      courseId = course_id;
    }

    @Override
    public Object call() throws Exception
    {
      ProxyToolUtil.getInstance().sendCourseDeleted(proxyTool, courseId);
      return null;
    }
  }
  
  /**
   * Queues one task for each tool that is available and returns without waiting for them, so a
   * notice that fails inside a task never reaches the caller of remove. A null tool list means
   * nothing is sent.
   */
  private void notifyProxyTools(Course course)
  {
    List<ProxyTool> allTools = ProxyToolManagerFactory.getInstance().getAllRawTools();
    if(allTools != null)
    {
      LongRunningTaskThreadPoolService threadPool = LongRunningTaskThreadPoolServiceFactory.getInstance();
      
      for(ProxyTool pt : allTools)
      {
        if(ProxyToolUtil.getInstance().proxyToolAvailable(pt))
        {
          // The identifier sent is the external form of the primary key, not the course's courseId
          // string.
          String courseId = course.getId().toExternalString();
          // The task name holds the course, the tool's base URL and the tool's id, so each queued
          // notice can be told apart.
          String threadName = "ProxyToolNotifierThread: Deleting " + courseId + " on " + pt.getBaseurl() + "(" + pt.getId().toExternalString() + ")";
          
          threadPool.executeTask(new ProxyToolNotifierThread(pt, courseId),
                                 false /*scheduleSingleExecution*/,
                                 threadName);
        }
      }
    }
  }
  
  /**
   * Moves the course's file root to the recycle directory under "1"/courseId, then asks the
   * private document manager to purge the course's content resources with that archive path. The
   * purge runs even when the course had no file directory. A PersistenceException from the purge
   * is rethrown as a FileSystemException.
   */
  @Override
  public void recycle (String courseId) throws FileSystemException, IOException
  {
    FileSystemService fss = FileSystemServiceFactory.getInstance();

    // Relocate the course file directory. Create a target data type placeholder
    CourseFileManager fMgr = (CourseFileManager)fss.getFileManager(Course.DATA_TYPE);
    File fCourseDir = fMgr.getRootDirectory(courseId);

    // A placeholder Course that carries only the courseId, because by this point remove has
    // already deleted the database row.
    Course deleted = new Course();
    deleted.setCourseId(courseId);
    
    try
    {
      File archiveDir = new File(fss.getRecycleDirectory(), "1");
      File absArchiveDir = new File(archiveDir, courseId);
      // Any earlier archive under the same courseId is deleted first, so that the move has a free
      // target and a courseId deleted twice keeps only its latest files.
      if (absArchiveDir.exists())
        FileUtil.delete(absArchiveDir);
      
      if (fCourseDir.exists())
      {
        FileUtil.moveDirectory(fCourseDir, absArchiveDir);
      }

      ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().purgeCourseResources(deleted, absArchiveDir);
    }
    catch (PersistenceException pe) 
    {
      throw new FileSystemException("ContentSystem processing failed.", pe);
    }
  }

  @Override
  public Course getCourse(Id id) throws PersistenceException
  {
    CourseDbLoader courseLoader = CourseDbLoader.Default.getInstance();
    Course course = (Course)courseLoader.loadById(id);
    return course;
  }
  

  @Override
  public void persist(Course course) throws PersistenceException, ValidationException
  {
    CourseDbPersister coursePersister = CourseDbPersister.Default.getInstance();
    
    coursePersister.persist(course);
  }
  
  /**
   * Compares the courseId with "SYSTEM" ignoring case, so "system" also matches; a null course
   * gives false.
   */
  @Override
  public boolean isSystemCourse(Course course)
  {
    return (course != null && "SYSTEM".equalsIgnoreCase(course.getCourseId()));
  }
    
	/**
	 * Copies to a new course and saves the target. With no restrictions and no extras, the nav,
	 * banner and language settings are not copied.
	 */
	@Override
	public void duplicateSettings(Course srcSite, Course tgtSite) throws PersistenceException, ValidationException
	{
		duplicateSettings(srcSite,tgtSite,true,true);
	}
	
	@Override
	public void duplicateSettings(Course srcSite, Course tgtSite, boolean isCopyToNewCourse) throws PersistenceException, ValidationException
	{
		duplicateSettings(srcSite,tgtSite,isCopyToNewCourse,true);
	}
	
	/**
	 * The only overload that passes restrictions and sets includeExtras. It treats the target as
	 * an existing course (its identity fields are not copied) and always saves it.
	 */
	@Override
	public void duplicateSettings(Course srcSite, Course tgtSite, Set<String> settingRestrictions) throws PersistenceException, ValidationException
	{
	  duplicateSettings(srcSite,tgtSite,false,true, settingRestrictions,true);
	}
	
	@Override
	public void duplicateSettings(Course srcSite, Course tgtSite, boolean isCopyToNewCourse, boolean canPersist) throws PersistenceException, ValidationException
	{
	  duplicateSettings(srcSite,tgtSite,isCopyToNewCourse,canPersist, null,false);
	}
	
	/**
	 * Copies settings in a fixed order. Identity fields are copied only for a new course. A base
	 * group is always copied. Allow guests, allow observers, enrollment, duration and availability
	 * are each copied only when CourseSettingCXHelper.isSettingIncluded accepts them. Term parity
	 * comes next, then the extras when requested, and the target is saved last when canPersist is
	 * set.
	 */
	private void duplicateSettings(Course srcSite, Course tgtSite, boolean isCopyToNewCourse, boolean canPersist, Set<String> settingRestrictions,
	    boolean includeExtras) throws PersistenceException, ValidationException
	{
		if (isCopyToNewCourse)
    {
      //first copy course specific settings
      tgtSite.setBatchUid(tgtSite.getCourseId());
      tgtSite.setDescription(srcSite.getDescription());
      tgtSite.setServiceLevelType(srcSite.getServiceLevelType());
      tgtSite.setTitle(srcSite.getTitle());
      tgtSite.setAssessmentUpgradeVersion(srcSite.getAssessmentUpgradeVersion());
    }
		//now copy settings which can be duplicated from course to course copy
		tgtSite.setClassificationId(srcSite.getClassificationId());
		tgtSite.setHasDescriptionPage(srcSite.getHasDescriptionPage());
		tgtSite.setInstitutionName(srcSite.getInstitutionName());
		tgtSite.setDefaultViewContent(srcSite.getDefaultViewContent());
		tgtSite.setAbsoluteLimit(srcSite.getAbsoluteLimit());
		tgtSite.setSoftLimit(srcSite.getSoftLimit());
		tgtSite.setUploadLimit(srcSite.getUploadLimit());
		
		//Allow Guests
		if (CourseSettingCXHelper.isSettingIncluded(settingRestrictions, CourseSettingCXHelper.ALLOW_GUESTS))
		  tgtSite.setAllowGuests(srcSite.getAllowGuests());
		//Allow Observers
		if (CourseSettingCXHelper.isSettingIncluded(settingRestrictions, CourseSettingCXHelper.ALLOW_OBSERVERS))
		  tgtSite.setAllowObservers(srcSite.getAllowObservers());
		
		//Enrollment
		if (CourseSettingCXHelper.isSettingIncluded(settingRestrictions, CourseSettingCXHelper.ENROLLMENT))
		{
      tgtSite.setEnrollmentAccessCode(srcSite.getEnrollmentAccessCode());
      tgtSite.setEnrollmentEndDate(srcSite.getEnrollmentEndDate());
      tgtSite.setEnrollmentStartDate(srcSite.getEnrollmentStartDate());
      tgtSite.setEnrollmentType(srcSite.getEnrollmentType());
      tgtSite.setFee(srcSite.getFee());
		}
		
		//Duration
    if (CourseSettingCXHelper.isSettingIncluded(settingRestrictions, CourseSettingCXHelper.DURATION))
    {
      tgtSite.setNumDaysOfUse(srcSite.getNumDaysOfUse(false));
      tgtSite.setPaceType(srcSite.getPaceType());
      tgtSite.setStartDate(srcSite.getStartDate(false));
      tgtSite.setDurationType(srcSite.getDurationType(false));
      tgtSite.setEndDate(srcSite.getEndDate(false));
    }
		//Availability
    if (CourseSettingCXHelper.isSettingIncluded(settingRestrictions, CourseSettingCXHelper.AVAILABILITY))
    {
      tgtSite.setIsAvailable(srcSite.getIsAvailable(false));
      tgtSite.setIsLockedOut(srcSite.getIsLockedOut());
      tgtSite.setHonorTermAvailability(srcSite.getHonorTermAvailability());
    }

    //
    //Term parity: add course to same term as the source copy course.
    //
    if (CourseSettingCXHelper.isSettingIncluded(settingRestrictions, CourseSettingCXHelper.DURATION)
        || CourseSettingCXHelper.isSettingIncluded(settingRestrictions, CourseSettingCXHelper.AVAILABILITY))
    {
      // Runs only when duration or availability was copied, and only changes anything when the
      // target is in no term yet. A target that already has a term keeps it untouched.
      TermManager termManager = TermManagerFactory.getInstance();
      Term tgtTerm = termManager.loadTermByCourseId(tgtSite.getId());
      
      if (null == tgtTerm)
      {
        // target course is not associated with any term
        Term srcTerm = termManager.loadTermByCourseId(srcSite.getId());
        Id tgtSiteId = tgtSite.getId();
        // An id that is not a PkId cannot be added to a term. In that case, or when the source has
        // no term, honorTermAvailability is forced to false, which overrides the value copied in
        // the availability block.
        if (null != srcTerm && (tgtSiteId instanceof PkId))
          // add target course to same term as source course is in...
          termManager.addCourseToTerm(tgtSiteId, srcTerm.getId());
        else
          // ...otherwise, do not honor term availability on the target course.
          tgtSite.setHonorTermAvailability(false);
      }
    }
    
    // Nav style, banner image and language pack are copied only on the path where includeExtras is
    // true, which is the Set overload.
    if (includeExtras)
    {
      //Nav Settings
  		if (CourseSettingCXHelper.isSettingIncluded(settingRestrictions, CourseSettingCXHelper.NAV_SETTINGS))
  		{
  		  tgtSite.setButtonStyleId(srcSite.getButtonStyleId());
        tgtSite.setNavStyle(srcSite.getNavStyle());
        tgtSite.setNavColorFg(srcSite.getNavColorFg());
        tgtSite.setNavColorBg(srcSite.getNavColorBg());
        tgtSite.setIsNavCollapsible(srcSite.getIsNavCollapsible());
        tgtSite.setCourseThemeId(srcSite.getCourseThemeId());
  		}
  		//Banner Image
  		if (CourseSettingCXHelper.isSettingIncluded(settingRestrictions, CourseSettingCXHelper.BANNER_IMAGE))
    		tgtSite.setBannerImageFile(srcSite.getBannerImageFile());
  		//Language Packs
  		if (CourseSettingCXHelper.isSettingIncluded(settingRestrictions, CourseSettingCXHelper.LANGUAGE_PACK))
  		{
        tgtSite.setIsLocaleEnforced(srcSite.getIsLocaleEnforced());
        tgtSite.setLocale(srcSite.getLocale());
  		}
    }
    
		// With canPersist false, the changes stay only on the tgtSite object, and the caller must
		// save it.
		if (canPersist)
			CourseDbPersister.Default.getInstance().persist(tgtSite);
	}

  /**
   * Copies the button style, nav style, nav colours and collapsibility from the default design
   * template (course or organization) onto the course, without saving it.
   */
  @Override
  public void setDefaultSettings(Course tgtSite) throws PersistenceException, ValidationException 
  {
    // get the default design template (course or organization) and copy those values
    DesignTemplateDbLoader designTemplateLoader = DesignTemplateDbLoader.Default.getInstance();
    DesignTemplate designTemplate = null;
    if (!tgtSite.isOrganization())
      designTemplate = designTemplateLoader.loadByTemplateUid(DesignTemplate.TemplateUid.COURSE_DEFAULT.toString());
    else
      designTemplate = designTemplateLoader.loadByTemplateUid(DesignTemplate.TemplateUid.ORGANIZATION_DEFAULT.toString());
    
    tgtSite.setButtonStyleId(designTemplate.getButtonStyleId());
    
    DesignTemplate.NavStyle navStyle = designTemplate.getNavStyle();
    // The template's nav style is mapped to the course's nav style: BUTTON becomes BUTTON, and
    // every other template style becomes TEXT.
    if (navStyle == DesignTemplate.NavStyle.BUTTON)
    {
    	tgtSite.setNavStyle(Course.NavStyle.BUTTON);
    }
    else
    {
    	tgtSite.setNavStyle(Course.NavStyle.TEXT);
    }
    
    tgtSite.setNavColorFg(designTemplate.getNavColorFg());
    tgtSite.setNavColorBg(designTemplate.getNavColorBg());
    tgtSite.setIsNavCollapsible(designTemplate.getIsNavCollapsible());
  }
  
  /**
   * Returns an empty string when the id is not valid or the course cannot be loaded. It never
   * returns null for those cases, so callers can test for emptiness.
   */
  @Override
  public String getCourseIdByCoursePkId(Id coursePkId)
  {
    String courseId = null;
    
    if (Id.isValid(coursePkId)) {
      
      courseId = getCourseId(coursePkId);
    }
    else {
      
      courseId = "";
    }
    
    return courseId;
  }
  
  private String getCourseId(Id coursePkId)
  {
    try
    {
      // Any exception from the load is caught, logged and turned into an empty string.
      Course course = CourseDbLoader.Default.getInstance().loadById(coursePkId);
      return course.getCourseId();
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Failed to get ccourse Id for " + coursePkId.toExternalString(), e);
      return "";
    }
  }
  
//--------------------------------------------------------------------------------------------------
// Code for the course "Welcome Page" setting
//--------------------------------------------------------------------------------------------------

  @Override
  public void setWelcomePageSystemPreference(Course.ServiceLevel serviceLevel, boolean disable)
  {
    // The COMMUNITY level selects the org entitlement and key; every other level selects the
    // course ones. The entitlement is checked before the registry write.
    String entitlement, settingKey;
    if (Course.ServiceLevel.COMMUNITY.equals(serviceLevel))
    {
      entitlement = WP_ORG_MODIFY_ENTITLEMENT;
      settingKey = WP_ORG_SETTING_KEY;
    }
    else
    {
      entitlement = WP_CRS_MODIFY_ENTITLEMENT;
      settingKey = WP_CRS_SETTING_KEY;
    }
    SecurityUtil.checkEntitlement(entitlement);
    
    SystemRegistryUtil.setBoolean(settingKey, disable);
  }
  
  @Override
  public void setWelcomePageCoursePreference(Course course, boolean disable)
  {
    // Setting the flag for one course needs only the view entitlement, not a modify entitlement.
    SecurityUtil.checkEntitlement(WP_VIEW_ENTITLEMENT);
    
    CourseRegistryUtil.setBoolean(course.getId(), WP_SETTING_KEY, disable);
  }
  
  @Override
  public boolean isWelcomePageCourseDisabled(Course course)
  {
    // A user without the view entitlement always sees the page as disabled. Otherwise it is
    // disabled when the system setting for the course's service level is on, or when the course
    // flag is set (an unset flag counts as false).
    if (SecurityUtil.userHasEntitlement(WP_VIEW_ENTITLEMENT))
      return isWelcomePageSystemDisabled(course.getServiceLevelType()) ||
             CourseRegistryUtil.getBoolean(course.getId(), WP_SETTING_KEY, false);
    else
      return true;
  }
  
  @Override
  public boolean isWelcomePageSystemDisabled(Course.ServiceLevel serviceLevel)
  {
    if (SecurityUtil.userHasEntitlement(WP_VIEW_ENTITLEMENT))
    {
      // An unset registry value counts as not disabled.
      String settingKey = Course.ServiceLevel.COMMUNITY.equals(serviceLevel) ? WP_ORG_SETTING_KEY : WP_CRS_SETTING_KEY;
      return SystemRegistryUtil.getBoolean(settingKey, false);
    }
    else
      return true;
  }
  
  @Override
  public void setWelcomePageCustomHelp(Course.ServiceLevel serviceLevel, FormattedText ft)
  {
    String entitlement, textKey;
    if (Course.ServiceLevel.COMMUNITY.equals(serviceLevel))
    {
      entitlement = WP_ORG_MODIFY_ENTITLEMENT;
      textKey = WP_ORG_CUSTOM_TEXT;
    }
    else
    {
      entitlement = WP_CRS_MODIFY_ENTITLEMENT;
      textKey = WP_CRS_CUSTOM_TEXT;
    }
    SecurityUtil.checkEntitlement(entitlement);
    
    // Writes a new entry with a null id under the text key. A null ft stores a null value, so
    // later reads find no text and fall back.
    SystemRegistryEntry sre = new SystemRegistryEntry();
    sre.setId(null);
    sre.setKey(textKey);
    sre.setLongValue(ft == null ? null : ft.getText());
    
    SystemRegistryEntryManagerFactory.getInstance().update(sre);
  }
  
  @Override
  public List<FormattedText> getWelcomePageCustomCourseHelp(Course course)
  {
    SecurityUtil.checkEntitlement(WP_VIEW_ENTITLEMENT);
    
    // The list order is fixed: the system text comes first if it is not empty, then each
    // extension's non-empty help in the order the registry returns them. The list can be empty.
    List<FormattedText> textList = new ArrayList<FormattedText>();
    
    String textKey = Course.ServiceLevel.COMMUNITY.equals(course.getServiceLevelType()) ? WP_ORG_CUSTOM_TEXT:WP_CRS_CUSTOM_TEXT;
    String text = getCustomHelp(textKey);
    if (StringUtil.notEmpty(text))
      textList.add(new FormattedText(text, FormattedText.Type.HTML));
    
    Id courseId = course.getId();
    
    // Iterate through all extensions providing custom Course WelcomePage help
    Collection<CourseWelcomePageHelp> helpProviders = ExtensionRegistryFactory.getInstance()
        .getExtensions("blackboard.platform.courseWelcomePageHelp");
    for (CourseWelcomePageHelp helpProvider : helpProviders)
    {
      FormattedText ft = helpProvider.getHelp(courseId);
      if (StringUtil.notEmpty(ft))
      {
        textList.add(ft);
      }
    }
    
    return textList;
  }
  
  @Override
  public FormattedText getWelcomePageCustomHelp(Course.ServiceLevel serviceLevel)
  {
    SecurityUtil.checkEntitlement(WP_VIEW_ENTITLEMENT);
    
    String textKey = Course.ServiceLevel.COMMUNITY.equals(serviceLevel) ? WP_ORG_CUSTOM_TEXT:WP_CRS_CUSTOM_TEXT;
    String text = getCustomHelp(textKey);
    // An empty or missing stored text gives the shared empty HTML default, never null.
    if (StringUtil.notEmpty(text))
      return new FormattedText(text, FormattedText.Type.HTML);
    else
      return WP_DEFAULT_TEXT;
  }
  
  /**
   * Returns null when no entry exists (the KeyNotFoundException is swallowed), when the manager
   * returns null, or when the stored value is null.
   */
  private String getCustomHelp(String key)
  {
    String text = null;
    try
    {
      SystemRegistryEntry sre = SystemRegistryEntryManagerFactory.getInstance().getByKey(key);
      if (sre != null)
        text = sre.getLongValue();
    }
    catch (KeyNotFoundException e)
    {
      // If the custom help text hasn't been set, a KeyNotFoundException is thrown
    }
    return text;
  }
  	
}
