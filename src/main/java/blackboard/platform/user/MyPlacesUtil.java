/*
 * Builds the data behind the My Places page: saved display settings, avatar image paths,
 * content-system bookmarks, course and organization lists, and links to the admin panel, dashboard
 * and outcomes tabs. Settings are kept as one delimited "key=value," string under
 * MY_PLACES_SETTINGS_KEY; saveMyPlacesUserData writes it and getMyPlacesUserData parses it over a
 * map of defaults that the avatar and list methods then read. The course and organization methods
 * load the user's courses and memberships once, pass them through the private filter builders, and
 * turn each result into a portal frameset URL. Most link builders log failures and fall back to
 * the "noActiveTabGroup" frameset path or return null.
 */
package blackboard.platform.user;

import blackboard.base.FilteringIterator;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.navigation.Tab;
import blackboard.data.navigation.TabTabGroup;
import blackboard.data.registry.SystemRegistryEntry;
import blackboard.data.registry.UserRegistryUtil;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.persist.user.impl.ObserverUtil;
import blackboard.platform.branding.service.ThemeManagerFactory;
import blackboard.platform.contentsystem.data.IBookmark;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.UserFileManager;
import blackboard.platform.integration.exchange.CourseXO;
import blackboard.platform.integration.service.CourseIntegrationManagerFactory;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.navigation.tab.TabGroupManager;
import blackboard.platform.navigation.tab.TabGroupManagerFactory;
import blackboard.platform.navigation.tab.TabManagerFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.session.UserDataService;
import blackboard.platform.session.UserDataServiceFactory;
import blackboard.portal.data.PortalBranding;
import blackboard.portal.view.service.TabGroupViewClassManagerFactory;
import blackboard.util.ExceptionUtil;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Utility class for MyPlaces / Nautilus Page
 *
 */
public class MyPlacesUtil {

  /**
   * MyPlaces Settings UserData Key and system wide setting keys
   */
  public static final String MY_PLACES_SETTINGS_KEY = "myplaces.settings";
  
  /**
   * Key of the system registry entry whose persistent value getAvatarType parses into an
   * AvatarType.
   */
  public static final String SYS_AVATAR_TYPE_KEY = "system_avatar_setting.type";
  
  /**
   * Key name for the system avatar image directory entry in the system registry.
   */
  public static final String SYS_AVATAR_IMAGE_DIR_KEY = "system_avatar_setting.image_dir";
  
  /**
   * Separator token between key=value and delimiter between the settings
   */
  public static final String SEPARATOR = "=";
  /**
   * Ends every key=value pair, including the last one, so a saved string always ends with this
   * token.
   */
  public static final String DELIMITER = ",";
  
  /**
   * These are the setting name keys that should go in the user data. The name for the key should 
   * not contain the separator or the delimiter so that the delimited string parser could work.
   *
   */
  public static enum Setting {
    /**
     * Number of days back from today used to limit the course list; an empty or non-numeric value
     * means no date limit.
     */
    COURSES_CUTOFF("courses_cutoff"),
    /**
     * Same day count as COURSES_CUTOFF, applied to the organization list.
     */
    ORGS_CUTOFF("orgs_cutoff"),
    /**
     * "true" when the user wants the system-supplied avatar shown; read only while the system
     * avatar type is system.
     */
    AVATAR_SHOW_SYSDEF("avatar_show_sysdef"),
    /**
     * "true" when the user wants their uploaded avatar shown; read only while the system avatar
     * type is user.
     */
    AVATAR_SHOW_USER("avatar_show_user");
    
    /**
     * Key written into the settings string; must not contain "=" or "," or the parser would split
     * it wrongly.
     */
    private final String _userDataKey;
    
    Setting(String userDataKey) {
      _userDataKey = userDataKey;
    }
    
    public String getKey() { return _userDataKey; }
  }
  
  /**
   * This enum is used to set the boolean visibility of different items in the My Places page.
   *
   */
  public static enum LinkVisibilitySetting {
    /**
     * Each of these keys defaults to "true" in initializeMap, so every link is shown until the
     * user saves "false".
     */
    SHOW_MY_COURSES("my_courses"),
    SHOW_MY_ORGS("my_organizations"),
    SHOW_MY_BOOKMARKS("cms_bookmarks"),
    SHOW_MY_CLP_PLACES("clp_places");
    
    /**
     * Key used in the settings string for this link's visibility flag.
     */
    private final String _userDataKey;
    
    LinkVisibilitySetting(String userDataKey) {
      _userDataKey = userDataKey;
    }
    
    public String getKey() { return _userDataKey; }
  }
  
