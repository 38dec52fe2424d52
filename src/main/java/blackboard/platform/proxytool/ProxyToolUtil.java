/*
 * Connects the platform to remote proxy tools. It builds launch and return URLs, works out user
 * roles, and tells tools about course, group and content events through signed HTTP POSTs. Each
 * send method checks the tool, loads the ProxyLink for its event type, builds an argument map and
 * calls sendSimpleRequestEx. That call wraps sendSimpleRequestImpl into SUCCESS, FAILURE or
 * OTHER_ERROR. sendSimpleRequestImpl first replays any pending deferred events, then posts the
 * arguments plus nonce, ticket, roles, settings and a MAC made by generateMac. Copy, import and
 * delete events that meet an unavailable tool or an OTHER_ERROR are stored through
 * DeferredEventDAO under the client's vendor and program ids. sendDeferredEvents later replays
 * them under a file lock.
 */
package blackboard.platform.proxytool;

import blackboard.base.FormattedText;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.NavigationItemControl;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.content.ContentDbLoader;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.resource.BbPropertyResourceBundle;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.plugin.PlugInUtil;
import blackboard.platform.proxytool.dao.DeferredEvent;
import blackboard.platform.proxytool.dao.DeferredEventDAO;
import blackboard.platform.proxytool.dao.ProxyLink;
import blackboard.platform.proxytool.dao.ProxyTool;
import blackboard.platform.proxytool.dao.ToolSettingsDAO;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.ws.WebserviceConfiguration;
import blackboard.platform.ws.WsClient;
import blackboard.platform.ws.WsServiceManager;
import blackboard.platform.ws.WsServiceManagerFactory;
import blackboard.util.StringUtils;
import blackboard.util.UuidFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.channels.FileLock;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;

/**
 * Static utility functions
 */
public class ProxyToolUtil
{
  /** Static Instance **/
  private static ProxyToolUtil _instance = new ProxyToolUtil();

  /** Static Log Instance **/
  private static LogService LOG = LogServiceFactory.getInstance();

  /**
   * Reply bodies are matched whole after trimming, so any other reply from the tool server counts
   * as a failure, not a success.
   */
  private static String AJAX_ERROR_RESPONSE = "<result>ERROR<result>";
  private static String AJAX_SUCCESS_RESPONSE = "<result>SUCCESS<result>";

  /**
   * Every field of the class is static, so the single eagerly built instance carries no state of
   * its own; callers reach it through getInstance.
   */
  private ProxyToolUtil()
  {
  }

  /** Singleton getInstance() **/
  public static ProxyToolUtil getInstance()
  {
    return _instance;
  }

  /**
   * Turns a navigation item handle into its URL. A PersistenceException is logged and becomes an
   * empty string, so callers such as getReturnUrl never see an exception from a bad handle.
   */
  private String getNicUrl(String handle)
  {
    try
    {
      NavigationItemControl nic = NavigationItemControl.createInstance(handle);
      return nic.getUrl();
    }
    catch (PersistenceException pe)
    {
      LOG.logError("Failed to load navigation item for " + handle, pe);
    }
    return "";
  }

  /**
   * Maps a return-type token to a URL. The tokens are the ones produced by
   * get_return_type_for_navitem and get_return_type_for_content_handler and stored on a ProxyLink.
   * A null or unknown token yields an empty string. The context is read only for the two
   * folder-list tokens, so other tokens work with a null context.
   */
  public String getReturnUrl(String return_type, blackboard.platform.context.Context context)
  {
    if (return_type == null)
    {
      return "";
    }
    if (return_type.equals("returntolist"))
    {
      return getNicUrl("admin_ws_manage_agents");
    }
    if (return_type.equals("returntosysadmin"))
    {
      return getNicUrl("admin_main");
    }
    if (return_type.equals("returntocoursetools"))
    {
      return getNicUrl("course_tools_area");
    }
    if (return_type.equals("returntomyinstitution"))
    {
      return "/webapps/portal/frameset.jsp";
    }
    if (return_type.equals("returntocoursecontrolpanel"))
    {
      return getNicUrl("course_top");
    }
    // For an edit-mode return, a content item that is not a folder is replaced by its parent, so
    // the user lands on the containing folder list. A folder id is used as it is.
    if (return_type.equals("return_to_edit_folder_list"))
    {
      Id courseId = context.getCourseId();
      Id contentId = context.getContentId();

      try
      {
        ContentDbLoader loader = ContentDbLoader.Default.getInstance();
        Content courseDoc = loader.loadById(contentId);
        if (courseDoc != null && !courseDoc.getIsFolder())
        {
          contentId = courseDoc.getParentId();
        }
      }
      catch (Exception e)
      {
        // A failed load is only logged at debug level, and the id from the context is kept
        // unchanged.
        LOG.logDebug("Failed to load course content with id:" + contentId, e);
      }

      // When either id is the UNSET_ID constant, no folder URL can be built and control falls
      // through to the final empty-string return.
      if (courseId != Id.UNSET_ID && contentId != Id.UNSET_ID)
      {
        return PlugInUtil.getEditableContentReturnURL(contentId, courseId);
      }
    }
    else if (return_type.equals("return_to_view_folder_list"))
    {
      Id courseId = context.getCourseId();
      Id contentId = context.getContentId();

      try
      {
        ContentDbLoader loader = ContentDbLoader.Default.getInstance();
        Content courseDoc = loader.loadById(contentId);
        if (courseDoc != null && !courseDoc.getIsFolder())
        {
          contentId = courseDoc.getParentId();
        }
      }
      catch (Exception e)
      {
        LOG.logDebug("Failed to load course content with id:" + contentId, e);
      }

      if (courseId != Id.UNSET_ID && contentId != Id.UNSET_ID)
      {
        return PlugInUtil.getDisplayContentReturnURL(contentId, courseId);
      }
    }
    else if (return_type.equals("return_to_group_page"))
    {
      return getNicUrl("agroup");
    }

    return "";
  }

  /**
   * Escapes only '<' and wraps the text in pre tags, so the text shows as written. For example
   * "a<b" becomes "<pre>a&lt;b</pre>". A null argument throws NullPointerException from replace.
   */
  private String cleanDescription(String rawDesc)
  {
    String desc = "<pre>" + rawDesc.replace("<", "&lt;") + "</pre>";
    return desc;
  }

  /**
   * The text may be a whole tool descriptor. When the installer can parse it, only the description
   * it carries is shown; otherwise the raw text is escaped as given.
   */
  public String getAgentDescription(String text)
  {
    ProxyToolDef def = ProxyToolInstaller.getInstance().parseDescription(text);
    if (def != null)
    {
      text = def.getDescription();
    }

    return cleanDescription(text);
  }

  /**
   * Finds the web service client by the tool's integer client key and parses the description
   * stored on that client back into a definition. A PersistenceException is logged and gives null.
   */
  public ProxyToolDef loadDefFromTool(ProxyTool t)
  {
    try
    {
      WsServiceManager wsServiceManager = WsServiceManagerFactory.getInstance();

      Id wsClientPk1 = Id.generateId(WsClient.DATA_TYPE, t.get_ws_client_pk1().intValue());
      WsClient cl = wsServiceManager.getClientById(wsClientPk1);

      return ProxyToolInstaller.getInstance().parseDescription(cl.get_description());
    }
    catch (PersistenceException pe)
    {
      LOG.logError("Failed to load definition based on tool" + t, pe);
    }

    return null;
  }

  /**
   * Only a PkId has a numeric primary key to return. Any other Id, including null, yields 0.
   */
  public int idToInteger(Id clId)
  {
    if (clId instanceof PkId)
    {
      PkId pkId = (PkId) clId;
      return pkId.getPk1();
    }
    return 0;
  }

  /**
   * Picks the return token from the navigation item's family and subgroup. The three named
   * families return a token only for their one expected subgroup, and null otherwise. Any other
   * family except "0" (a null family included) is treated as a group tool. Family "0" maps an
   * empty subgroup to the institution page and "course_tools" to the course control panel.
   */
  private String get_return_type_for_navitem(NavigationItem ni)
  {
    if (ni == null)
    {
      return null;
    }

    String family = ni.getFamily();
    String subgroup = ni.getSubGroup();
    if ("admin_main".equals(family))
    {
      if ("system_tools".equals(subgroup))
      {
        return "returntosysadmin";
      }
    }
    else if ("course_tools_area".equals(family))
    {
      if ("".equals(subgroup))
      {
        return "returntocoursetools";
      }
    }
    else if ("control_panel".equals(family))
    {
      if ("course_tools".equals(subgroup))
      {
        return "returntocoursecontrolpanel";
      }
    }
    else
    {
      if (!"0".equals(family))
      {
        // Group tool
        return "return_to_group_page";
      }
      if ("".equals(subgroup))
      {
        return "returntomyinstitution";
      }
      else if ("course_tools".equals(subgroup))
      {
        return "returntocoursecontrolpanel";
      }
    }
    return null;
  }

  /**
   * Only the action type decides the result: "create", "modify" and "remove" return to the
   * editable folder list, "view" to the display list, and anything else gives null.
   */
  private String get_return_type_for_content_handler(ContentHandler ch, String type)
  {
    if (type.equals("create"))
    {
      return "return_to_edit_folder_list";
    }
    if (type.equals("modify"))
    {
      return "return_to_edit_folder_list";
    }
    if (type.equals("remove"))
    {
      return "return_to_edit_folder_list";
    }
    if (type.equals("view"))
    {
      return "return_to_view_folder_list";
    }
    return null;
  }

