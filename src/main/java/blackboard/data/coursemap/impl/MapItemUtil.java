package blackboard.data.coursemap.impl;

import blackboard.collab.persist.CollabSessionDbLoader;
import blackboard.data.content.Content;
import blackboard.data.content.ContentHandlerWrapper;
import blackboard.data.content.ContentStatus;
import blackboard.data.content.Link;
import blackboard.data.content.StaffInfo;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.data.navigation.CourseToc;
import blackboard.data.navigation.CourseToc.Target;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.role.RoleUtil;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.StaffInfoDbLoader;
import blackboard.persist.course.GroupDbLoader;
import blackboard.persist.discussionboard.ForumDbLoader;
import blackboard.persist.navigation.CourseTocDbLoader;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.persist.navigation.impl.TabDAO;
import blackboard.persist.user.impl.ObserverUtil;
import blackboard.platform.blog.impl.BlogDAO;
import blackboard.platform.content.LearningUnitNavigationHelper;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.course.CourseEntitlement;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.util.SSLUtil;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.util.List;
import java.util.Map;

public class MapItemUtil
{
  /**
   * Returns the view URL for the specified content with full path information
   *
   * @return URL string
   */
  public static String getContentTocViewFullUrl(Content content,
                                                Course course,
                                                boolean isLearningUnit)
  {
    Context ctx = ContextManagerFactory.getInstance().getContext();
    String serverName = ctx.getHostName();
    String url = getContentTocViewUrl(content, course, isLearningUnit);
    // The SSL setting always comes from the content area application, whatever the content type.
    boolean useSSL = SSLUtil.isApplicationSSL(CourseNavigationApplicationType.CONTENT_AREA.getApplicationString());
    //if it starts with javascript: or mailto: don't modify it
    if(!url.toLowerCase().startsWith("javascript:") && !url.toLowerCase().startsWith("mailto:"))
    {
      // returned URL is relative to server, add absolute path prefix
      url = UrlUtil.calculateFullUrl(serverName, useSSL, url);
    }
    return url;
  }
  
  /**
   * Returns the view url for the specified content.
   * 
   * @return URL string
   */
  public static String getContentTocViewUrl(Content content,Course course, boolean isLearningUnit)
  {
    String url = "";
    if (isLearningUnit)
    {
      // Learning units skip the content handler entirely.
      return LearningUnitNavigationHelper.buildViewUrl(course.getId(), content.getId());
    }
    else
    {
      Context ctx = ContextManagerFactory.getInstance().getContext();
      ContentHandlerWrapper chw = ContentHandlerWrapper.getInstance(course, ctx.getGroup());
      Id contentId = null;
      boolean isFolder = content.getIsFolder();
      String anchor = null;
      url = chw.getViewUrl(content);
      // Fallback when the content handler gives no view URL. A folder lists its own contents,
      // while an item lists its parent and jumps to itself. For an item X in folder F this gives
      // content_id=F#X.
      if (!StringUtil.notEmpty(url))
      {
        contentId = content.getId();
        Id cId = isFolder ? contentId : content.getParentId();
        anchor = isFolder ? "" : "#"+ contentId.toExternalString();
        url =
            "/webapps/blackboard/content/listContent.jsp?course_id=" + course.getId().toExternalString()
            + "&content_id=" + cId.toExternalString() + anchor;
      }
    }
    return url;
  }
  
  /**
   * If the content is a learning unit the URL points to a course controlled replacement
   * view page for content item, otherwise the ContentHandler is queried for the URL.
   *
   * @return URL string
   */
  public static String getContentViewUrl(Content content, Course course, boolean isLearningUnit)
  {
    String url = null;
    
    if (isLearningUnit)
    {
      // Unlike getContentTocViewUrl, learning units here open the course-controlled view page
      // instead of the navigation helper URL.
      url =
          "/webapps/blackboard/execute/displayLearningUnit?action=viewItem&course_id=" + course.getId().toExternalString()
              + "&content_id=" + content.getId().toExternalString();
    }
    else
    {
      Context ctx = ContextManagerFactory.getInstance().getContext();
      ContentHandlerWrapper chw = ContentHandlerWrapper.getInstance(course, ctx.getGroup());
      Id contentId = null;
      url = chw.getViewUrl(content);
      if (!StringUtil.notEmpty(url))
      {
        boolean isFolder = content.getIsFolder();
        contentId = content.getId();
        Id cId = isFolder ? contentId : content.getParentId();
        String anchor = content.getIsFolder() ? "" : "#"+ contentId.toExternalString();
        url =
            "/webapps/blackboard/content/listContent.jsp?course_id=" + course.getId().toExternalString()
            + "&content_id=" + cId.toExternalString() + anchor;
      }
    }
    
    return url;
  }
  