  /**
   * Constant names are lower case because getAvatarType maps the stored registry text straight
   * through valueOf, which is case-sensitive; "System" would not match and falls back to none.
   */
  public static enum AvatarType {
    none,
    system,
    user
  }
  
  
  /**
   * Save MyPlaces settings in user data
   * @param links
  */
  public static void saveMyPlacesUserData(Map<String, Object> links) {
    // Produces e.g. {courses_cutoff=30, my_courses=false} as
    // "courses_cutoff=30,my_courses=false,"; values are appended with String.valueOf, so a null
    // value is written as the text "null" and a value containing "," would be split into a broken
    // pair when read back.
    StringBuffer linksUserData = new StringBuffer();
    for(Map.Entry<String, Object> entry : links.entrySet()) {
      linksUserData.append(entry.getKey());
      linksUserData.append(SEPARATOR);
      linksUserData.append(entry.getValue());
      linksUserData.append(DELIMITER);
    }
    UserDataService userDataService = UserDataServiceFactory.getInstance();
    // An empty map yields an empty buffer, so nothing is written and any previously saved settings
    // stay as they were.
    if (StringUtil.notEmpty(linksUserData.toString())) {
      // PERMANENT scope keeps the string beyond the session; getMyPlacesUserData(Id) reads the
      // same key from the user registry for other users.
      userDataService.setString(MY_PLACES_SETTINGS_KEY, linksUserData.toString(), UserDataService.Scope.PERMANENT);
    }
  }
  
  /**
   * Get MyPlaces settings from user data or from user registry
   * @return
   */
  public static Map<String, String> getMyPlacesUserData() {
    // Passing null makes the one-argument overload read the current session's user data.
    return getMyPlacesUserData(null);
  }
  
  /**
   * Reads the string for the given user from the user registry, or from the session's permanent
   * user data when the id is null or unset, then parses it over defaults.
   */
  public static Map<String, String> getMyPlacesUserData(Id userId) {
    String myPlacesUserData = null;
    if (null != userId && userId.isSet()) {
      myPlacesUserData = UserRegistryUtil.getString(userId, MY_PLACES_SETTINGS_KEY, null);
    } else {
      UserDataService userDataService = UserDataServiceFactory.getInstance();
      myPlacesUserData = userDataService.getString(MY_PLACES_SETTINGS_KEY, UserDataService.Scope.PERMANENT,null);
    }
    //Get setting
    Map<String, String> userSettingsMap = new HashMap<String, String>();
    // Defaults go in first so every known key is present even if nothing was saved; parsed pairs
    // then overwrite them, and unknown keys are added as they are.
    initializeMap(userSettingsMap);
    if (StringUtil.notEmpty(myPlacesUserData)) {
      // Tokens split on ","; empty tokens from a trailing delimiter are dropped by
      // StringTokenizer.
      StringTokenizer tokenizer = new StringTokenizer(myPlacesUserData, DELIMITER, false);
      while(tokenizer.hasMoreTokens()) {
        String keyValueString = tokenizer.nextToken();
        int separatorIndex = keyValueString.indexOf(SEPARATOR);
        // Keeps a pair only when both key and value are non-empty: "orgs_cutoff=30" is stored,
        // while "orgs_cutoff=" or "=30" is skipped and the default stays; only the first "="
        // splits, so "a=b=c" gives key "a" and value "b=c".
        if (separatorIndex > 0 && separatorIndex < keyValueString.length() -1) {
          userSettingsMap.put(keyValueString.substring(0, separatorIndex ), keyValueString.substring(separatorIndex + 1));
        }
      }
    }
    return userSettingsMap;
  }
  
  /**
   * Fills the defaults: every link visible, both cutoffs empty (no date limit) and both avatar
   * flags off.
   */
  private static void initializeMap(Map<String, String> linksMap) {
    for(LinkVisibilitySetting link : LinkVisibilitySetting.values()) {
      linksMap.put(link.getKey(), String.valueOf(Boolean.TRUE));
    }
    
    linksMap.put(Setting.COURSES_CUTOFF.getKey(), "");
    linksMap.put(Setting.ORGS_CUTOFF.getKey(), "");
    
    linksMap.put(Setting.AVATAR_SHOW_SYSDEF.getKey(), String.valueOf(Boolean.FALSE));
    linksMap.put(Setting.AVATAR_SHOW_USER.getKey(), String.valueOf(Boolean.FALSE));
  }
  
  /**
   * Returns the web path to an avatar image.
   * 
   * @param type definition of what type of avatar to return
   * @param userId the user id of which the avatar is associated (may be null to default to logged in user'id)
   * 
   * @return image file path
   */
  public static String getAvatarImage(AvatarType type, Id userId) throws Exception {
    // With avatars disabled there is no image, so callers must handle a null result.
    if (type.equals(AvatarType.none)) {
      return null;
    }

    // A null or unset id falls back to the id of the user in the current context.
    if (null == userId || !userId.isSet()) {
      userId = ContextManagerFactory.getInstance().getContext().getUserId();
    }
    
    boolean userUploaded = type.equals(AvatarType.user);
    
    UserFileManager uMgr = (UserFileManager) FileSystemServiceFactory.getInstance().getFileManager(User.DATA_TYPE);
    
    // The user type selects the directory of the user's uploaded image; the system type selects
    // the system-avatar directory for that user.
    File imageDir = uMgr.getAvatarDirectory(userUploaded, false, userId);

    String imageFileName = null;
    
    // Returns null when the directory is missing or empty; otherwise uses the first entry listed,
    // and File.list() promises no order, so a directory with several files gives no fixed pick.
    if (imageDir.exists() && imageDir.list().length > 0) {
      // The web directory path is joined directly to the bare file name, so it is expected to end
      // with a path separator.
      imageFileName = uMgr.getWebAvatarDirectory(userUploaded, false, userId) + imageDir.list()[0];
    }
    
    return imageFileName;
  }
  