  /**
   * Registers a new ProxyLink on the definition as a side effect and returns the launcher URL that
   * points at it. A blank path returns null without adding a link. For example, path "/t/run?x=1"
   * for a navigation item gives a link URL of "/t/run" and a launcher URL ending "linkType=" +
   * type + "&contentHandler=0&x=1".
   */
  public String getNavigationUri(ProxyToolDef def, String type, String path, NavigationItem ni,
      ContentHandler ch, boolean includeArgsInProxyLink)
  {
    if (path == null || path.trim().length() == 0)
    {
      return null;
    }

    int argOffset = path.indexOf("?");

    String basePath;
    String args = "";
    if (argOffset != -1)
    {
      args = path.substring(argOffset + 1);
      basePath = path.substring(0, argOffset);
    }
    else
    {
      basePath = path;
    }

    // With this flag the stored link keeps its query string, and the same arguments are still
    // appended to the launcher URL.
    if (includeArgsInProxyLink)
    {
      basePath = path;
    }

    ProxyLink link = new ProxyLink();
    link.set_link_type(type);
    // A definition without a PkId primary key stores 0 here, through idToInteger.
    link.set_proxy_tools_pk1(ProxyToolUtil.getInstance().idToInteger(def.getPk1()));
    link.set_submit_method(ProxyLink.SubmitMethodType.POST);
    link.set_target_location("_new");
    link.set_url(basePath);
    link.set_content_handlers_pk1(null);

    String chId = "";
    // A navigation item takes precedence over a content handler when both are given. If neither is
    // given, the content handler part of the URL is left empty.
    if (ni != null)
    {
      link.set_return_type(get_return_type_for_navitem(ni));
      chId = "0";
    }
    else if (ch != null)
    {
      link.set_pending_content_handler(ch);
      link.set_return_type(get_return_type_for_content_handler(ch, type));
      // For content handlers the marker text goes into the launcher URL as it stands, because no
      // numeric handler id is used at this point.
      chId = "@X@ContentHandlerID@X@";
    }

    // Add the link to the tool def
    def.addProxyNavigationLink(link);

    Id defID = def.getPk1();

    // The '&' is added only when the path carried non-blank arguments. A definition without an id
    // puts "N/A" into ptId.
    String url = "/webapps/blackboard/execute/proxyLauncher?ptId="
        + (defID == null ? "N/A" : defID.toExternalString()) + "&linkType=" + type
        + "&contentHandler=" + chId + ((args == null || args.trim().length() == 0) ? "" : "&")
        + args;

    return url;

  }

  /**
   * Fetches a properties bundle over HTTP from the tool's base URL plus the trimmed bundle path,
   * with the locale and our_guid as query arguments. A tool without a bundle path gives null.
   * IOExceptions from opening the URL propagate to the caller. The locale is recorded in
   * PTCacheHelper only after the bundle has loaded.
   */
  public BbPropertyResourceBundle getProxyToolBundle(ProxyTool pt, BbLocale locale)
      throws IOException
  {
    String bundlePath = pt.get_bundle();
    if (bundlePath == null || bundlePath.trim().length() == 0)
    {
      return null;
    }

    String url = pt.get_baseurl() + bundlePath.trim() + "?locale=" + locale.getLocale() + "&ourguid="
        + pt.get_our_guid();

    BbPropertyResourceBundle resBundle = new BbPropertyResourceBundle();
    InputStream stream = null;
    try
    {
      URL u = new URL(url);
      stream = u.openStream();

      resBundle.addBundle(stream);

      PTCacheHelper.addBbLocaleToCache(pt.getId(), locale);

      return resBundle;
    }
    finally
    {
      // The stream is closed on every path, and an error from close is ignored so it cannot hide
      // the result or the original exception.
      if (stream != null)
      {
        try
        {
          stream.close();
        }
        catch (Exception ignore)
        {

        }
      }
    }
  }

  /**
   * Gives "COURSE:" plus the membership role's field name when the context has a course
   * membership. Otherwise it gives "SYSTEM:ADMIN" for users holding the system administration
   * entitlement, and "SYSTEM:NONE" for everyone else. A null context counts as having no
   * membership.
   */
  public String getLtiRole(blackboard.platform.context.Context context)
  {
    CourseMembership.Role role = null;
    String myRole = null;
    blackboard.data.course.CourseMembership membership = null;
    if (context != null)
    {
      membership = context.getCourseMembership();
    }

    if (membership != null)
    {
      role = membership.getRole();
      myRole = "COURSE:" + role.toFieldName();
    }
    else if (SecurityUtil.userHasEntitlement("system.administration.top.VIEW"))
    {
      myRole = "SYSTEM:ADMIN";
    }
    else
    {
      myRole = "SYSTEM:NONE";
    }

    return myRole;
  }

  /**
   * Gives the roles of a user as basic LTI sends them: the LIS context role of the course
   * membership ("Instructor", "TeachingAssistant", "ContentDeveloper", "Learner"), and the
   * administrator system role of a system administrator, comma separated.
   */
  public String getLtiRole(blackboard.data.user.User user, CourseMembership membership, String ltiVersion)
  {
    List<String> roles = new ArrayList<String>();
    if (membership != null && membership.getRole() != null)
    {
      CourseMembership.Role role = membership.getRole();
      if (role == CourseMembership.Role.INSTRUCTOR)
      {
        roles.add("Instructor");
      }
      else if (role == CourseMembership.Role.TEACHING_ASSISTANT || role == CourseMembership.Role.GRADER)
      {
        roles.add("TeachingAssistant");
      }
      else if (role == CourseMembership.Role.COURSE_BUILDER)
      {
        roles.add("ContentDeveloper");
      }
      else
      {
        roles.add("Learner");
      }
    }
    if (user != null && user.getSystemRole() == blackboard.data.user.User.SystemRole.SYSTEM_ADMIN)
    {
      roles.add("urn:lti:sysrole:ims/lis/Administrator");
    }
    // With no membership and no system admin role the result is an empty string. An instructor who
    // is also a system admin gets "Instructor,urn:lti:sysrole:ims/lis/Administrator".
    return String.join(",", roles);
  }

  /**
   * Gives the bare role field name for course members, without the "COURSE:" prefix that
   * getLtiRole adds. Without a membership it falls back to getLtiRole, which then gives
   * "SYSTEM:ADMIN" or "SYSTEM:NONE".
   */
  public String getBbRole(blackboard.platform.context.Context context)
  {
    CourseMembership.Role role = null;
    String myRole = null;
    blackboard.data.course.CourseMembership membership = null;
    if (context != null)
    {
      membership = context.getCourseMembership();
    }

    if (membership != null)
    {
      role = membership.getRole();
      myRole = role.toFieldName();
    }

    if (myRole != null)
    {
      return myRole;
    }

    return getLtiRole(context);
  }

  /**
   * A tool counts as reachable only when both its active and its available flags are set. Callers
   * check for a null tool before calling this.
   */
  public boolean proxyToolAvailable(ProxyTool proxyTool)
  {
    if (!proxyTool.get_active_ind() || !proxyTool.get_available_ind())
    {
      return false;
    }

    return true;
  }

  /**
   * Simple method to contact a proxy tool and just tell it that a course was deleted.
   * 
   * @param proxyTool
   * @param courseId
   * 
   * @return whether or not it was successful
   */
  public boolean sendCourseDeleted(ProxyTool proxyTool, String courseId)
  {
    // A missing or unavailable tool, or a tool with no course-deleted link, counts as success.
    // This event is never deferred, so an unavailable tool never receives it.
    if (proxyTool == null)
    {
      return true;
    }

    if (!proxyToolAvailable(proxyTool))
    {
      return true;
    }

    ProxyToolManager ptManager = ProxyToolManagerFactory.getInstance();
    ProxyLink link = ptManager.loadLinkByType(proxyTool.getId(), "course-deleted", null);
    if (link != null)
    {
      HashMap<String, String> args = new HashMap<String, String>();
      args.put("course_id", courseId);

      return ProxyToolUtil.getInstance().sendSimpleRequest(proxyTool, link.get_url(), args, null,
          null);
    }

    return true;
  }

  /**
   * Queues a course-copied event under the client's vendor and program ids. If the tool's web
   * service client cannot be found, nothing is saved and true is returned.
   */
  private boolean deferSendCourseCopied(ProxyTool proxyTool, Id originalCourseId, Id newCourseId,
      boolean exact)
  {
    WsClient cl = WebserviceConfiguration.getWsClient(proxyTool.get_ws_client_pk1());
    if (cl != null)
    {
      String vendorId = cl.get_vendor_id();
      String programId = cl.get_program_id();

      DeferredEvent de = new DeferredEvent();
      de.contentId = null;
      de.courseId = null;
      HashMap<String, String> args = buildCourseCopiedArgs(originalCourseId, newCourseId, exact);
      de.deferArgs = args;
      de.deferLinkType = "course-copied";
      de.contentHandlerHandle = null;

      return DeferredEventDAO.getInstance().saveDeferredEvent(vendorId, programId, de, proxyTool);
    }

    return true;
  }