  /**
   * Returns the edit url for the specified content with full pathname information
   * 
   * @return url string
   */
  public static String getContentTocEditFullUrl(Content content, Course course)
  {
    Context ctx = ContextManagerFactory.getInstance().getContext();
    String serverName = ctx.getHostName();
    String url = getContentTocEditUrl(content, course);
    // Same rule as getContentTocViewFullUrl: SSL follows the content area application, and
    // javascript: or mailto: URLs are left as they are.
    boolean useSSL = SSLUtil.isApplicationSSL(CourseNavigationApplicationType.CONTENT_AREA.getApplicationString());
    //if it starts with javascript: or mailto: don't modify it
    if(!url.toLowerCase().startsWith("javascript:") && !url.toLowerCase().startsWith("mailto:"))
    {
      // returned URL is relative to server, add absolute path prefix
      url = UrlUtil.calculateFullUrl(serverName, useSSL, url);
    }
    return url;
  }
  
  /**
   * Returns the edit url for the specified content.
   * 
   * @return URL string
   */
  public static String getContentTocEditUrl(Content content, Course course)
  {
    String url = "";
    Context ctx = ContextManagerFactory.getInstance().getContext();
    ContentHandlerWrapper chw = ContentHandlerWrapper.getInstance(course, ctx.getGroup());
    Id contentId = null;
    
    // The edit URL is taken from the handler's control-panel view URL.
    url = chw.getCpViewUrl(content);
    // Same fallback rule as the view URLs, but pointing at the editable listing page.
    if (!StringUtil.notEmpty(url))
    {
      boolean isFolder = content.getIsFolder();
      contentId = content.getId();
      Id cId = isFolder ? contentId : content.getParentId();
      String anchor = isFolder ? "" : "#" + contentId.toExternalString();
      url =
          "/webapps/blackboard/content/listContentEditable.jsp?course_id=" + course.getId().toExternalString()
              + "&content_id=" + cId.toExternalString() + anchor;
    }
    return url;
  }
  
  /**
   * Returns the edit URL for the specified content
   *
   * @return URL string
   */
  public static String getContentEditUrl(Content content, Course course)
  {
    String url = "";
    Context ctx = ContextManagerFactory.getInstance().getContext();
    ContentHandlerWrapper chw = ContentHandlerWrapper.getInstance(course, ctx.getGroup());
    Id contentId = null;
    
    url = chw.getCpViewUrl(content);
    if (!StringUtil.notEmpty(url))
    {
      boolean isFolder = content.getIsFolder();
      contentId = content.getId();
      Id cId = isFolder ? contentId : content.getParentId();
      String anchor = isFolder ? "" : "#" + contentId.toExternalString();
      url =
          "/webapps/blackboard/content/listContentEditable.jsp?course_id=" + course.getId().toExternalString()
              + "&content_id=" + cId.toExternalString() + anchor;
    }
    
    return url;
  }

  /**
   * Returns the view URL of a content item from its ids, without asking its content handler: the
   * listing of the folder (or of the item's parent, at the item), or the learning unit view.
   */
  public static String getContentViewUrl(Id contentId, Id parentId, Id courseId, boolean isFolder,
      boolean isLearningUnit)
  {
    if (isLearningUnit)
    {
      return "/webapps/blackboard/execute/displayLearningUnit?action=viewItem&course_id=" + courseId.toExternalString()
          + "&content_id=" + contentId.toExternalString();
    }
    Id cId = isFolder ? contentId : parentId;
    String anchor = isFolder ? "" : "#" + contentId.toExternalString();
    return "/webapps/blackboard/content/listContent.jsp?course_id=" + courseId.toExternalString()
        + "&content_id=" + cId.toExternalString() + anchor;
  }

  /**
   * Returns the edit URL of a content item from its ids, without asking its content handler.
   */
  public static String getContentEditUrl(Id contentId, Id parentId, Id courseId, boolean isFolder)
  {
    Id cId = isFolder ? contentId : parentId;
    String anchor = isFolder ? "" : "#" + contentId.toExternalString();
    return "/webapps/blackboard/content/listContentEditable.jsp?course_id=" + courseId.toExternalString()
        + "&content_id=" + cId.toExternalString() + anchor;
  }
  