  public static String getAvatarImage(Id userId) throws Exception {
    // Uses the current system-wide avatar type, so the result is null whenever avatars are turned
    // off.
    return getAvatarImage(getAvatarType(), userId);
  }
  
  public static String getAvatarImage() throws Exception {
    // Requires a logged-in user in the context; getUser() is dereferenced without a null check.
    return getAvatarImage(ContextManagerFactory.getInstance().getContext().getUser().getId());
  }
  
  /**
   * Chooses among three images: the user's avatar when avatars are on and the user opted in, a
   * fixed default avatar when avatars are on but the user opted out, and the theme's profile image
   * when avatars are off.
   */
  public static String getAvatarImage(PortalBranding portalBranding) throws Exception {
    if(avatarsEnabled()) {
      if(displayAvatar()) {
        // This can still be null if the avatar directory holds no file.
        return getAvatarImage();   
      } else {
        return "/images/ci/ng/avatar_150.gif";
      }     
    } else {
      // The theme is looked up from the branding id, so portalBranding must not be null on this
      // branch.
      return ThemeManagerFactory.getInstance().getThemebyBrandingId(portalBranding.getId()).getBaseLocation() + "/images/small_profile.gif";
    }
  }
  
  /*
   * Returns the current system wide setting for avatars
   * 
   * @return None, system, or user 
   */
  public static AvatarType getAvatarType() throws PersistenceException {
    // Starts at none so a missing entry or unreadable value leaves avatars disabled.
    AvatarType type = AvatarType.none;
    
    SystemRegistryEntryDbLoader srel = SystemRegistryEntryDbLoader.Default.getInstance();
    
    SystemRegistryEntry typeEntry = null;
    
    try {
      // A missing key is normal on a system that never saved an avatar setting; the exception is
      // swallowed and the type stays none.
      typeEntry = srel.loadByKey(SYS_AVATAR_TYPE_KEY);
    } catch (KeyNotFoundException knfe) {
      // SYS_AVATAR_TYPE_KEY may not exist
    }
    
    try {
      if(typeEntry!=null) {
        // Any stored text that is not exactly "none", "system" or "user" throws
        // IllegalArgumentException and is treated as none.
        type = AvatarType.valueOf(typeEntry.getPersistentValue());
      }
    } catch (IllegalArgumentException iae) {
      // unable to figure out current type.
    }
    
    return type;
  }
  
  /**
   * Reads the registry through getAvatarType each call; any PersistenceException from the loader
   * propagates.
   */
  public static boolean avatarsEnabled() throws Exception {
    return !getAvatarType().equals(AvatarType.none);
  }
  
  public static boolean displayAvatar() throws PersistenceException {
    // Null makes displayAvatar read the current session's settings instead of a specific user's
    // registry.
    return displayAvatar(null);
  }
  
  /**
   * Returns true or false depending on if the users should be display avatars on the my places page.
   * 
   * @return boolean
   */
  public static boolean displayAvatar(Id userId) throws PersistenceException { 
    
    // The map always holds both avatar flags because initializeMap sets them and parsing only
    // replaces them with non-empty values, so the get calls below do not return null.
    Map<String, String> userData = getMyPlacesUserData(userId);
    
    // Only the flag matching the active system type counts: with type system and
    // avatar_show_user=true but avatar_show_sysdef=false, the result is false.
    boolean userUsingSystemAvatar = getAvatarType().equals(AvatarType.system) && userData.get(Setting.AVATAR_SHOW_SYSDEF.getKey()).equals(String.valueOf(Boolean.TRUE));
    
    // getAvatarType is called again here, which means a second registry load per call.
    boolean userUsingUploadedAvatar = getAvatarType().equals(AvatarType.user) && userData.get(Setting.AVATAR_SHOW_USER.getKey()).equals(String.valueOf(Boolean.TRUE));
    
    return userUsingSystemAvatar || userUsingUploadedAvatar;
    
  }
  