  /**
   * Simple method to contact a proxy tool and just tell it that a course was copied.
   * 
   * @param strPtId
   * @param originalCourseId
   * @param newCourseId
   * @param exact
   * 
   * @return whether or not it was successful
   */
  public boolean sendCourseCopied(String strPtId, Id originalCourseId, Id newCourseId, boolean exact)
  {
    // The tool is loaded from an external id string. Any exception, for example from a malformed
    // id, is logged and reported as true.
    try
    {
      ProxyToolManager ptManager = ProxyToolManagerFactory.getInstance();
      Id ptId = Id.generateId(ProxyTool.DATA_TYPE, strPtId);
      ProxyTool proxyTool = ptManager.loadToolById(ptId);

      if (proxyTool == null)
      {
        return true;
      }

      if (!proxyToolAvailable(proxyTool))
      {
        // An unavailable tool gets a deferred event, and the result of saving that event becomes
        // the return value.
        return deferSendCourseCopied(proxyTool, originalCourseId, newCourseId, exact);
      }

      ProxyLink link = ptManager.loadLinkByType(proxyTool.getId(), "course-copied", null);
      if (link != null)
      {
        HashMap<String, String> args = buildCourseCopiedArgs(originalCourseId, newCourseId, exact);

        SimpleRequestResult res = sendSimpleRequestEx(proxyTool, link.get_url(), args, null, null,
            true);
        if (res != SimpleRequestResult.SUCCESS)
        {
          LOG.logError("Failed to send course copy for Tool:" + ptId.toExternalString() + " at "
              + proxyTool.get_baseurl() + " for " + proxyTool.get_our_guid()
              + ", Original Course Id: " + originalCourseId.toExternalString() + ", New Course Id:"
              + newCourseId.toExternalString());
          // Only OTHER_ERROR (an exception, for example no connection) is queued for a later
          // retry. FAILURE means the tool answered with something other than success, so it is not
          // retried and returns false.
          if (res == SimpleRequestResult.OTHER_ERROR)
          {
            deferSendCourseCopied(proxyTool, originalCourseId, newCourseId, exact);
            return false;
          }
        }

        return res == SimpleRequestResult.SUCCESS;
      }
    }
    catch (Exception e)
    {
      LOG.logError("Failed during send course copied", e);
    }

    // Reached when the tool has no course-copied link or when an exception was caught above.
    return true;
  }

  private HashMap<String, String> buildCourseCopiedArgs(Id originalCourseId, Id newCourseId,
      boolean exact)
  {
    // The arguments are type ("exact" or "shallow") plus the old and new course ids in external
    // form.
    String copyType = getCopyType(exact);

    HashMap<String, String> args = new HashMap<String, String>();
    args.put("type", copyType);
    args.put("oldCourseId", originalCourseId.toExternalString());
    args.put("newCourseId", newCourseId.toExternalString());

    return args;
  }

  /**
   * Maps the exact flag to the copy type string the tools receive: true gives "exact" and false
   * gives "shallow".
   */
  private String getCopyType(boolean exact)
  {
    String copyType;
    if (exact)
    {
      copyType = "exact";
    }
    else
    {
      copyType = "shallow";
    }
    return copyType;
  }

  /**
   * Simple method to contact a proxy tool and just tell it that a course was exported
   * 
   * @param proxyTool
   * @param course_id
   * @param backup_id
   * @param exact
   * 
   * @return whether or not it was successful
   */
  public boolean sendCourseExported(ProxyTool proxyTool, Id course_id, String backup_id,
      boolean exact)
  {
    // Exports are sent only to available tools and are never deferred. The argument map reuses the
    // import builder, so it carries type, backup_id and course_id.
    if (proxyTool == null)
    {
      return true;
    }

    if (!proxyToolAvailable(proxyTool))
    {
      return true;
    }

    ProxyToolManager ptManager = ProxyToolManagerFactory.getInstance();
    ProxyLink link = ptManager.loadLinkByType(proxyTool.getId(), "course-exported", null);
    if (link != null)
    {
      HashMap<String, String> args = buildCourseImportedArgs(course_id, backup_id, exact);

      return ProxyToolUtil.getInstance().sendSimpleRequest(proxyTool, link.get_url(), args, null,
          null);
    }

    return true;
  }

  /**
   * Defers telling a proxy tool that the course was imported
   * 
   * @param proxyTool
   *          The proxy tool
   * @param course_id
   *          The id of the course
   * @param backup_id
   *          The original backup id
   * @param exact
   *          Whether or not this was an exact import
   * @return Whether or not it was successful
   */
  private boolean deferSendCourseImported(ProxyTool proxyTool, Id course_id, String backup_id,
      boolean exact)
  {
    // Resolves the tool's web service client and hands off to the public overload. A tool without
    // a client gets no deferred event and reports true.
    WsClient cl = WebserviceConfiguration.getWsClient(proxyTool.get_ws_client_pk1());
    if (cl != null)
    {
      return deferSendCourseImported(cl.get_vendor_id(), cl.get_program_id(), course_id, backup_id,
          exact, proxyTool);
    }

    return true;
  }

  /**
   * Defers telling a proxy tool that the course was imported
   * 
   * @param vendorId
   *          The vendor id of the web service client
   * @param programId
   *          The program id of the web service client
   * @param course_id
   *          The id of the course
   * @param backup_id
   *          The original backup id
   * @param exact
   *          Whether or not this was an exact import
   * @param proxyTool
   *          The proxy tool
   * 
   * @return whether or not it was successful
   */
  public boolean deferSendCourseImported(String vendorId, String programId, Id course_id,
      String backup_id, boolean exact, ProxyTool proxyTool)

  {
    // The course id is stored in external form so that replay can turn it back into an Id. The
    // arguments match those of a direct send.
    DeferredEvent de = new DeferredEvent();
    de.contentId = null;
    de.courseId = course_id.toExternalString();
    HashMap<String, String> args = buildCourseImportedArgs(course_id, backup_id, exact);
    de.deferArgs = args;
    de.deferLinkType = "course-imported";

    return DeferredEventDAO.getInstance().saveDeferredEvent(vendorId, programId, de, proxyTool);
  }

  /**
   * Simply method to contact a proxy tool and tell it that the course was imported
   * 
   * @param proxyTool
   *          The proxy tool
   * @param course_id
   *          The id of the course
   * @param backup_id
   *          The original backup id
   * @param exact
   *          Whether or not this was an exact import
   * 
   * @return whether or not it was successful
   */
  public boolean sendCourseImported(ProxyTool proxyTool, Id course_id, String backup_id,
      boolean exact)
  {
    // Passes course_id as the override, so the post includes course-level settings for that course
    // and not settings for the request context's course.
    if (proxyTool == null)
    {
      return true;
    }

    if (!proxyToolAvailable(proxyTool))
    {
      return deferSendCourseImported(proxyTool, course_id, backup_id, exact);
    }

    ProxyToolManager ptManager = ProxyToolManagerFactory.getInstance();
    ProxyLink link = ptManager.loadLinkByType(proxyTool.getId(), "course-imported", null);
    if (link != null)
    {
      HashMap<String, String> args = buildCourseImportedArgs(course_id, backup_id, exact);

      SimpleRequestResult result = sendSimpleRequestEx(proxyTool, link.get_url(), args, course_id,
          null, true);
      // FAILURE returns false without queuing. Any other non-success result (OTHER_ERROR) is
      // deferred and also returns false.
      if (result == SimpleRequestResult.SUCCESS)
      {
        return true;
      }
      else if (result == SimpleRequestResult.FAILURE)
      {
        return false;
      }

      deferSendCourseImported(proxyTool, course_id, backup_id, exact);

      return false;
    }

    return true;
  }

  /**
   * A null backup_id is placed in the map, but sendSimpleRequestImpl skips null values, so that
   * key is then neither posted nor covered by the MAC.
   */
  private HashMap<String, String> buildCourseImportedArgs(Id course_id, String backup_id,
      boolean exact)
  {
    HashMap<String, String> args = new HashMap<String, String>();
    String copyType = getCopyType(exact);
    args.put("type", copyType);
    args.put("backup_id", backup_id);
    args.put("course_id", course_id.toExternalString());
    return args;
  }

  /**
   * Simple method to contact a proxy tool and just tell it that a group was exported
   * 
   * @param proxyTool
   * @param course_id
   * @param group_id
   * @param backup_id
   * @param exact
   * 
   * @return whether or not it was successful
   */
  public boolean sendGroupExported(ProxyTool proxyTool, String course_id, Id group_id,
      String backup_id, boolean exact)
  {
    // Unlike the import methods, the course id arrives here as a string and is posted exactly as
    // given. Unavailable tools are skipped, not deferred.
    if (proxyTool == null)
    {
      return true;
    }

    if (!proxyToolAvailable(proxyTool))
    {
      return true;
    }

    ProxyToolManager ptManager = ProxyToolManagerFactory.getInstance();
    ProxyLink link = ptManager.loadLinkByType(proxyTool.getId(), "group-exported", null);
    if (link != null)
    {
      HashMap<String, String> args = new HashMap<String, String>();
      String copyType = getCopyType(exact);
      args.put("type", copyType);
      args.put("backup_id", backup_id);
      args.put("course_id", course_id);
      args.put("group_id", group_id.toExternalString());

      return ProxyToolUtil.getInstance().sendSimpleRequest(proxyTool, link.get_url(), args, null,
          null);
    }

    return true;
  }