  /**
   * Returns the view URL for the specified staff information item
   */
  public static String getStaffInfoViewUrl(Id staffInfoId, Id courseId)
  {
    return
        "/webapps/blackboard/content/launchLink.jsp?course_id=" + courseId.toExternalString() +
        "&tool_id=" + staffInfoId.toExternalString() +
        "&tool_type=STAFF_INFO&mode=view";
  }
  
  /**
   * Returns the edit URL for the specified staff information item
   */
  public static String getStaffInfoEditUrl(Id staffInfoId, Id courseId)
  {
    // Differs from the view URL only in mode=cpview.
    return
        "/webapps/blackboard/content/launchLink.jsp?course_id=" + courseId.toExternalString() + 
        "&tool_id=" + staffInfoId.toExternalString() + 
        "&tool_type=STAFF_INFO&mode=cpview";
  }
  
  /**
   * Returns the folder title, or the formatted person name for a non-folder item
   */
  public static String getStaffInfoTitle(StaffInfo stfInfo)
  {
    String title = stfInfo.getTitle();
    
    if(!stfInfo.getIsFolder())
    {
      // Middle name and the two trailing parts are passed empty, so only given name, family name
      // and title appear.
      title = LocaleManagerFactory.getInstance().getLocale().formatName
          (stfInfo.getGivenName(), "", stfInfo.getFamilyName(), stfInfo.getSirTitle(),"","", BbLocale.Name.LONG);
    }
    
    return title;
  }
  
  /**
   * Derives the link location from the item the link refers to.
   * 
   * @param link
   * @return link location
   */
  public static String getCourseLinkLocation(Link link) throws PersistenceException
  {
    // A null link and any unlisted reference type both yield an empty string.
    if(null == link)
     return "";
    
    Id refId = link.getReferredToId();
    Link.ReferredToType refType = link.getReferredToType();
    
    if (refType == Link.ReferredToType.CONTENT )
    {
      //we need to build a proxy path
      List<Content> contentTree = ContentDbLoader.Default.getInstance().loadContentPath(refId);
      StringBuilder path = new StringBuilder();
      for(Content c : contentTree)
      {
        path.append("/").append(c.getTitle());
      }
      return path.toString();
    }
    else if (refType == Link.ReferredToType.BLOG_JOURNAL)
    {
      // Each branch below dereferences the loaded object directly, so a lookup that returns null
      // fails here instead of falling back to "".
      return BlogDAO.get().loadById(refId).getTitle();
    }
    else if (refType == Link.ReferredToType.COLLAB_SESSION)
    {
      return CollabSessionDbLoader.Default.getInstance().loadById(refId).getTitle();
    }
    else if (refType == Link.ReferredToType.COURSE_ASSESSMENT)
    {
      // Assessments take the link's own title and need no lookup.
      return link.getTitle();
    }
    else if (refType == Link.ReferredToType.COURSE_TOC)
    {
      return CourseTocDbLoader.Default.getInstance().loadById(refId).getLabel();
    }
    else if (refType == Link.ReferredToType.FORUM)
    {
      return ForumDbLoader.Default.getInstance().loadById(refId).getTitle();
    }
    else if (refType == Link.ReferredToType.GROUP)
    {
      return GroupDbLoader.Default.getInstance().loadById(refId).getTitle();
    }
    else if (refType == Link.ReferredToType.MODULE_PAGE)
    {
      return TabDAO.get().loadById(refId).getLabel();
    }
    else if (refType == Link.ReferredToType.STAFF_INFO)
    {
      StaffInfo stfInfo = StaffInfoDbLoader.Default.getInstance().loadById(refId);
      // Unlike getStaffInfoTitle, this uses the five-argument formatName and applies even to
      // folders.
      return LocaleManagerFactory.getInstance().getLocale().formatName
          (stfInfo.getGivenName(), "", stfInfo.getFamilyName(), stfInfo.getSirTitle(), BbLocale.Name.LONG);
    }
    else if (refType == Link.ReferredToType.TOOL)
    {
      return NavigationItemDbLoader.Default.getInstance().loadById(refId).getLabel();
    }
    
    return "";
  }
  