  /**
   * Maps each bookmark the current user can reach to the URL that opens it; LinkedHashMap keeps
   * the order in which the bookmark manager returned them.
   */
  public static Map<IBookmark, String> getCSBookmarks() {
    Map<IBookmark, String> bookmarksMap = new LinkedHashMap<IBookmark, String>();
    List<? extends IBookmark> bookmarks = null;
    User user = ContextManagerFactory.getInstance().getContext().getUser();
    Id userId = user.getId();
    bookmarks = ContentSystemServiceExFactory.getInstance().getBookmarkManager().loadBookmarksByUserId(userId);
    if(bookmarks!=null) {
      String tabIdStr = null;
      try {
        // Any failure looking up the content-system tab is logged and leaves tabIdStr null, so
        // folder links fall back to the noActiveTabGroup frameset; checkForThreadDeath lets a
        // ThreadDeath escape instead of being swallowed.
        tabIdStr = TabGroupViewClassManagerFactory.getInstance().getTabTabGroupIdStr("bbcms");
      } catch (Throwable e) {
        LogServiceFactory.getInstance().logError(e.getMessage(), e);
        ExceptionUtil.checkForThreadDeath(e);
      } 
      DocumentManagerEx dMgr = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
      for (IBookmark bm : bookmarks) {
        /*
         * user may not have permission to view what that CS Bookmark points to.
         */
        try {
          // Any exception from the access check drops the bookmark from the result rather than
          // failing the whole list.
          dMgr.assertDocumentIsAccessible(bm.getFileEntryPath());
        } catch (Exception e) {
          /*
           * just being descriptive that we are skipping it and not showing
           * the link for bookmarks that aren't for them.
           */
          continue;
        }
        // File bookmarks link straight to their relative WebDAV URI; only folder bookmarks are
        // wrapped in a portal frameset.
        if (!bm.getFolderInd()) {
          bookmarksMap.put(bm, dMgr.getRelativeWebDAVURI(bm.getFileEntryPath()));
        } else {
          String webUrl = dMgr.getRelativeWebDAVURI(bm.getFileEntryPath());
          // Without a content-system tab, the WebDAV URI is appended to the frameset URL as is,
          // not URL-encoded.
          if (StringUtil.isEmpty(tabIdStr)) {
            // bring up bbcms in a tab.
            bookmarksMap.put(bm, "/webapps/portal/frameset.jsp?tab_tab_group_id=noActiveTabGroup&url=" + webUrl );
          } else {
            // With a tab, the folder opens inside the cmsmain tool frame, and that whole inner URL
            // is encoded so its own query string survives as the single url parameter.
            String path = "/webapps/portal/frameset.jsp?tab_tab_group_id=" + tabIdStr + "&url=";
            //use cmsmain URL if this is a folder bookmark.
            StringBuilder urlPath = new StringBuilder();
            urlPath.append("/webapps/cmsmain/webui?action=frameset&subaction=tools&p_rightTarget=");
            urlPath.append(webUrl);
            bookmarksMap.put(bm, path + UrlUtil.encodeUrl(urlPath.toString()));
          }
        }
        
      }
    }
    return bookmarksMap;  
  }
  
/**
 * Lists the current user's available courses mapped to the frameset URL that launches each one;
 * any exception is logged and the map built so far is returned.
 */
public static Map<Course, String> getCourses() {
    
    Iterator<Course> courseStudentIterator = null;
    Iterator<Course> courseNonStudentIterator = null;
    String coursesTabIdStr = null;
    // Orders by course id text; equal ids with different primary keys compare as 1, so both
    // courses are kept instead of one replacing the other, while a course met twice with the same
    // id and key replaces its earlier entry.
    Map<Course, String> courses = new TreeMap<Course, String>(new Comparator<Course>(){
      public int compare(Course c1, Course c2) {
        if(c1.getCourseId().equals(c2.getCourseId()) && c1.getId().toExternalString().equals(c2.getId().toExternalString())) {
          return 0;
        }
        if(c1.getCourseId().equals(c2.getCourseId()) && !c1.getId().toExternalString().equals(c2.getId().toExternalString())) {
          return 1;
        }
        return c1.getCourseId().compareTo(c2.getCourseId());
        
      }});
    Course course = null;
    Map<String, String> userData = getMyPlacesUserData();
    //Get the cut off date value
    int crsCutOffDays = -1;
    try {
      if (StringUtil.notEmpty(userData.get(Setting.COURSES_CUTOFF.getKey()))) {
        // A stored "abc" throws and resets to -1 below; a stored "-5" parses to -5, which the
        // filter builders also treat as no date limit because they only apply it for values of 0
        // or more.
        crsCutOffDays = Integer.parseInt(userData.get(Setting.COURSES_CUTOFF.getKey()));  
      }
    }catch (NumberFormatException nfe) {
      crsCutOffDays = -1; //Show all courses if cutoff is not set properly
    }
    try {
      Id userId = ContextManagerFactory.getInstance().getContext().getUser().getId();
      //Get the list of courses and membership roles for current user
      List<Course> coursesList = CourseDbLoader.Default.getInstance().loadByUserId(userId);
      List<CourseMembership> membershipsList = CourseMembershipDbLoader.Default.getInstance().loadByUserId(userId);
      //Load courses where user has role other than student.
      courseNonStudentIterator = getCoursesAvailableForNonStudentRole(crsCutOffDays, coursesList, membershipsList);
      //Load course where user has student role.
      courseStudentIterator = getCoursesAvailableForStudentRole(crsCutOffDays, coursesList, membershipsList);
      // Default tab for course links; integrated courses below may replace it with their own tab
      // group.
      coursesTabIdStr = TabGroupViewClassManagerFactory.getInstance().getTabTabGroupIdStr(Tab.TabType.courses.getHandle());          
      String path = "/webapps/portal/frameset.jsp?tab_tab_group_id=";
      CourseXO courseXO = null;
      if (courseStudentIterator != null) {
        while (courseStudentIterator.hasNext()) {
          course = courseStudentIterator.next();
          courseXO = new CourseXO(course);
          String tabIdStr = coursesTabIdStr;
          // Integrated courses use the tab group string reported by their CourseXO instead of the
          // Courses tab.
          if(CourseIntegrationManagerFactory.getInstance().isCourseIntegrated(course.getId())) {
            tabIdStr = courseXO.getTabTabGroupStr();
          }
                
          if(StringUtil.notEmpty(tabIdStr)) {
            // The launch URL is encoded so its query string is carried whole as the frameset's url
            // parameter.
            courses.put(course, path + tabIdStr + "&url=" + UrlUtil.encodeUrl(courseXO.getLaunchUrl()));
          } else {
            // Without a tab id the course still opens in the frameset with no active tab selected.
            courses.put(course, path + "noActiveTabGroup" + "&url=" + UrlUtil.encodeUrl(courseXO.getLaunchUrl()));
          }
        }
      }
      // Student-role courses were added first; a course that passes this filter as well compares
      // equal to its earlier entry and just has its URL overwritten.
      if (courseNonStudentIterator != null) {
        while (courseNonStudentIterator.hasNext()) {
          course = courseNonStudentIterator.next();
          courseXO = new CourseXO(course);
          String tabIdStr = coursesTabIdStr;
          if(CourseIntegrationManagerFactory.getInstance().isCourseIntegrated(course.getId())) {
            tabIdStr = courseXO.getTabTabGroupStr();
          }
                
          if(StringUtil.notEmpty(tabIdStr)) {
            courses.put(course, path + tabIdStr + "&url=" + UrlUtil.encodeUrl(courseXO.getLaunchUrl()));
          } else {
            courses.put(course, path + "noActiveTabGroup" + "&url=" + UrlUtil.encodeUrl(courseXO.getLaunchUrl()));
          }
        }
      }
    } catch (Exception e) {
      LogServiceFactory.getInstance().logError(e.getMessage(), e);
    }
    return courses;
  }