  /**
   * Defers telling a proxy tool that the group was imported
   * 
   * @param proxyTool
   *          The proxy tool
   * @param course_id
   *          The id of the course
   * @param backup_id
   *          The original backup id
   * @param exact
   *          Whether or not this was an exact import
   * @param oldGroupId
   * @param newGroupId
   * 
   * @return whether or not it was successful
   */
  private boolean deferSendGroupImported(ProxyTool proxyTool, Id course_id, String backup_id,
      boolean exact, Id oldGroupId, Id newGroupId)

  {
    // Resolves the client and delegates. Without a client, nothing is queued and true is returned.
    WsClient cl = WebserviceConfiguration.getWsClient(proxyTool.get_ws_client_pk1());
    if (cl != null)
    {
      return deferSendGroupImported(cl.get_vendor_id(), cl.get_program_id(), course_id, backup_id,
          exact, oldGroupId, newGroupId, proxyTool); 
    }

    return true;

  }
  /**
   * Defers telling a proxy tool that the group was imported
   * 
   * @param vendorId
   * @param programId
   * @param course_id
   *          The id of the course
   * @param backup_id
   *          The original backup id
   * @param exact
   *          Whether or not this was an exact import
   * @param oldGroupId
   * @param newGroupId
   * @param proxyTool
   * 
   * @return whether or not it was successful
   */
  public boolean deferSendGroupImported(String vendorId, String programId, Id course_id, String backup_id,
      boolean exact, Id oldGroupId, Id newGroupId, ProxyTool proxyTool)
  {

    // The stored arguments are the same ones a direct send would post, so replaying gives the tool
    // the same message.
    DeferredEvent de = new DeferredEvent();
    de.contentId = null;
    de.courseId = course_id.toExternalString();
    HashMap<String, String> args = buildGroupImportedArgs(course_id, backup_id, exact, oldGroupId,
        newGroupId);
    de.deferArgs = args;
    de.deferLinkType = "group-imported";

    return DeferredEventDAO.getInstance().saveDeferredEvent(vendorId, programId, de, proxyTool);

  }

  /**
   * Simply method to contact a proxy tool and tell it that the group was imported
   * 
   * @param proxyTool
   *          The proxy tool
   * @param course_id
   *          The id of the course
   * @param backup_id
   *          The original backup id
   * @param exact
   *          Whether or not this was an exact import
   * @param oldGroupId
   * @param newGroupId
   * 
   * @return whether or not it was successful
   */
  public boolean sendGroupImported(ProxyTool proxyTool, Id course_id, String backup_id,
      boolean exact, Id oldGroupId, Id newGroupId)
  {
    // Follows the same result handling as sendCourseImported: SUCCESS gives true, FAILURE gives
    // false, and any other result is deferred and gives false.
    if (proxyTool == null)
    {
      return true;
    }

    if (!proxyToolAvailable(proxyTool))
    {
      return deferSendGroupImported(proxyTool, course_id, backup_id, exact, oldGroupId, newGroupId);
    }

    ProxyToolManager ptManager = ProxyToolManagerFactory.getInstance();
    ProxyLink link = ptManager.loadLinkByType(proxyTool.getId(), "group-imported", null);
    if (link != null)
    {
      HashMap<String, String> args = buildGroupImportedArgs(course_id, backup_id, exact, oldGroupId,
          newGroupId);

      SimpleRequestResult result = sendSimpleRequestEx(proxyTool, link.get_url(), args, course_id,
          null, true);
      if (result == SimpleRequestResult.SUCCESS)
      {
        return true;
      }
      else if (result == SimpleRequestResult.FAILURE)
      {
        return false;
      }

      deferSendGroupImported(proxyTool, course_id, backup_id, exact, oldGroupId, newGroupId);

      return false;
    }

    return true;
  }

  /**
   * Adds the old and new group ids to the course import arguments, so keys type, backup_id and
   * course_id are posted as well.
   */
  private HashMap<String, String> buildGroupImportedArgs(Id course_id, String backup_id,
      boolean exact, Id oldGroupId, Id newGroupId)
  {
    HashMap<String, String> args = buildCourseImportedArgs(course_id, backup_id, exact);
    args.put("old_group_id", oldGroupId.toExternalString());
    args.put("new_group_id", newGroupId.toExternalString());

    return args;
  }

  /**
   * Simple method to contact a proxy tool and just tell it that a content was copied.
   * 
   * @param proxyTool
   * @param contentHandlerHandle
   * @param contentHandlerId
   * @param originalContentId
   * @param originalCourseId
   * @param newContentId
   * @param newCourseId
   * @param externalContentId
   * 
   * @return whether or not it was successful
   */
  public boolean sendContentCopied(ProxyTool proxyTool, String contentHandlerHandle,
      Id contentHandlerId, Id originalContentId, Id originalCourseId, Id newContentId,
      Id newCourseId, String externalContentId)
  {
    // The link is looked up per content handler. Availability is checked only inside
    // sendContentCopiedEx, so a tool without a content-copied link returns true even when
    // unavailable.
    if (proxyTool == null)
    {
      return true;
    }

    ProxyToolManager ptManager = ProxyToolManagerFactory.getInstance();
    ProxyLink link = ptManager.loadLinkByType(proxyTool.getId(), "content-copied", contentHandlerId);
    if (link != null)
    {
      return sendContentCopiedEx(proxyTool, contentHandlerHandle, originalContentId,
          originalCourseId, newContentId, newCourseId, link.get_url(), externalContentId, false);
    }

    return true;
  }

  /**
   * Defers telling a proxy tool that a content was copied.
   * 
   * @param proxyTool
   * @param contentHandlerHandle
   * @param originalContentId
   * @param originalCourseId
   * @param newContentId
   * @param newCourseId
   * @param externalId
   * @param force_exact
   * 
   * @return whether or not it was successful
   */
  private boolean deferSendContentCopied(ProxyTool proxyTool, String contentHandlerHandle,
      Id originalContentId, Id originalCourseId, Id newContentId, Id newCourseId,
      String externalId, boolean force_exact)
  {
    // Keeps the content handler handle on the event, so replay can find the handler-specific link
    // again.
    WsClient cl = WebserviceConfiguration.getWsClient(proxyTool.get_ws_client_pk1());
    if (cl != null)
    {
      String vendorId = cl.get_vendor_id();
      String programId = cl.get_program_id();

      DeferredEvent de = new DeferredEvent();
      de.contentId = null;
      de.courseId = null;
      HashMap<String, String> args = buildContentCopiedArgs(originalContentId, originalCourseId,
          newContentId, newCourseId, externalId, force_exact);
      de.deferArgs = args;
      de.deferLinkType = "content-copied";
      de.contentHandlerHandle = contentHandlerHandle;

      return DeferredEventDAO.getInstance().saveDeferredEvent(vendorId, programId, de, proxyTool);
    }

    return true;
  }

  /**
   * Simple method to contact a proxy tool and just tell it that a content was copied.
   * 
   * @param proxyTool
   * @param contentHandlerHandle
   * @param originalContentId
   * @param originalCourseId
   * @param newContentId
   * @param newCourseId
   * @param link_url
   * @param externalId
   * @param force_exact
   * 
   * @return whether or not it was successful
   */
  public boolean sendContentCopiedEx(ProxyTool proxyTool, String contentHandlerHandle,
      Id originalContentId, Id originalCourseId, Id newContentId, Id newCourseId, String link_url,
      String externalId, boolean force_exact)
  {
    // The caller supplies the link URL, so no link lookup happens here. Unavailable tools get a
    // deferred event.
    if (proxyTool == null)
    {
      return true;
    }

    if (!proxyToolAvailable(proxyTool))
    {
      return deferSendContentCopied(proxyTool, contentHandlerHandle, originalContentId,
          originalCourseId, newContentId, newCourseId, externalId, force_exact);
    }

    HashMap<String, String> args = buildContentCopiedArgs(originalContentId, originalCourseId,
        newContentId, newCourseId, externalId, force_exact);

    SimpleRequestResult res = sendSimpleRequestEx(proxyTool, link_url, args, null, null, true);
    if (res != SimpleRequestResult.SUCCESS)
    {
      LOG.logError("Failed to send content-copied copy for Tool:"
          + proxyTool.getId().toExternalString() + " at " + proxyTool.get_baseurl() + " for "
          + proxyTool.get_our_guid() + ", Original Course Id: "
          + originalCourseId.toExternalString() + ", OrigContent:"
          + originalContentId.toExternalString() + ", New Course Id:"
          + newCourseId.toExternalString());
      if (res == SimpleRequestResult.OTHER_ERROR)
      {
        deferSendContentCopied(proxyTool, contentHandlerHandle, originalContentId, originalCourseId,
            newContentId, newCourseId, externalId, force_exact);
        return false;
      }
    }

    return res == SimpleRequestResult.SUCCESS;
  }

  /**
   * Builds on the group-copied arguments, so the content ids travel under the keys oldId and
   * newId. The type is "exact" when forced or when both course ids are equal.
   */
  private HashMap<String, String> buildContentCopiedArgs(Id originalContentId, Id originalCourseId,
      Id newContentId, Id newCourseId, String externalId, boolean force_exact)
  {
    HashMap<String, String> args = buildGroupCopiedArgs(originalContentId, originalCourseId,
        newContentId, newCourseId, force_exact);
    // May load the original content from the database to recover the external id. If that fails,
    // the value stays null and is not posted.
    externalId = extractExternalIdIfRequired(originalContentId, externalId);

    args.put("external_content_id", externalId);

    return args;
  }