  /**
   * Check if content is available in the present user context
   * 
   * @param contentId
   * @param contentMap
   * @param statusMap
   */
  public static boolean isContentAvailable(Id contentId, Map<Id, Content> contentMap, 
      Map<Id, ContentStatus> statusMap)
  {
    Content content = contentMap.get(contentId);
    boolean isAvailable = false;
    
    // With a null statusMap nothing is ever available.
    if(statusMap != null)
    { 
       ContentStatus status = statusMap.get(contentId); 
       if(status != null) {
       isAvailable = status.getIsVisible();
       }
    }
      
    //validate parents as well
    if(content != null && content.getParentId().isSet())
    {
      // Walks up the parent chain, so an item counts as available only if it and every ancestor
      // found in contentMap are visible. The walk ends at an ancestor missing from contentMap, and
      // that ancestor's own status still counts. An ancestor with no entry in statusMap makes the
      // whole item unavailable.
      isAvailable = isAvailable && isContentAvailable(content.getParentId(), contentMap, statusMap);
    }
      
    return isAvailable;
  }
  
  /**
   * Check if staffinfo is available in the present user context
   * 
   * @param staffInfo
   * @param infoMap
   * @throws PersistenceException
   */
  public static boolean isStaffInfoAvailable(StaffInfo staffInfo, Map<Id,StaffInfo> infoMap)
      throws PersistenceException
  {
    boolean isAvailable = staffInfo.getIsAvailable();
    
    //validate parents as well, loading and caching any parent not yet in the map
    if(staffInfo.getParentId().isSet())
    {
      // Parents not yet in infoMap are loaded and stored there, so later calls for siblings reuse
      // them. The caller must therefore pass a mutable map.
      StaffInfo parentInfo = infoMap.get(staffInfo.getParentId());
      
      if(parentInfo == null)
      {
        parentInfo = StaffInfoDbLoader.Default.getInstance().loadById(staffInfo.getParentId());
        infoMap.put(parentInfo.getId(), parentInfo);
      }
      
      // Recurses up to the root. Any unavailable ancestor hides the item.
      isAvailable = isAvailable && isStaffInfoAvailable(parentInfo, infoMap);
    }
      
    return isAvailable;
  }

  /**
   * This method will return true if content is editable
   * 
   * @param target
   */
  public static boolean isContentEditable(String target, String application)
  {
    return isContentEditable((Target) Target.fromFieldName(target, Target.class), application);
  }

  /**
   * The same list drives both the entitlement check and the message, so adding or removing an
   * entry changes both together.
   */
  private static final CourseEntitlement[] _editableContentEntitlementList = {
      CourseEntitlement.DELETE_COURSE_CONTENT,
      CourseEntitlement.VIEW_ADAPTIVE_RELEASE,
      CourseEntitlement.MODIFY_COURSE_CONTENT,
      CourseEntitlement.MODIFY_ADAPTIVE_RELEASE,
      CourseEntitlement.COPY_COURSE_CONTENT,
      CourseEntitlement.CREATE_ADAPTIVE_RELEASE,
      CourseEntitlement.DELETE_ADAPTIVE_RELEASE,
      CourseEntitlement.DASHBOARD_VIEW,
      CourseEntitlement.CREATE_LEARNINGSTANDARDS_ALIGNMENT};

  public static boolean hasContentEditableEntitlement()
  {
    boolean ret = false;

    // Stops at the first entitlement the user holds. The result is false only when none of the
    // listed entitlements is granted.
    for (CourseEntitlement entitlement : _editableContentEntitlementList)
    {
      ret = entitlement.isEntitled();

      if (ret)
        break;
    }

    return ret;
  }

  public static String getContentEditableEntitlementMessage()
  {
    StringBuilder sb = new StringBuilder();

    for (CourseEntitlement entitlement : _editableContentEntitlementList)
    {
      sb.append(entitlement.getEntitlementUid() + ",");
    }

    // Drops the trailing comma, so the list "A,B," becomes "A,B". This relies on the entitlement
    // array never being empty, because on an empty builder the end index would be -1 and substring
    // would throw.
    return sb.toString().substring(0, sb.length() - 1);
  }