  /**
   * Same flow as getCourses but for community-level courses, ordered by title and opened in the
   * Community tab through the courseMain URL.
   */
  public static Map<Course, String> getOrganizations() {
    Iterator<Course> courseStudentIterator = null;
    Iterator<Course> courseNonStudentIterator = null;
    String coursesTabIdStr = null;
    // Orders by title; equal titles with different course ids compare as 1 so both are kept, and
    // only title plus course id equality counts as the same entry.
    Map<Course, String> orgs = new TreeMap<Course, String>(new Comparator<Course>(){
      public int compare(Course c1, Course c2) {
        if(c1.getTitle().equals(c2.getTitle()) && c1.getCourseId().equals(c2.getCourseId())) {
          return 0;
        }
        if(c1.getTitle().equals(c2.getTitle()) && !c1.getCourseId().equals(c2.getCourseId())) {
          return 1;
        }
        return c1.getTitle().compareTo(c2.getTitle());
        
      }});
    Course course = null;
    Map<String, String> userData = getMyPlacesUserData();
    //Get the cut off date value
    int orgCutOffDays = -1;
    try {
      if (StringUtil.notEmpty(userData.get(Setting.ORGS_CUTOFF.getKey()))) {
        // As in getCourses, a non-numeric value falls back to -1 and any negative value disables
        // the date limit.
        orgCutOffDays = Integer.parseInt(userData.get(Setting.ORGS_CUTOFF.getKey()));
      }
    }catch (NumberFormatException nfe) {
      orgCutOffDays = -1; //Show all orgs if cutoff is not set properly
    }
        
    try {
      Id userId = ContextManagerFactory.getInstance().getContext().getUser().getId();
      //Get the list of courses and membership roles for current user
      List<Course> coursesList = CourseDbLoader.Default.getInstance().loadByUserId(userId);
      List<CourseMembership> membershipsList = CourseMembershipDbLoader.Default.getInstance().loadByUserId(userId);
      //Load organizations where user has role other than student
      courseNonStudentIterator = getOrgsAvailableForNonStudentRole(orgCutOffDays, coursesList, membershipsList);
      //Load organizations where user has student role.
      courseStudentIterator = getOrgsAvailableForStudentRole(orgCutOffDays, coursesList, membershipsList);
      // Unlike getCourses, every organization uses the Community tab, with no per-course
      // integration lookup.
      coursesTabIdStr = TabGroupViewClassManagerFactory.getInstance().getTabTabGroupIdStr(Tab.TabType.community);
      String path = "/webapps/portal/frameset.jsp?tab_tab_group_id=";
      if (courseStudentIterator != null) {
        while (courseStudentIterator.hasNext()) {
          course = courseStudentIterator.next();
          if(StringUtil.notEmpty(coursesTabIdStr)) {
            // The course's external id string goes into the courseMain URL, which is then encoded
            // as the url parameter.
            orgs.put(course, path + coursesTabIdStr + "&url=" + 
                UrlUtil.encodeUrl("/webapps/blackboard/execute/courseMain?course_id=" + course.getId().getExternalString()));
          } else {
            orgs.put(course, path + "noActiveTabGroup" + "&url=" + 
                UrlUtil.encodeUrl("/webapps/blackboard/execute/courseMain?course_id=" + course.getId().getExternalString()));
          }
        }
      }
      if (courseNonStudentIterator != null) {
        while (courseNonStudentIterator.hasNext()) {
          course = courseNonStudentIterator.next();
          if(StringUtil.notEmpty(coursesTabIdStr)) {
            orgs.put(course, path + coursesTabIdStr +"&url=" +
                UrlUtil.encodeUrl("/webapps/blackboard/execute/courseMain?course_id=" + course.getId().getExternalString()));
          } else {
            orgs.put(course, path + "noActiveTabGroup" +"&url=" +
                UrlUtil.encodeUrl("/webapps/blackboard/execute/courseMain?course_id=" + course.getId().getExternalString()));
          }
        }
      }
    } catch (Exception e) {
      LogServiceFactory.getInstance().logError(e.getMessage(), e);
    }
    return orgs;
  }
  