  /**
   * A given external id is returned unchanged. Otherwise the id is read from the original
   * content's body through ContentBodyTextHelper. Any exception, including a failed load or a null
   * content, is logged without its stack trace and leaves null.
   */
  private String extractExternalIdIfRequired(Id originalContentId, String externalId)
  {
    if (externalId == null)
    {
      try
      {
        ContentDbLoader loader = ContentDbLoader.Default.getInstance();
        Content c = loader.loadById(originalContentId);
        FormattedText ft = c.getBody();
        if (ft != null)
        {
          ContentBodyTextHelper cbth = new ContentBodyTextHelper(ft.getText());
          externalId = cbth.getExtId();
        }
      }
      catch (Exception e)
      {
        LOG.logError("Failed to load original content " + originalContentId.toExternalString()
            + " to get the external id");
      }
    }
    return externalId;
  }

  /**
   * Defers telling a proxy tool that a group was copied.
   * 
   * @param proxyTool
   * @param originalGroupId
   * @param originalCourseId
   * @param newGroupId
   * @param newCourseId
   * @param force_exact
   * 
   * @return whether or not it was successful
   */
  private boolean deferSendGroupCopied(ProxyTool proxyTool, Id originalGroupId, Id originalCourseId,
      Id newGroupId, Id newCourseId, boolean force_exact)
  {
    // Same queuing pattern as the other private defer methods, with no content handler attached to
    // the event.
    WsClient cl = WebserviceConfiguration.getWsClient(proxyTool.get_ws_client_pk1());
    if (cl != null)
    {
      String vendorId = cl.get_vendor_id();
      String programId = cl.get_program_id();

      DeferredEvent de = new DeferredEvent();
      de.contentId = null;
      de.courseId = null;
      HashMap<String, String> args = buildGroupCopiedArgs(originalGroupId, originalCourseId,
          newGroupId, newCourseId, force_exact);
      de.deferArgs = args;
      de.deferLinkType = "group-copied";
      de.contentHandlerHandle = null;

      return DeferredEventDAO.getInstance().saveDeferredEvent(vendorId, programId, de, proxyTool);
    }

    return true;
  }

  /**
   * Simple method to contact a proxy tool and just tell it that a group was copied.
   * 
   * @param proxyTool
   * @param originalGroupId
   * @param originalCourseId
   * @param newGroupId
   * @param newCourseId
   * @param link_url
   * @param force_exact
   * 
   * @return whether or not it was successful
   */
  public boolean sendGroupCopiedEx(ProxyTool proxyTool, Id originalGroupId, Id originalCourseId,
      Id newGroupId, Id newCourseId, String link_url, boolean force_exact)
  {
    // Copies to the same course, or forced copies, are sent as exact. OTHER_ERROR is queued and
    // FAILURE is not.
    if (proxyTool == null)
    {
      return true;
    }

    if (!proxyToolAvailable(proxyTool))
    {
      return deferSendGroupCopied(proxyTool, originalGroupId, originalCourseId, newGroupId,
          newCourseId, force_exact);
    }

    HashMap<String, String> args = buildGroupCopiedArgs(originalGroupId, originalCourseId,
        newGroupId, newCourseId, force_exact);

    SimpleRequestResult res = sendSimpleRequestEx(proxyTool, link_url, args, null, null, true);
    if (res != SimpleRequestResult.SUCCESS)
    {
      LOG.logError("Failed to send group copy for Tool:" + proxyTool.getId().toExternalString()
          + " at " + proxyTool.get_baseurl() + " for " + proxyTool.get_our_guid()
          + ", Original Course Id: " + originalCourseId.toExternalString() + ", Original Group:"
          + originalGroupId.toExternalString() + ", New Course Id:"
          + newCourseId.toExternalString());

      if (res == SimpleRequestResult.OTHER_ERROR)
      {
        deferSendGroupCopied(proxyTool, originalGroupId, originalCourseId, newGroupId, newCourseId,
            force_exact);
        return false;
      }
    }

    return res == SimpleRequestResult.SUCCESS;
  }

  /**
   * For example, force_exact false with originalCourseId equal to newCourseId gives type "exact",
   * while two different courses give "shallow".
   */
  private HashMap<String, String> buildGroupCopiedArgs(Id originalGroupId, Id originalCourseId,
      Id newGroupId, Id newCourseId, boolean force_exact)
  {
    String copyType;
    if (force_exact || originalCourseId.equals(newCourseId))
    {
      copyType = "exact";
    }
    else
    {
      copyType = "shallow";
    }

    HashMap<String, String> args = new HashMap<String, String>();
    args.put("type", copyType);
    args.put("oldId", originalGroupId.toExternalString());
    args.put("newId", newGroupId.toExternalString());
    args.put("oldCourseId", originalCourseId.toExternalString());
    args.put("newCourseId", newCourseId.toExternalString());

    return args;
  }

  /**
   * Simple method to defer a contact to a proxy tool and just tell it that a content was deleted
   * 
   * @param proxyTool
   * @param contentHandlerHandle
   * @param originalContentId
   *          The id of the content to be deleted
   * @param originalCourseId
   * @param externalContentId
   *          The external content id associated with this content
   * 
   * @return whether or not it was successful
   */
  private boolean deferSendContentDeleted(ProxyTool proxyTool, String contentHandlerHandle,
      Id originalContentId, Id originalCourseId, String externalContentId)
  {
    // Queues the deletion with its content handler handle, so replay can look up the
    // handler-specific content-deleted link.
    WsClient cl = WebserviceConfiguration.getWsClient(proxyTool.get_ws_client_pk1());
    if (cl != null)
    {
      String vendorId = cl.get_vendor_id();
      String programId = cl.get_program_id();

      DeferredEvent de = new DeferredEvent();
      de.contentId = null;
      de.courseId = null;
      HashMap<String, String> args = buildContentDeletedArgs(originalContentId, originalCourseId,
          externalContentId);
      de.deferArgs = args;
      de.deferLinkType = "content-deleted";
      de.contentHandlerHandle = contentHandlerHandle;

      return DeferredEventDAO.getInstance().saveDeferredEvent(vendorId, programId, de, proxyTool);
    }

    return true;

  }

  /**
   * Simple method to contact a proxy tool and just tell it that a content was deleted
   * 
   * @param proxyTool
   * @param contentHandlerHandle
   * @param contentHandlerId
   * @param originalContentId
   * @param originalCourseId
   * @param externalContentId
   * 
   * @return whether or not it was successful
   */
  public boolean sendContentDeleted(ProxyTool proxyTool, String contentHandlerHandle,
      Id contentHandlerId, Id originalContentId, Id originalCourseId, String externalContentId)
  {
    // Availability is checked before the link lookup, so an unavailable tool gets a deferred event
    // even when it has no content-deleted link. Replay later skips such an event and drops it with
    // the rest.
    if (proxyTool == null)
    {
      return true;
    }

    if (!proxyToolAvailable(proxyTool))
    {
      return deferSendContentDeleted(proxyTool, contentHandlerHandle, originalContentId,
          originalCourseId, externalContentId);
    }

    ProxyToolManager ptManager = ProxyToolManagerFactory.getInstance();
    ProxyLink link = ptManager.loadLinkByType(proxyTool.getId(), "content-deleted", contentHandlerId);
    if (link != null)
    {
      HashMap<String, String> args = buildContentDeletedArgs(originalContentId, originalCourseId,
          externalContentId);

      SimpleRequestResult res = sendSimpleRequestEx(proxyTool, link.get_url(), args, null, null,
          true);
      if (res != SimpleRequestResult.SUCCESS)
      {
        LOG.logError("Failed to send content-deleted for Tool:"
            + proxyTool.getId().toExternalString() + " at " + proxyTool.get_baseurl() + " for "
            + proxyTool.get_our_guid() + ", Original Course Id: "
            + originalCourseId.toExternalString() + ", OrigContent:"
            + originalContentId.toExternalString());
        if (res == SimpleRequestResult.OTHER_ERROR)
        {
          deferSendContentDeleted(proxyTool, contentHandlerHandle, originalContentId,
              originalCourseId, externalContentId);
          return false;
        }
      }

      return res == SimpleRequestResult.SUCCESS;
    }

    return true;
  }

  /**
   * The external id key is left out entirely when no external id is given. Content and course ids
   * are always included.
   */
  private HashMap<String, String> buildContentDeletedArgs(Id originalContentId, Id originalCourseId,
      String externalContentId)
  {
    HashMap<String, String> args = new HashMap<String, String>();
    if (externalContentId != null)
    {
      args.put("external_content_id", externalContentId);
    }
    args.put("content_id", originalContentId.toExternalString());
    args.put("course_id", originalCourseId.toExternalString());

    return args;
  }

  /**
   * Simple method to contact a proxy tool and just tell it that a content was exported
   * 
   * @param proxyTool
   * @param contentHandlerId
   * @param courseId
   * @param contentId
   * @param backupId
   * @param exact
   * 
   * @return whether or not it was successful
   */
  public boolean sendContentExported(ProxyTool proxyTool, Id contentHandlerId, Id courseId,
      Id contentId, String backupId, boolean exact)
  {
    // Exports are sent only to available tools with a content-exported link. Other cases report
    // true without queuing anything.
    if (proxyTool == null)
    {
      return true;
    }

    if (!proxyToolAvailable(proxyTool))
    {
      return true;
    }

    ProxyToolManager ptManager = ProxyToolManagerFactory.getInstance();
    ProxyLink link = ptManager.loadLinkByType(proxyTool.getId(), "content-exported", contentHandlerId);
    if (link != null)
    {
      HashMap<String, String> args = buildContentExportedImportedArgs(courseId, contentId,
          backupId, exact);

      return ProxyToolUtil.getInstance().sendSimpleRequest(proxyTool, link.get_url(), args, null,
          null);
    }

    return true;
  }