  /**
   * This method will return true if content is editable
   * 
   * @param target
   */
  public static boolean isContentEditable(Target target, String application)
  {
    boolean ret = false;
    
    try
    {
      // Content targets never read application. For APPLICATION and STAFF_INFO targets,
      // application must be non-null, or equals and the loader call will fail.
      if (target == Target.CONTENT || target == Target.CONTENT_ITEM || (target == Target.APPLICATION && application.equals(CourseNavigationApplicationType.CONTENT_AREA.getApplicationString())))
      {
        ret = (hasContentEditableEntitlement() || CourseEntitlement.CONFIGURE_COURSE_AREAS.isEntitled());
      }
      else if (target == Target.APPLICATION)
      {
        //course application
        if (application.equals(CourseNavigationApplicationType.CS_PORTFOLIO.getApplicationString()) || 
            application.equals(CourseNavigationApplicationType.EMAIL.getApplicationString()) ||
            application.equals(CourseNavigationApplicationType.GLOSSARY.getApplicationString()) ||
            application.equals(CourseNavigationApplicationType.MESSAGES.getApplicationString()) || 
            application.equals(CourseNavigationApplicationType.COLLAB.getApplicationString()) ||
            application.equals(CourseNavigationApplicationType.GROUPS.getApplicationString()) ||
            application.equals(CourseNavigationApplicationType.ADDRESS_BOOK.getApplicationString()) || 
            application.equals(CourseNavigationApplicationType.BLOGS.getApplicationString()) ||
            application.equals(CourseNavigationApplicationType.JOURNAL.getApplicationString()) ||
            application.equals(CourseNavigationApplicationType.TASKS.getApplicationString()) ||
            application.equals(CourseNavigationApplicationType.ANNNOUNCEMENTS.getApplicationString()) ||
            application.equals(CourseNavigationApplicationType.CALENDAR.getApplicationString()))
        {  
          NavigationItem nItem = NavigationItemDbLoader.Default.getInstance().loadByApplicationAndComponentType(application, NavigationItem.ComponentType.CP_ENTRY);
          ret = SecurityUtil.userHasEntitlement(nItem.getEntitlementUid()) || CourseEntitlement.CONFIGURE_COURSE_AREAS.isEntitled();
        }
        else if (application.equals(CourseNavigationApplicationType.DISCUSSION_BOARD.getApplicationString()))
        {
          NavigationItem nItem = NavigationItemDbLoader.Default.getInstance().loadByInternalHandle("discussion_board_toggle_edit");
          ret = SecurityUtil.userHasEntitlement(nItem.getEntitlementUid()) || CourseEntitlement.CONFIGURE_COURSE_AREAS.isEntitled();
        }
      }
      else if (target == Target.STAFF_INFO)
      {
        NavigationItem nItem = NavigationItemDbLoader.Default.getInstance().loadByApplicationAndComponentType(application, NavigationItem.ComponentType.CP_ENTRY);
        ret = SecurityUtil.userHasEntitlement(nItem.getEntitlementUid()) || CourseEntitlement.CONFIGURE_COURSE_AREAS.isEntitled();
      }
      
      return ret;
    }
    catch (Exception e)
    {
      // Any failure, including a missing navigation item, surfaces as an unchecked exception that
      // carries the original cause.
      throw new RuntimeException("An error occurred while creating the CourseTocItem:" + e.getMessage(), e);
    }
  }
  
  /**
   * The order of checks matters. A disabled item is hidden for everyone. Without a membership,
   * staff system roles win over the guest and observer flags. With a guest membership only
   * allowGuests decides, and any other membership sees the item. The user must be non-null.
   */
  public static boolean isCourseTocAvailable(CourseToc toc, User user, CourseMembership membership)
  {
    User.SystemRole systemRole = null;
    //parameter validation is performed by the caller
    systemRole = user.getSystemRole();
    
    //If it's not enabled, it's not available
    if(!toc.getIsEnabled())
    {
      return false;
    }
    else
    {
      if(membership == null)
      {
        // These staff roles bypass the flags only when the user has no course membership.
        if(systemRole != null)
        {
          // Staff members like course support, admin, and builders can see TOC items 
          if(systemRole == User.SystemRole.COURSE_SUPPORT || systemRole ==User.SystemRole.COURSE_CREATOR || systemRole == User.SystemRole.SYSTEM_ADMIN)
          {
            return true;
          }
        }
        
        if(toc.getAllowGuests())
        {
          //Guests are allowed
          return true;
        }
        
        // The observer rule is reached only when the user has no membership, no staff role, and
        // the item does not allow guests.
        if(systemRole != null)
        {
          //user may be assigned to observer system role
          if(ObserverUtil.isObserver(user))
          {
            //user may be observing another person, if observers are allowed, then the links are visible,
            //if they are not then the links are not accessible
            return toc.getAllowObservers();
          }
        }
        
        //without a membership, only staff, guests and observers can see the item
        return false;
      }
      else
      {
        //membership exists for this user and course
        if(RoleUtil.isGuestRole(membership.getRole()))
        {
          //as long as the toc for guests are enabled, we'll show the toc item
          return toc.getAllowGuests();
        }
      }
      
      //the toc is enabled and no rule above restricted it, so the item is visible
      return true;
    }
  }
}