  /**
   * Returns the admin panel link only for users with the top-level administration view
   * entitlement; otherwise, or if the tab lookup fails, returns null.
   */
  public static String getAdminPanelLink() {
    // Get the tab ID for the adm panel tab right link
    String sysAdminTabIdStr = null;
    if (SecurityUtil.userHasEntitlement("system.administration.top.VIEW")) {
      try {
        sysAdminTabIdStr = TabGroupViewClassManagerFactory.getInstance().getTabTabGroupIdStr(Tab.TabType.admin);
        if(StringUtil.notEmpty(sysAdminTabIdStr)) {
          // With an admin tab, its id alone selects the tab and the frameset opens that tab's
          // default content.
          sysAdminTabIdStr = "/webapps/portal/frameset.jsp?tab_tab_group_id=" + sysAdminTabIdStr;
        } else {
          // Without an admin tab group, the frameset is pointed at the admin tab action directly.
          sysAdminTabIdStr = "/webapps/portal/frameset.jsp?tab_tab_group_id=noActiveTabGroup" + "&url=/webapps/portal/execute/tabs/tabAction?tabType=admin";
        }
      } catch (Exception e) {
        LogServiceFactory.getInstance().logError(e.getMessage(), e);
      }
    }
    return sysAdminTabIdStr;
  }
  
  /**
   * Fixed link to the personal information page inside the frameset, with no tab selected.
   */
  public static String getPersonalInformationLink() {
    return "/webapps/portal/frameset.jsp?tab_tab_group_id=noActiveTabGroup" + "&url=/webapps/blackboard/execute/personalInfo";  
  }
  
  /**
   * Builds a map from the dashboard tab's label to its frameset link, plus a notification settings
   * entry for users who are not observers; returns null when no tab matches the reference or the
   * lookup fails before the map is created.
   */
  public static Map<String, String> getNautilusDashboardLink(String reference) {
    String nautilusDashboardLink = null;
    Map<String, String> map = null;
    try {
      TabGroupManager tGrpMgr = TabGroupManagerFactory.getInstance();
      TabTabGroup ttg = tGrpMgr.loadByTabReferenceName(reference);
      if(ttg != null) {
        nautilusDashboardLink = "/webapps/portal/frameset.jsp?tab_tab_group_id=" + ttg.getId().toExternalString();
        Tab tab = TabManagerFactory.getInstance().loadByTabTabGroupId(ttg.getId());
        map = new HashMap<String, String>();
        // HashMap gives no iteration order, so callers cannot rely on the dashboard entry coming
        // before the notification entry.
        map.put(tab.getLabel(), nautilusDashboardLink);
      } 
      
      //add notification settings Url in case of non observer
      User currentLoggedInUser = ContextManagerFactory.getInstance().getContext().getUser();
      // Skipped when no dashboard tab was found, so the result is never a map holding only the
      // notification link.
      if (map != null && !ObserverUtil.isObserver(currentLoggedInUser)) {
         // The key is the localized label from the navigation_item bundle, and the notification
         // page URL is encoded as the frameset's url parameter.
         map.put(
                 BundleManagerFactory.getInstance().getBundle("navigation_item")
                     .getString("notification_settings_caret.label"),
                 "/webapps/portal/frameset.jsp?tab_tab_group_id=noActiveTabGroup" + "&url=" + 
                 UrlUtil.encodeUrl("/webapps/blackboard/execute/nautilus/notificationSettingsCaret?action=display"));
      }
    } catch (Exception e) {
      LogServiceFactory.getInstance().logError(e.getMessage(), e);
    }  
    return map;
  }
  /**
   * Collects outcomes places from the first registered My Places extension whose type is OUTCOMES,
   * mapping each place's title to a frameset link in the outcomes tab.
   */
  public static Map<String, String> getOutcomesMyPlaces() {
    Collection<MyPlacesManager> myPlacesManagers = ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.myPlacesManager");
    MyPlacesManager clpMyPlacesManager = null;
    for (MyPlacesManager mgr: myPlacesManagers) {
      // Only the first matching extension is used; any further OUTCOMES managers are ignored.
      if (mgr.getMyPlaceType() == MyPlacesManager.Type.OUTCOMES) {
        clpMyPlacesManager = mgr;
        break;
      }
    }
    Map<String, String> outcomesMyPlaces = new HashMap<String, String>();
    User user = ContextManagerFactory.getInstance().getContext().getUser();
    List<MyPlace> myPlacesList;
  
    if (null != clpMyPlacesManager) {
      myPlacesList = clpMyPlacesManager.getMyPlaces(user);
    } else {
      // With no outcomes extension the list is empty and so is the returned map.
      myPlacesList = new ArrayList<MyPlace>();
    }

    String outcomesTabIdStr = null;
    try {
      // A failed tab lookup is logged and leaves the id null, so every link falls back to
      // noActiveTabGroup.
      outcomesTabIdStr = TabGroupViewClassManagerFactory.getInstance().getTabTabGroupIdStr(Tab.TabType.caliper);
    } catch (Exception e) {
      LogServiceFactory.getInstance().logError(e.getMessage(), e);
    }
    String path = "/webapps/portal/frameset.jsp?tab_tab_group_id=";
    for (MyPlace myPlace : myPlacesList) {
      if(StringUtil.notEmpty(outcomesTabIdStr)) {
        // Keyed by title in a HashMap, so two places with the same title keep only the later one.
        outcomesMyPlaces.put(myPlace.getTitle(), path + outcomesTabIdStr + "&url=" + UrlUtil.encodeUrl(myPlace.getHref()));
      } else {
        outcomesMyPlaces.put(myPlace.getTitle(), path + "noActiveTabGroup" + "&url=" + UrlUtil.encodeUrl(myPlace.getHref()));
      }
    }  
    return outcomesMyPlaces;
  }
  