  /**
   * Simply method to defer a message to the proxy tool so it can deferred until the proxy tool is available.
   * 
   * @param proxyTool
   *          The proxy tool
   * @param contentHandlerHandle
   * @param courseId
   * @param contentId
   *          The new id of the content that was imported
   * @param backupId
   *          The original backup id
   * @param exact
   *          Whether or not this was an exact import
   * 
   * @return whether or not it was successful
   */
  private boolean deferSendContentImported(ProxyTool proxyTool, String contentHandlerHandle,
      Id courseId, Id contentId, String backupId, boolean exact)
  {
    // Resolves the client and delegates. Without a client, nothing is queued and true is returned.
    WsClient cl = WebserviceConfiguration.getWsClient(proxyTool.get_ws_client_pk1());
    if (cl != null)
    {
      return deferSendContentImported(cl.get_vendor_id(), cl.get_program_id(),
          contentHandlerHandle, courseId, contentId, backupId, exact, proxyTool);
    }

    return true;

  }

  /**
   * Simply method to defer a message to the proxy tool so it can deferred until the proxy tool is available.
   * 
   * @param vendorId
   * @param programId
   * @param contentHandlerHandle
   * @param courseId
   * @param contentId
   *          The new id of the content that was imported
   * @param backupId
   *          The original backup id
   * @param exact
   *          Whether or not this was an exact import
   * @param proxyTool
   * 
   * @return whether or not it was successful
   */
  public boolean deferSendContentImported(String vendorId, String programId,
      String contentHandlerHandle, Id courseId, Id contentId, String backupId, boolean exact,
      ProxyTool proxyTool)
  {
    // This is the one deferred event that stores a content id, in external form next to the course
    // id.
    DeferredEvent de = new DeferredEvent();
    de.contentId = contentId.toExternalString();
    de.courseId = courseId.toExternalString();
    HashMap<String, String> args = buildContentExportedImportedArgs(courseId, contentId, backupId,
        exact);
    de.deferArgs = args;
    de.deferLinkType = "content-imported";
    de.contentHandlerHandle = contentHandlerHandle;

    return DeferredEventDAO.getInstance().saveDeferredEvent(vendorId, programId, de, proxyTool);
  }

  /**
   * Simple method to contact a proxy tool and just tell it that a content was imported.
   * 
   * @param proxyTool
   * @param contentHandlerHandle
   * @param contentHandlerId
   * @param courseId
   * @param contentId
   * @param backupId
   * @param exact
   * 
   * @return whether or not it was successful
   */
  public boolean sendContentImported(ProxyTool proxyTool, String contentHandlerHandle,
      Id contentHandlerId, Id courseId, Id contentId, String backupId, boolean exact)
  {
    // Passes both courseId and contentId as overrides, so the post carries course and content
    // settings for the imported item, not for the request context.
    if (proxyTool == null)
    {
      return true;
    }

    if (!proxyToolAvailable(proxyTool))
    {
      return deferSendContentImported(proxyTool, contentHandlerHandle, courseId, contentId,
          backupId, exact);
    }

    ProxyToolManager ptManager = ProxyToolManagerFactory.getInstance();
    ProxyLink link = ptManager.loadLinkByType(proxyTool.getId(), "content-imported", contentHandlerId);
    if (link != null)
    {
      HashMap<String, String> args = buildContentExportedImportedArgs(courseId, contentId,
          backupId, exact);

      SimpleRequestResult result = sendSimpleRequestEx(proxyTool, link.get_url(), args, courseId,
          contentId, true);
      if (result == SimpleRequestResult.SUCCESS)
      {
        return true;
      }
      else if (result == SimpleRequestResult.FAILURE)
      {
        return false;
      }

      deferSendContentImported(proxyTool, contentHandlerHandle, courseId, contentId, backupId,
          exact);

      return false;
    }

    return true;
  }

  private HashMap<String, String> buildContentExportedImportedArgs(Id courseId, Id contentId,
      String backupId, boolean exact)
  {
    String copyType = getCopyType(exact);

    HashMap<String, String> args = new HashMap<String, String>();
    args.put("type", copyType);
    args.put("content_id", contentId.toExternalString());
    args.put("course_id", courseId.toExternalString());
    args.put("backup_id", backupId);

    return args;
  }

  /**
   * SUCCESS means the tool replied with the success body. FAILURE means the exchange completed
   * without that body. OTHER_ERROR means an exception, such as a connection or SSL failure or a
   * failed replay of deferred events.
   */
  public enum SimpleRequestResult
  {
    SUCCESS, FAILURE, OTHER_ERROR
  };

  /**
   * Collapses the three-way result to a boolean, so FAILURE and OTHER_ERROR both give false. It
   * always handles the call as a normal event.
   */
  public boolean sendSimpleRequest(ProxyTool tool, String url, HashMap<String, String> extraArgs,
      Id courseIdOverride, Id contentIdOverride)
  {
    SimpleRequestResult result = sendSimpleRequestEx(tool, url, extraArgs, courseIdOverride,
        contentIdOverride, true);
    if (result == SimpleRequestResult.SUCCESS)
    {
      return true;
    }

    return false;
  }

  /**
   * sendSimpleRequestImpl has already logged the exception at error level before rethrowing it, so
   * here it is only logged at debug level.
   */
  private SimpleRequestResult sendSimpleRequestEx(ProxyTool tool, String url,
      HashMap<String, String> extraArgs, Id courseIdOverride, Id contentIdOverride,
      boolean handlingNormalEvents)
  {
    try
    {
      boolean res = sendSimpleRequestImpl(tool, url, extraArgs, courseIdOverride, contentIdOverride,
          handlingNormalEvents);
      if (res)
      {
        return SimpleRequestResult.SUCCESS;
      }
      else
      {
        return SimpleRequestResult.FAILURE;
      }
    }
    catch (Exception e)
    {
      LOG.logDebug("Failed during send simple response to proxy tool server", e);
    }

    return SimpleRequestResult.OTHER_ERROR;
  }

  /**
   * A value of 0 means the timeout has not been read yet. After the first call it holds the value
   * for the life of the class.
   */
  private static int proxyServerSocketTimeout = 0;

  /**
   * Reads the socket timeout in milliseconds from the platform properties, with a default of
   * 120000. An unparsable value falls back to 120000. Anything below 1000, including 0 or
   * negatives, is raised to 1000; for example "500" gives 1000.
   */
  private int getProxyServerSocketTimeout()
  {
    if (proxyServerSocketTimeout == 0)
    {
      String pssTimeout = ConfigurationServiceFactory.getInstance().getBbProperties()
          .getProperty("bbconfig.proxy.server.socket.timeout", "120000");
      try
      {
        proxyServerSocketTimeout = Integer.parseInt(pssTimeout);
      }
      catch (Exception e)
      {
        proxyServerSocketTimeout = 120000;
      }

      if (proxyServerSocketTimeout < 1000)
      {
        proxyServerSocketTimeout = 1000;
      }
    }
    return proxyServerSocketTimeout;
  }

