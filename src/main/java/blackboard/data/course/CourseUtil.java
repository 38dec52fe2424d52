package blackboard.data.course;

import blackboard.data.BbFile;
import blackboard.data.ReceiptOptions;
import blackboard.data.ValidationException;
import blackboard.data.navigation.NavigationItemControl;
import blackboard.data.role.RoleUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.manager.IDocumentManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.coursecontent.CourseContentManagerFactory;
import blackboard.platform.filesystem.DisabledContentAreaFileSystemException;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.servlet.InlineReceiptUtil;
import blackboard.platform.term.Term;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * contains code utilities specific to Course related entities.
 */
public class CourseUtil
{
  // Moves the banner file into the course directory, stores it in the content system and sets it on the course.
  public static void setBannerOnCourse (Course crs, File sourceBannerFile, String fileName) throws FileSystemException,
      IOException, Exception {
    // The source file is moved, not copied, so it is gone from its original location after this
    // method.
    FileSystemService fss = FileSystemServiceFactory.getInstance();
    CourseFileManager fMgr = (CourseFileManager)fss.getFileManager(Course.DATA_TYPE);
    File bannerDir = fMgr.getRootDirectory(crs);
    File destBannerFile = new File(bannerDir, fileName);

    FileUtil.moveFile(sourceBannerFile, destBannerFile);

    // Now store the file in the CS.
    try {
      // Every failure in this block is logged and swallowed below. The local file then decides the
      // banner at the final check.
      DocumentManagerEx mgr = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
      
      // clean up registered resources for this course
      mgr.unregisterResourceLinks(crs.getId(), crs.getId());
      
      String targetCSFolder = mgr.getHomeDirectory(crs);
      try  {
        // Any exception here is taken to mean the folder is missing. If creation fails, the outer
        // catch handles it.
        mgr.loadFolder(targetCSFolder);
      }
      catch (Exception e) {
        mgr.findOrCreateCourseHomeDirectory(crs);
      }
      
      // Rename means an existing file with this name is kept and the upload gets a new name. Only
      // the first returned id is used; an empty list throws and is caught below.
      List<String> xythosIds = mgr.writeToContentSystem(destBannerFile, targetCSFolder, fileName, IDocumentManager.DuplicateFileHandling.Rename);
      // Deleting the local copy after upload means the final check only sees a file when the
      // content system step failed first.
      FileUtil.delete(destBannerFile);
      
      if (StringUtil.notEmpty(xythosIds.get(0))) {
        // register the stored file and set it as the course banner
        mgr.registerResourceLink(crs.getId(), crs.getId(), xythosIds.get(0));
        crs.setBannerImageFile(new BbFile(xythosIds.get(0)));
      }
    } catch (Exception e) {
      LogServiceFactory.getInstance().logError("Error saving the course banner file ", e);  
    }
    
    // Fallback path: the old banner file, unless it has the same name as the new one, is recycled
    // and its links removed, then the local file
    // name becomes the banner. Neither path saves the course object; the caller must persist it.
    if (destBannerFile.exists() && destBannerFile.length() > 0) {
      BbFile oldBanner = crs.getBannerImageFile();
      if (oldBanner == null || !destBannerFile.getName().equals(oldBanner.getPath())) {
        removeBannerImgFile(crs) ;
      }
      crs.setBannerImageFile(new BbFile(destBannerFile.getName())) ;
    }      
  }
  
  
  /**
   * Does nothing when the course has no banner. Otherwise the path is taken relative to the course
   * root directory, and the file is recycled rather than deleted. Resource links are removed even
   * if the local file is missing.
   */
  public static void removeBannerImgFile (Course course) throws Exception {
    
    if (course.getBannerImageFile ()!= null) {
      FileSystemService fss = FileSystemServiceFactory.getInstance();
      CourseFileManager fMgr = (CourseFileManager)fss.getFileManager(Course.DATA_TYPE);
      File bannerDir = fMgr.getRootDirectory(course);
      String bannerFilePath = course.getBannerImageFile().getPath();
      File bannerFile = new File(bannerDir, bannerFilePath);

      if ((StringUtil.notEmpty(bannerFilePath)) && (bannerFile != null) && bannerFile.exists()){ 
        FileUtil.recycle(bannerFile);
      }
       
      ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().unregisterResourceLinks(course.getId(), course.getId());
    }
  }
  