  /**
   * Builds a lazy filter chain over the user's courses keeping full-service courses the user takes
   * in the student role that are available, within their duration, directly enrolled and, with a
   * cutoff of 0 or more, inside the cutoff window.
   */
  private static Iterator<Course> getCoursesAvailableForStudentRole(int crsCutOffDays, List<Course> courses, List<CourseMembership> memberships) {
    
    Calendar startDate = Calendar.getInstance();
    Calendar endDate = Calendar.getInstance();
    // Example for a cutoff of 7 run at 14:30 on day D: startDate becomes D-7 at 00:00 and endDate
    // D at 23:59, with seconds and milliseconds left at their current values; a cutoff of 0 gives
    // today from 00:00 to 23:59.
    if (crsCutOffDays >= 0) {
      // Calculate the start and end date for displaying courses
      // Make end date to end of current day
      endDate.set(Calendar.HOUR_OF_DAY, 0);
      startDate.add(Calendar.DAY_OF_YEAR, (-crsCutOffDays));
      // The final hour and minute come from the calendar's maximum values, so the earlier set to
      // hour 0 does not affect the result.
      endDate.set(Calendar.HOUR_OF_DAY, startDate.getActualMaximum(Calendar.HOUR_OF_DAY));
      endDate.set(Calendar.MINUTE, startDate.getActualMaximum(Calendar.MINUTE));
      //Set the start date to the beginning of the day
      startDate.set(Calendar.HOUR_OF_DAY, endDate.getActualMinimum(Calendar.HOUR_OF_DAY));
      startDate.set(Calendar.MINUTE, endDate.getActualMinimum(Calendar.MINUTE));
    }
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator()); 
    // Service level FULL separates courses from organizations, which use COMMUNITY in the org
    // builders.
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.FULL));
    itr.addFilter(Course.createAvailabilityFilter(true));
    itr.addFilter(Course.createMembershipRoleFilter(memberships, CourseMembership.Role.STUDENT));
    itr.addFilter(Course.createMembershipAvailabilityFilter(memberships));
    // Duration is checked against the current time using the membership data.
    itr.addFilter(Course.createDurationFilter(new Date(), memberships));
    itr.addFilter(Course.createDirectEnrollmentFilter(memberships));
    itr.addFilter(Course.createChangeCourseNameFilter(memberships));
    if (crsCutOffDays >= 0)
    {
      // The window filter is added only for a non-negative cutoff, so -1 from an empty or
      // unparsable setting lists every course that passes the other filters.
      itr.addFilter(Course.createMyPlacesFilter(startDate.getTime(), endDate.getTime(), memberships));
    }
    return itr;
  }
  
  /**
   * Counterpart for the user's other course roles: applies the role filter with the four listed
   * roles, plus service level, membership availability, direct enrollment and the optional window;
   * unlike the student builder it has no course availability, duration or name-change filter.
   */
  private static Iterator<Course> getCoursesAvailableForNonStudentRole(int crsCutOffDays, List<Course> courses, List<CourseMembership> memberships) {
    
    Calendar startDate = Calendar.getInstance();
    Calendar endDate = Calendar.getInstance();
    // Same window as the student builder: from the start of the day N days back to the end of
    // today.
    if (crsCutOffDays >= 0) {
      // Calculate the start and end date for displaying courses
      // Make end date to end of current day
      endDate.set(Calendar.HOUR_OF_DAY, 0);
      startDate.add(Calendar.DAY_OF_YEAR, (-crsCutOffDays));
      endDate.set(Calendar.HOUR_OF_DAY, startDate.getActualMaximum(Calendar.HOUR_OF_DAY));
      endDate.set(Calendar.MINUTE, startDate.getActualMaximum(Calendar.MINUTE));
      //Set the start date to the beginning of the day
      startDate.set(Calendar.HOUR_OF_DAY, endDate.getActualMinimum(Calendar.HOUR_OF_DAY));
      startDate.set(Calendar.MINUTE, endDate.getActualMinimum(Calendar.MINUTE));
    }
    
    //Apply filters
    CourseMembership.Role[] roles = {CourseMembership.Role.DEFAULT,
        CourseMembership.Role.NONE,
        CourseMembership.Role.STUDENT,
        CourseMembership.Role.GUEST};
    // Filters run in the order added, all over the same course and membership lists loaded by
    // getCourses.
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator()); 
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.FULL));
    itr.addFilter(Course.createMembershipRoleFilter(memberships, roles));
    itr.addFilter(Course.createMembershipAvailabilityFilter(memberships));
    itr.addFilter(Course.createDirectEnrollmentFilter(memberships));
    if (crsCutOffDays >= 0)
    {
      itr.addFilter(Course.createMyPlacesFilter(startDate.getTime(), endDate.getTime(), memberships));
    }
    return itr;
  }
  
  /**
   * Organization counterpart of the student course builder: COMMUNITY service level, course
   * availability, student role, membership availability, duration and the optional window, without
   * the direct enrollment and name-change filters.
   */
  private static Iterator<Course> getOrgsAvailableForStudentRole(int orgCutOffDays, List<Course> courses, List<CourseMembership> memberships) {
    
    Calendar startDate = Calendar.getInstance();
    Calendar endDate = Calendar.getInstance();
    // Window built the same way as for courses, using the organization cutoff.
    if(orgCutOffDays >= 0) {
      // Calculate the start and end date for displaying courses
      // Make end date to end of current day
      endDate.set(Calendar.HOUR_OF_DAY, 0);
      startDate.add(Calendar.DAY_OF_YEAR, (-orgCutOffDays));
      endDate.set(Calendar.HOUR_OF_DAY, startDate.getActualMaximum(Calendar.HOUR_OF_DAY));
      endDate.set(Calendar.MINUTE, startDate.getActualMaximum(Calendar.MINUTE));
      //Set the start date to the beginning of the day
      startDate.set(Calendar.HOUR_OF_DAY, endDate.getActualMinimum(Calendar.HOUR_OF_DAY));
      startDate.set(Calendar.MINUTE, endDate.getActualMinimum(Calendar.MINUTE));
      
    }
    
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator()); 
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.COMMUNITY));
    itr.addFilter(Course.createAvailabilityFilter(true));
    itr.addFilter(Course.createMembershipRoleFilter(memberships, CourseMembership.Role.STUDENT));
    itr.addFilter(Course.createMembershipAvailabilityFilter(memberships));
    itr.addFilter(Course.createDurationFilter(new Date(), memberships));
    if (orgCutOffDays >= 0)
    {
      itr.addFilter(Course.createMyPlacesFilter(startDate.getTime(), endDate.getTime(), memberships));
    }
    return itr;
  }
  
  /**
   * Organization counterpart of the non-student course builder, using the same four-role filter at
   * COMMUNITY service level.
   */
  private static Iterator<Course> getOrgsAvailableForNonStudentRole(int orgCutOffDays, List<Course> courses, List<CourseMembership> memberships) {
    
    Calendar startDate = Calendar.getInstance();
    Calendar endDate = Calendar.getInstance();
    // Window from the start of the day N days back to the end of today, only when the cutoff is 0
    // or more.
    if(orgCutOffDays >= 0) {
      // Calculate the start and end date for displaying courses
      // Make end date to end of current day
      endDate.set(Calendar.HOUR_OF_DAY, 0);
      startDate.add(Calendar.DAY_OF_YEAR, (-orgCutOffDays));
      endDate.set(Calendar.HOUR_OF_DAY, startDate.getActualMaximum(Calendar.HOUR_OF_DAY));
      endDate.set(Calendar.MINUTE, startDate.getActualMaximum(Calendar.MINUTE));
      //Set the start date to the beginning of the day
      startDate.set(Calendar.HOUR_OF_DAY, endDate.getActualMinimum(Calendar.HOUR_OF_DAY));
      startDate.set(Calendar.MINUTE, endDate.getActualMinimum(Calendar.MINUTE));
    }
    
    // Same role set as the non-student course builder, so both lists apply one rule for role
    // membership.
    CourseMembership.Role[] roles = {CourseMembership.Role.DEFAULT,
        CourseMembership.Role.NONE,
        CourseMembership.Role.STUDENT,
        CourseMembership.Role.GUEST};
    FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator()); 
    itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.COMMUNITY));
    itr.addFilter(Course.createMembershipRoleFilter(memberships, roles));
    itr.addFilter(Course.createMembershipAvailabilityFilter(memberships));
    itr.addFilter(Course.createDirectEnrollmentFilter(memberships));
    if (orgCutOffDays >= 0)
    {
      // As in the other builders, a negative cutoff skips this filter and leaves the list without
      // a date limit.
      itr.addFilter(Course.createMyPlacesFilter(startDate.getTime(), endDate.getTime(), memberships));
    }
    return itr;
  }
 
}