  private boolean sendSimpleRequestImpl(ProxyTool tool, String linkUrl,
      HashMap<String, String> extraArgs, Id courseIdOverride, Id contentIdOverride,
      boolean handlingNormalEvents) throws Exception
  {
    Integer wsClientId = tool.get_ws_client_pk1();

    WsClient ws = WebserviceConfiguration.getWsClient(wsClientId);

    String vendorId = ws.get_vendor_id();
    String programId = ws.get_program_id();

    // Before a normal event, any pending backlog is replayed first, so the tool receives the
    // events in order. A failed replay throws, which makes the caller see OTHER_ERROR. Replay
    // calls this method with handlingNormalEvents false, so it never starts a nested replay.
    if (handlingNormalEvents)
    {
      if (tool.getPendingEventsInd())
      {
        if (!sendDeferredEvents(vendorId, programId))
        {
          throw new Exception("Failed to send deferred events to " + vendorId + ":" + programId);
        }
      }
    }

    String url = linkUrl;
    String urlArgs = null;

    // The link's query string is split off and posted as form parameters. For example
    // "/api/copy?x=1&y=2" posts to "/api/copy" with x=1 and y=2.
    int argIndex = url.indexOf('?');
    if (argIndex != -1)
    {
      urlArgs = url.substring(argIndex + 1);
      url = url.substring(0, argIndex);
    }

    String serverToServerUrl = tool.get_server_to_server_baseurl();
    String httpsUrl = tool.get_ssl_baseurl();
    String httpUrl = tool.get_baseurl();

    String ourguid = tool.get_our_guid();

    String attemptedUrl = "";

    try
    {
      Context context = ContextManagerFactory.getInstance().getContext();

      HttpClient hc = new HttpClient();

      // The server-to-server URL is preferred, then the https URL, then the http URL.
      // usedServerToServer stays true only when the first is chosen, and the SSL fallback below
      // relies on it.
      String baseUrl = serverToServerUrl;
      boolean usedServerToServer = true;
      if( StringUtils.isBlank(baseUrl) )
      {
        usedServerToServer = false;
        baseUrl = httpsUrl;
      }
      if( StringUtils.isBlank(baseUrl) )
      {
        baseUrl = httpUrl;
      }
      attemptedUrl = baseUrl + url;
      PostMethod postRequest = new PostMethod(attemptedUrl);

      HttpClientParams hcp = hc.getParams();
      hcp.setContentCharset("UTF-8");
      hcp.setConnectionManagerTimeout(0);
      hcp.setSoTimeout(getProxyServerSocketTimeout());

      String ticket = WsServiceManagerFactory.getInstance().generateInboundTicket();

      Id userid = context.getUserId();

      String userId = null;
      if (userid != null)
      {
        userId = userid.toExternalString();
      }

      String ltiRole = ProxyToolUtil.getInstance().getLtiRole(context);
      String bbRole = ProxyToolUtil.getInstance().getBbRole(context);
      String returnurl = "";
      String timestamp = System.currentTimeMillis() + "";
      String nonce = UuidFactory.createUuid();

      // Every parameter posted before the MAC is also put into macArgs, so the MAC covers the
      // whole request. A key posted twice is added twice to the post, but macArgs keeps only the
      // later value.
      Map<String, String> macArgs = new HashMap<String, String>();

      List<KeyValuePair> postArgs = this.extractArgsFromUrl(urlArgs);
      if (postArgs != null)
      {
        for (KeyValuePair kvp : postArgs)
        {
          postRequest.addParameter(kvp.key, kvp.value);

          macArgs.put(kvp.key, kvp.value);
        }
      }

      if (extraArgs != null)
      {
        for (Map.Entry<String, String> entry : extraArgs.entrySet())
        {
          String key = entry.getKey();
          String value = entry.getValue();

          // Entries with a null key or value are skipped, so they are neither posted nor signed.
          if (key != null && value != null)
          {
            postRequest.addParameter(key, value);
            macArgs.put(key, value);
          }
        }
      }

      postRequest.addParameter("nonce", nonce);
      macArgs.put("nonce", nonce);

      postRequest.addParameter("ticket", ticket);
      macArgs.put("ticket", ticket);

      postRequest.addParameter("userid", userId);
      macArgs.put("userid", userId);

      postRequest.addParameter("role", ltiRole);
      macArgs.put("role", ltiRole);

      postRequest.addParameter("tcrole", bbRole);
      macArgs.put("tcrole", bbRole);

      postRequest.addParameter("ourguid", ourguid);
      macArgs.put("ourguid", ourguid);

      postRequest.addParameter("returnurl", returnurl);
      macArgs.put("returnurl", returnurl);

      postRequest.addParameter("timestamp", timestamp);
      macArgs.put("timestamp", timestamp);

      // Settings are posted only for normal events, so replayed deferred events carry just their
      // stored arguments and the fixed fields. Scopes go system, then course, then content, and a
      // later scope overwrites an earlier key in macArgs.
      if (handlingNormalEvents)
      {
        HashMap<String, String> systemSettings = ToolSettingsDAO.get().loadSettings(
            ToolSettingsDAO.ToolSettingScope.System, null, vendorId, programId);
        addSettingsToPost(systemSettings, postRequest, macArgs);

        // An explicit override wins over the request context. An unset course id skips course
        // settings.
        Id courseId = courseIdOverride == null ? context.getCourseId() : courseIdOverride;
        if (courseId != null && courseId != Id.UNSET_ID)
        {
          HashMap<String, String> courseSettings = ToolSettingsDAO.get().loadSettings(
              ToolSettingsDAO.ToolSettingScope.Course, courseId.toExternalString(), vendorId,
              programId);
          addSettingsToPost(courseSettings, postRequest, macArgs);
        }

        Id contentId = contentIdOverride == null ? context.getContentId() : contentIdOverride;
        if (contentId != null && !contentId.equals(Id.UNSET_ID))
        {
          HashMap<String, String> contentSettings = ToolSettingsDAO.get().loadSettings(
              ToolSettingsDAO.ToolSettingScope.Content, contentId.toExternalString(), vendorId,
              programId);
          addSettingsToPost(contentSettings, postRequest, macArgs);
        }
      }

      // The client's shared secret keys the MAC, and the digest algorithm comes from the tool.
      String password = ws.get_shared_secret();
      String mac = ProxyToolUtil.getInstance().generateMac(macArgs, password,
          tool.getDigestAlgorithm());

      // The MAC is added only after it has been computed, so it is not part of its own input.
      postRequest.addParameter("mac", mac);

      try
      {
        hc.executeMethod(postRequest);
      }
      catch (SSLHandshakeException she)
      {
        // fall back to the https url
        try
        {
          // A handshake failure is retried once against the https URL, and only when the
          // server-to-server URL was used and an https URL exists. In every other case the
          // original SSLHandshakeException is rethrown.
          if (!usedServerToServer || StringUtils.isBlank(httpsUrl) )
          {
            throw she;
          }

          LOG.logError("Server-to-server communication failed to "
              + postRequest.getURI().getURI() + ".  Attempting communication with the https url.  "
              + "Note this error was logged " + "because the proxy tool descriptor contains the "
              + "server-to-server baseurl element.", she);
          attemptedUrl = httpsUrl + url;
          postRequest.setURI(new URI(attemptedUrl, false));

          hc.executeMethod(postRequest);
        }
        catch (SSLHandshakeException sshe)
        {
          LOG.logError("Secure (ssl) server to server communication failed to "
              + postRequest.getURI().getURI() + ".", sshe);
          // A second handshake failure is logged with the URL that failed and rethrown. Other
          // exceptions are never retried.
          throw sshe;
        }
      }

      // The HTTP status is not consulted; only a body equal to the success reply gives true. A
      // null body, the error reply or any other text gives false.
      String result = postRequest.getResponseBodyAsString();
      if (result == null)
      {
        return false;
      }
      else if (result.trim().equals(AJAX_ERROR_RESPONSE))
      {
        return false;
      }
      else if (result.trim().equals(AJAX_SUCCESS_RESPONSE))
      {
        return true;
      }
      else
      {
        return false;
      }

    }
    catch (Exception e)
    {
      // Every failure is logged with the last URL attempted and then rethrown, so
      // sendSimpleRequestEx can map it to OTHER_ERROR.
      LOG.logError("Failed to communicate with the proxy tool server at " + attemptedUrl, e);
      throw e;
    }
  }

  /**
   * A null or empty map is a no-op. Otherwise each non-null pair is both posted and added to the
   * MAC input, in the map's iteration order.
   */
  private void addSettingsToPost(HashMap<String, String> settings, PostMethod post,
      Map<String, String> macArgs)
  {
    if (settings == null || settings.size() == 0)
    {
      return;
    }

    for (Map.Entry<String, String> element : settings.entrySet())
    {
      String key = element.getKey();
      String value = element.getValue();

      if (key != null && value != null)
      {
        post.addParameter(key, value);
        macArgs.put(key, value);
      }
    }
  }

  /**
   * An inner (non-static) class, so code outside ProxyToolUtil needs an enclosing instance to
   * create one.
   */
  public class KeyValuePair
  {
    public KeyValuePair(String k, String v)
    {
      key = k;
      value = v;
    }

    public String key;
    public String value;
  };

  /**
   * Splits on '&' and then on the first '='. Pieces without '=' are dropped, and no URL decoding
   * happens. For example "a=1&b&c=x=y" gives (a,"1") and (c,"x=y"). A null argument gives an empty
   * list, never null.
   */
  public List<KeyValuePair> extractArgsFromUrl(String urlArgs)
  {
    List<KeyValuePair> postArgs = new ArrayList<KeyValuePair>();

    if (urlArgs != null)
    {
      String[] args = urlArgs.split("&");
      for (int i = 0; i < args.length; i++)
      {
        int eIndex = args[i].indexOf('=');
        if (eIndex != -1)
        {
          String key = args[i].substring(0, eIndex);
          String value = args[i].substring(eIndex + 1);

          KeyValuePair arg = new KeyValuePair(key, value);

          postArgs.add(arg);
        }
      }
    }

    return postArgs;
  }

  /**
   * Sorts the keys and joins only their values, with no keys or separators, then appends the
   * secret. The UTF-8 bytes are hashed and Base64 encoded. For example {nonce:"n", a:"1"} with
   * secret "s" hashes "1ns". A null value adds the text "null". A null algorithm means MD5.
   */
  public String generateMac(Map<String, String> args, String secret, String digestAlgorithm)
  {
    try
    {
      if (digestAlgorithm == null)
      {
        digestAlgorithm = "MD5";
      }

      Set<String> argsKeySet = args.keySet();
      List<String> argsKeys = new ArrayList<String>();
      for (String k : argsKeySet)
      {
        argsKeys.add(k);
      }
      Collections.sort(argsKeys);

      StringBuffer dataValue = new StringBuffer(256);

      for (String key : argsKeys)
      {
        dataValue.append(args.get(key));
      }

      String withSecret = dataValue + secret;

      byte[] utf8bytes = withSecret.getBytes("UTF-8");
      byte[] md5hash = MessageDigest.getInstance(digestAlgorithm).digest(utf8bytes);

      String result = java.util.Base64.getEncoder().encodeToString(md5hash);
      // Removes any line breaks, so the encoded value is a single-line string.
      result = result.replace("\r", "");
      result = result.replace("\n", "");

      return result;
    }
    catch (Exception e)
    {
      LOG.logError("Failed to generate mac.", e);
    }
    // Any exception, such as an unknown digest algorithm, is logged and a random formatted UUID is
    // returned in place of a digest.
    return UuidFactory.createFormattedUuid();
  }