  /**
   * Asserts an appropriate directory in the content system to which a local file can be attached as a content item.
   * Throws a DisabledContentAreaFileSystemException exception if the client is not allowed to upload a local file to
   * a directory in the content area.
   * 
   * This method is responsible only for home directory. It does not validate the existence of the home
   * directory nor does it create the directory if it's not already created.
   * @param course - the course whose home directory will be used for adding the content item
   * @param isAssertCourseHomeDir - true to check the course home directory, false to check the VTBE home directory
   * @throws FileSystemException
   */
  public static void assertHomeDirAvailableForAttachments( Course course, boolean isAssertCourseHomeDir) throws FileSystemException
  {
    boolean inCourse = ContextManagerFactory.getInstance().getContext().hasCourseContext();
    // Outside a course context, or without file manager access, no check is made and nothing is
    // thrown.
    if ( inCourse && ContentSystemServiceExFactory.getInstance().isFileManagerAvailableToUser())
    {
      DocumentManagerEx docManager = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
      String filesHomeDir;
      if ( isAssertCourseHomeDir )
        filesHomeDir = docManager.getHomeDirectory(course);
      else
        filesHomeDir = docManager.getVTBEHomeByContext();
      
      CourseContentManagerFactory.getInstance().validateDestForAttachingLocalFileAsContentFile(filesHomeDir);
    }
  }
  
  /**
   * Creates an appropriate directory in the course content system to which a local file can be attached as a content item.
   * Throws a DisabledContentAreaFileSystemException exception if the client is not allowed to upload a local file to
   * a directory in the content area.
   * 
   * @param course - the course on which the directory will be created
   * @return the location of the created directory, or an empty string outside a course or without file manager access
   * @throws FileSystemException
   */
  public static String findOrCreateHomeDirForAttachments(Course course) throws FileSystemException
  {
    boolean inCourse = ContextManagerFactory.getInstance().getContext().hasCourseContext();
    if ( inCourse && ContentSystemServiceExFactory.getInstance().isFileManagerAvailableToUser())
    {
      DocumentManagerEx docManager = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
      // The directory is created before validation, so it may exist even when validation throws.
      String filesHomeDir = docManager.findOrCreateCourseHomeDirectory(course).getLocation();
      CourseContentManagerFactory.getInstance().validateDestForAttachingLocalFileAsContentFile(filesHomeDir);
      return filesHomeDir;
    }
    else
    {
      // Callers get an empty string, not an exception, when no home directory applies.
      return "";
    }
  }
  
  /**
   * Handles DisabledContentAreaFileSystemException thrown whenever a client attempts to upload a file to some
   * location in the content area but the upload is denied.
   * 
   * @param request - The http request from the client
   * @param dcafse - The exception thrown in the service API.
   */
  public static void contentAreaDisabledExceptionHandling(HttpServletRequest request, DisabledContentAreaFileSystemException dcafse)
  {
    // log the error
    LogServiceFactory.getInstance().logError("Error adding or saving content item", dcafse);
    // get bundles we need
    Context ctx = ContextManagerFactory.getInstance().getContext();
    BbResourceBundle csBundle = BundleManagerFactory.getInstance().getBundle("cs_errors");
    String prefix = csBundle.getString("ERROR_MESSAGE_W_SEPARATOR");
    // get destination directory
    Course course = ctx.getCourse();
    String path;
    // When the exception has no path, the message shows a path built from the course id.
    if( course.isOrganization() )
      path = dcafse.getPath() == null ? "/orgs/"+course.getCourseId() : dcafse.getPath();
    else
      path = dcafse.getPath() == null ? "/courses/"+course.getCourseId() : dcafse.getPath();
    
    String msgPart1 = csBundle.getString("NOT_ALLOWED_TO_ADD_TO_CONTENT_AREA_FOR_LOCAL_FILE_UPLOAD", path);
    // determine component and role, instructor should be brought to the properties, otherwise contact instructor
    BbResourceBundle crsBundle = BundleManagerFactory.getInstance().getBundle("course");
    String msgPart2;
    if( course.isOrganization() )
        msgPart2 = crsBundle.getString("instructor.O.contact");
    else
        msgPart2 = crsBundle.getString("instructor.contact");
    // A missing membership makes the role lookup throw. The catch keeps the generic contact
    // message.
    try{
      if( RoleUtil.isInstructorRole(ctx.getCourseMembership().getRole()) )
      {
        NavigationItemControl designPageNic = NavigationItemControl.createInstance("cp_edit_course_properties");
        String propertyPageKey;
        if( course.isOrganization() )
          propertyPageKey = "props.O.update.html.guide";
        else
          propertyPageKey = "props.update.html.guide";
        // Instructors get a link to the properties page, built with the request's server name.
        msgPart2 = crsBundle.getString(propertyPageKey, designPageNic.getFullUrl(request.getServerName()) );
      }
    }catch(Exception e){
      // the role may not be determinable, keep the contact message
      String msg = "Can not determine user's role in the course or org, don't bring the user to the course or org properties page anyway.";
      LogServiceFactory.getInstance().logDebug(msg);
    }
    // finally print the message
    InlineReceiptUtil.addReceiptToRequest(request, new ReceiptOptions(prefix+msgPart1+" "+msgPart2, dcafse));
  }
  
  /**
   * Whether the course is open to the member at the given date by the course's duration: a
   * continuous course always is, a date range course between its start and end dates (a missing
   * date leaves that side open), and a fixed number of days course for that many days after the
   * member's enrollment date. With useTerm set, a course whose duration is USE_TERM goes by its
   * term; a term already at hand can be passed, or null to have it looked up.
   */
  public static boolean courseIsAvailableByDuration(boolean useTerm, Course course, Date date, Term term,
                                                    CourseMembership membership)
  {
    Course.Duration duration;
    Calendar startDate;
    Calendar endDate;
    int numDaysOfUse;
    if (useTerm && term != null && course.getDurationType() == Course.Duration.USE_TERM)
    {
      duration = Course.Duration.valueOfTermDuration(term.getDuration());
      startDate = term.getStartDate();
      endDate = term.getEndDate();
      numDaysOfUse = term.getDaysOfUse();
    }
    else
    {
      duration = course.getDurationType(useTerm);
      startDate = course.getStartDate(useTerm);
      endDate = course.getEndDate(useTerm);
      numDaysOfUse = course.getNumDaysOfUse(useTerm);
    }

    if (duration == Course.Duration.DATE_RANGE)
    {
      return (startDate == null || date.compareTo(startDate.getTime()) >= 0)
             && (endDate == null || date.compareTo(endDate.getTime()) <= 0);
    }
    if (duration == Course.Duration.FIXED_NUM_DAYS)
    {
      Calendar enrollmentDate = membership.getEnrollmentDate();
      if (enrollmentDate == null)
      {
        return false;
      }
      Calendar lastDay = (Calendar)enrollmentDate.clone();
      lastDay.add(Calendar.DAY_OF_MONTH, numDaysOfUse);
      return date.compareTo(lastDay.getTime()) <= 0;
    }
    return true;
  }

  /**
   * Whether the course is shown in the ultra view.
   */
  public static boolean isUltraCourse(Id courseId) throws PersistenceException
  {
    return CourseDbLoader.Default.getInstance().loadById(courseId).getUltraStatus().isUltra();
  }

  /**
   * Gives a new course the service level and the default template settings of that service level
   * (course or organization).
   */
  public static void setCourseTemplateDefaults(Course course, Course.ServiceLevel serviceLevel)
    throws PersistenceException
  {
    course.setServiceLevelType(serviceLevel);
    try
    {
      CourseManagerFactory.getInstance().setDefaultSettings(course);
    }
    catch (ValidationException e)
    {
      throw new PersistenceException(e);
    }
  }
}