  /**
   * @param pt
   * @param reqEntitlement
   * @return status code: 0 on success, 6 if the entitlement is missing, 5 if the web service
   *         client has no shared secret, 8 if the server is unavailable, 7 if the server could
   *         not be contacted
   */
  public int canProcessRequest(ProxyTool pt, String reqEntitlement)
  {
    // The checks run in order, entitlement first, then secret, then server. A null entitlement
    // skips the first check. An exception from the server check is swallowed and reported as 7.
    if (reqEntitlement != null && !SecurityUtil.userHasEntitlement(reqEntitlement))
    {
      return 6;
    }

    if (!ProxyToolUtil.getInstance().checkForNullPassword(pt))
    {
      return 5;
    }

    try
    {
      if (checkServerAvailability(pt))
      {
        return 0;
      }

      return 8;
    }
    catch (Exception e)
    {

    }

    return 7;
  }

  /**
   * With a ping link, the ping goes through sendSimpleRequestImpl, which also replays pending
   * events first, and its boolean is the result. Without a ping link, pending events are replayed
   * if flagged, and true is returned whatever that replay returns.
   */
  private boolean checkServerAvailability(ProxyTool proxyTool) throws Exception
  {
    ProxyToolManager ptManager = ProxyToolManagerFactory.getInstance();
    ProxyLink link = ptManager.loadLinkByType(proxyTool.getId(), "ping", null);
    if (link != null)
    {
      return sendSimpleRequestImpl(proxyTool, link.get_url(), null, null, null, true);
    }
    else if (proxyTool.getPendingEventsInd())
    {
      WsClient cl = WebserviceConfiguration.getWsClient(proxyTool.get_ws_client_pk1());
      if (cl != null)
      {
        sendDeferredEvents(cl.get_vendor_id(), cl.get_program_id());
      }
    }

    return true;
  }

  /**
   * Returns true only when the tool is non-null, its web service client loads, and that client has
   * a non-empty shared secret. Load errors are logged and give false.
   */
  private boolean checkForNullPassword(ProxyTool pt)
  {
    if (pt == null)
    {
      LOG.logError("Proxy tool is null");
      return false;
    }

    WsServiceManager wsServiceManager = WsServiceManagerFactory.getInstance();
    WsClient wsClient = null;
    try
    {
      wsClient = wsServiceManager.getClientById(Id.generateId(WsClient.DATA_TYPE, pt
          .get_ws_client_pk1().intValue()));
      if (wsClient == null)
      {
        return false;
      }

      String secret = wsClient.get_shared_secret();
      if (secret == null || secret.length() <= 0)
      {
        return false;
      }

      return true;
    }
    catch (PersistenceException e)
    {
      LOG.logError("Failed to load webservice client by id:" + pt.get_ws_client_pk1(), e);
    }

    return false;
  }

  /**
   * Gives null for a null handler or a handler without a proxy tool id. Otherwise it returns the
   * state the manager reports for that tool.
   */
  public String getProxyToolState(ContentHandler ch)
  {
    if (ch == null)
    {
      return null;
    }

    Id ptId = ch.getProxyToolId();
    if (ptId == null || ptId.equals(Id.UNSET_ID))
    {
      return null;
    }

    return ProxyToolManagerFactory.getInstance().getState(ptId);
  }

  /**
   * Joins vendor and program with a hyphen, so "v" and "p" give "v-p".
   */
  public String buildDefaultProxyToolApplicationName(String vendor, String program)
  {
    return vendor + "-" + program;
  }

  /**
   * The synchronized monitor keeps threads in this JVM apart, and the lock from DeferredEventDAO
   * is held while events are read, sent and deleted. A missing client or tool gives true with
   * nothing sent.
   */
  public synchronized boolean sendDeferredEvents(String vendorId, String programId)
  {
    WsClient cl = WebserviceConfiguration.getClientByName(vendorId, programId);
    if (cl != null)
    {
      ProxyTool pt = ProxyToolManagerFactory.getInstance().loadToolByWsClientId(cl.getId());
      if (pt != null)
      {
        FileLock fileLock = null;
        try
        {
          fileLock = DeferredEventDAO.getInstance().lockDeferredEvents(vendorId, programId);

          List<DeferredEvent> events = DeferredEventDAO.getInstance().loadDeferredEvents(vendorId,
              programId);
          if (events != null)
          {
            ProxyToolManager ptManager = ProxyToolManagerFactory.getInstance();
            for (DeferredEvent de : events)
            {
              ContentHandler ch = null;
              if (de.contentHandlerHandle != null)
              {
                // The stored handle is turned back into a handler, so its id selects the
                // handler-specific link, as the original send did.
                ch = PlugInManagerFactory.getInstance().getContentHandler(de.contentHandlerHandle);
              }

              ProxyLink link = ptManager.loadLinkByType(pt.getId(), de.deferLinkType, ch == null ? null
                  : ch.getId());
              // An event whose type has no link for this tool is skipped, yet it is still removed
              // by the delete below.
              if (link != null)
              {
                Id course_id = null;
                Id content_id = null;

                if (de.courseId != null)
                {
                  try
                  {
                    // An id that fails to convert is logged and left null, and the event is still
                    // sent.
                    course_id = Id.generateId(Course.DATA_TYPE, de.courseId);
                  }
                  catch (PersistenceException e)
                  {
                    LOG.logError("Error converting string to course id " + de.courseId, e);
                  }
                }
                if (de.contentId != null)
                {
                  try
                  {
                    content_id = Id.generateId(Content.DATA_TYPE, de.contentId);
                  }
                  catch (PersistenceException e)
                  {
                    LOG.logError("Error converting string to content id " + de.contentId, e);
                  }
                }
                // Passing false skips the settings lookup and prevents a nested replay from within
                // sendSimpleRequestImpl.
                SimpleRequestResult result = sendSimpleRequestEx(pt, link.get_url(), de.deferArgs,
                    course_id, content_id, false);
                // The first communication error stops the loop before anything is deleted. Events
                // already sent in this pass stay queued and are sent again on the next replay. A
                // FAILURE result does not stop the loop.
                if (result == SimpleRequestResult.OTHER_ERROR)
                {
                  // We'll re-try sending these events another day
                  // For now they remain deferred
                  return false;
                }
              }
            }

            // if we get here, no event hit a communication error
            DeferredEventDAO.getInstance().deleteDeferredEvents(vendorId, programId, pt);

          }
        }
        finally
        {
          // Releases the lock on every path, including the early return on a communication error.
          DeferredEventDAO.getInstance().unlockDeferredEvents(fileLock);
        }
      }
    }

    return true;
  }

  /**
   * Builds the parameters of a basic LTI launch and signs them under the given security profile.
   * Custom parameters go out as "custom_" plus their name in lower case, with every character
   * other than a letter or digit replaced by '_'. Only the profile
   * "lti_oauth_hash_message_security" (OAuth 1.0 HMAC-SHA1 over the whole message) is known.
   *
   * @return every parameter to post, including the OAuth ones and the signature
   */
  public Map<String, String> transformAndSign(Map<String, String> parameters, Map<String, String> customParameters,
      Map<String, String> fileParameters, String securityProfile,
      blackboard.platform.proxytool.impl.OAuthSecurityProfileArgs profileArgs, String ltiVersion,
      String messageType) throws Exception
  {
    if (!"lti_oauth_hash_message_security".equals(securityProfile))
    {
      throw new IllegalArgumentException("Unsupported security profile " + securityProfile);
    }
    // A copy is made, so the caller's map is not changed.
    Map<String, String> message = new HashMap<String, String>(parameters);
    for (Map.Entry<String, String> custom : customParameters.entrySet())
    {
      // For example, a custom key "Course-ID" becomes "custom_course_id". Two custom keys that
      // lower-case to the same form keep only the later value.
      message.put("custom_" + custom.getKey().toLowerCase().replaceAll("[^a-z0-9]", "_"), custom.getValue());
    }
    // File parameters and the fixed LTI fields are added after the custom ones and overwrite any
    // entry with the same key.
    message.putAll(fileParameters);
    message.put("lti_version", ltiVersion);
    message.put("lti_message_type", messageType);
    message.put("oauth_callback", "about:blank");

    net.oauth.OAuthMessage oauthMessage = new net.oauth.OAuthMessage(profileArgs.getHttpMethod(), profileArgs.getUrl(),
                                                                     message.entrySet());
    net.oauth.OAuthConsumer consumer = new net.oauth.OAuthConsumer("about:blank", profileArgs.getKey(),
                                                                   profileArgs.getSecret(), null);
    // The net.oauth library fills in the missing OAuth protocol parameters and adds
    // oauth_signature over every entry in the message.
    oauthMessage.addRequiredParameters(new net.oauth.OAuthAccessor(consumer));

    Map<String, String> signed = new HashMap<String, String>();
    for (Map.Entry<String, String> param : oauthMessage.getParameters())
    {
      signed.put(param.getKey(), param.getValue());
    }
    return signed;
  }

}
