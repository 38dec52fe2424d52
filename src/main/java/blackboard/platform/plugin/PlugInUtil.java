package blackboard.platform.plugin;

import blackboard.data.content.Content;
import blackboard.data.content.CourseDocument;
import blackboard.data.course.CourseMembership;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.NavigationItemControl;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.content.ContentDbLoader;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.course.CourseEntitlement;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.security.AccessManagerService;
import blackboard.platform.security.AccessManagerServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.authentication.HttpAuthManager;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerService;
import blackboard.platform.session.BbSessionManagerServiceFactory;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Static utility class providing commonly used plug-in functions.
 *
 *
 */
public class PlugInUtil
{
    /** The constant SYSTEM ADMIN role group */
    public static final User.SystemRole[] CONTENT_SYS_ALLOWED_ROLES = {
            User.SystemRole.SYSTEM_ADMIN,
            User.SystemRole.SYSTEM_SUPPORT,
            User.SystemRole.ACCOUNT_ADMIN,
            User.SystemRole.COURSE_CREATOR};

    /** The Constant COURSE ADMIN role group */
    public static final CourseMembership.Role[] CONTENT_COURSE_ALLOWED_ROLES = {
            CourseMembership.Role.INSTRUCTOR,
            CourseMembership.Role.TEACHING_ASSISTANT,
            CourseMembership.Role.COURSE_BUILDER};

    /** The SYSTEM ADMIN role group specific for PlugIn Installer */
    public static final User.SystemRole[] INSTALL_SYS_ALLOWED_ROLES = {
            User.SystemRole.SYSTEM_ADMIN};

    /**
     * Not referenced by any method in this class.
     */
    static ContextManager _ctxMgr;

    /**
     * Gets the PlugIn configuration directory.
     * A default configuration is stored in the config.properties file.
     * Course specific configurations are stored in the courses/xxxx directory.
     *
     * @param vid Vendor id.
     * @param handle PlugIn handle.
     * @return A File object for the configuration directory.
     */
    public static File getConfigDirectory(String vid, String handle) throws PlugInException
    {
        // A new PlugInConfig is built on every call, and construction also creates the config
        // directory.
        PlugInConfig config = new PlugInConfig(vid, handle);
        File dir = config.getConfigDirectory();
        return dir;
    }

    /**
     * Authorize the user for System Admin level plug-ins.  Called from the JSP to determine that the
     * current user session has View entitlements to the System Administration Info page.
     *
     * @param request The request from the JSP.
     * @param response The HttpServletResponse from the JSP.
     * @return True/false depending on the results of the check
     * @throws PlugInException If an exception is thrown during processing
     */
    public static boolean authorizeForSystemAdmin(HttpServletRequest request, HttpServletResponse response) throws PlugInException
    {
        // Starts true and is cleared by a failed entitlement check; an unauthenticated session returns false at once.
        boolean isAuthenticated = true;

        try
        {
            BbSessionManagerService sessionService = BbSessionManagerServiceFactory.getInstance();
            BbSession bbSession = sessionService.getSession(request);

            AccessManagerService accessManager = AccessManagerServiceFactory.getInstance();
            // Sends a login redirect and returns, so the entitlement check below never sends a
            // second redirect on the same response.
            if (!bbSession.isAuthenticated())
            {
                accessManager.sendLoginRedirect(request, response);
                return false;
            }

            // Uses the entitlement of the current context user, not a user taken from the request.
            if (!SecurityUtil.userHasEntitlement("system.administration.top.VIEW"))
            {
                HttpAuthManager.sendAccessDeniedRedirect(request, response);
                isAuthenticated = false;
            }
        }
        catch (Exception e)
        {
            throw new PlugInException("Authentication failed.", e);
        }

        return isAuthenticated;
    }

    /**
     * Authorize the user for course level plug-ins.  Called from the JSP to determine that the current user
     * session has course view access.
     *
     * @param request The request from the JSP.
     * @param response The HttpServletResponse from the JSP.
     * @return True/false depending on the results of the check
     * @throws PlugInException If an exception is thrown during processing
     */
    public static boolean authorizeForCourse(HttpServletRequest request, HttpServletResponse response) throws PlugInException
    {
        // Same pattern as authorizeForSystemAdmin, but checks the course view entitlement.
        boolean isAuthenticated = true;

        try
        {
            BbSessionManagerService sessionService = BbSessionManagerServiceFactory.getInstance();
            BbSession bbSession = sessionService.getSession(request);

            AccessManagerService accessManager = AccessManagerServiceFactory.getInstance();
            if (!bbSession.isAuthenticated())
            {
                accessManager.sendLoginRedirect(request, response);
                return false;
            }

            if (!SecurityUtil.userHasEntitlement("course.VIEW"))
            {
                HttpAuthManager.sendAccessDeniedRedirect(request, response);
                isAuthenticated = false;
            }
        }
        catch (Exception e)
        {
            throw new PlugInException("Authentication failed.", e);
        }

        return isAuthenticated;
    }

    /**
     * Authorize the user for course control panel plug-ins.  Called from the JSP to determine that the
     * current user session has View entitlements to the course control panel.
     *
     * @param request The request from the JSP.
     * @param response The HttpServletResponse from the JSP.
     * @return True/false depending on the results of the check
     * @throws PlugInException If an exception is thrown during processing
     */
    public static boolean authorizeForCourseControlPanel(HttpServletRequest request, HttpServletResponse response) throws PlugInException
    {
        // Same pattern, checking the course control panel view entitlement.
        boolean isAuthenticated = true;

        try
        {
            BbSessionManagerService sessionService = BbSessionManagerServiceFactory.getInstance();
            BbSession bbSession = sessionService.getSession(request);

            AccessManagerService accessManager = AccessManagerServiceFactory.getInstance();
            if (!bbSession.isAuthenticated())
            {
                accessManager.sendLoginRedirect(request, response);
                return false;
            }

            if (!SecurityUtil.userHasEntitlement("course.control_panel.VIEW"))
            {
                HttpAuthManager.sendAccessDeniedRedirect(request, response);
                isAuthenticated = false;
            }
        }
        catch (Exception e)
        {
            throw new PlugInException("Authentication failed.", e);
        }

        return isAuthenticated;
    }

    /**
     * For authorizing content plugins, authorize for users that can modify course content, using the
     * MODIFY_COURSE_CONTENT entitlement check.
     * @param request  The request from the JSP
     * @param response  The HttpServletResponse from the JSP
     * @return True/false depending on the results of the check
     * @throws PlugInException If an exception is thrown during processing
     */
    public static boolean authorizeForCourseControlPanelContent(HttpServletRequest request, HttpServletResponse response) throws
            PlugInException
    {
        // Same pattern, using the course content modify entitlement in place of an entitlement
        // string.
        boolean isAuthenticated = true;

        try
        {
            BbSessionManagerService sessionService = BbSessionManagerServiceFactory.getInstance();
            BbSession bbSession = sessionService.getSession(request);

            AccessManagerService accessManager = AccessManagerServiceFactory.getInstance();
            if (!bbSession.isAuthenticated())
            {
                accessManager.sendLoginRedirect(request, response);
                return false;
            }

            if (!CourseEntitlement.MODIFY_COURSE_CONTENT.isEntitled())
            {
                HttpAuthManager.sendAccessDeniedRedirect(request, response);
                isAuthenticated = false;
            }
        }
        catch (Exception e)
        {
            throw new PlugInException("Authentication failed.", e);
        }

        return isAuthenticated;
    }

    /**
     * Returns the nav handle of the page to return to.  Always returns the "generic" control panel handle.
     *
     * @param courseDoc The course document object.
     * @return handle The string handle value to use in returnURL links.
     */
    @Deprecated
    public static String getNavItemHandle(CourseDocument courseDoc)
    {
        // The argument is ignored.
        return "control_panel";
    }

    /**
     * Gets the return URL for editing a content item, loading the content to find its course.
     * @param contentId Id of the content item used by a content/list-content JSP.
     * @return returnURL link back to listContentEditable.jsp
     * @see #getEditableContentReturnURL(String contentId, String courseId)
     * @deprecated replaced by {@link #getEditableContentReturnURL(Id, Id)}
     */
    @Deprecated
    public static String getEditableContentReturnURL(Id contentId)
    {
        String strCourseId = null;

        try
        {
            ContentDbLoader loaderContent = ContentDbLoader.Default.getInstance();
            Content contentItem = loaderContent.loadById(contentId);

            strCourseId = contentItem.getCourseId().toExternalString();
        }
        catch (Exception e)
        {
            // If the content load fails, the URL still gets a course_id, set to the external form
            // of the unset id.
            strCourseId = Id.UNSET_ID.toExternalString();
        }

        return getEditableContentReturnURL(contentId.toExternalString(), strCourseId);
    }

    // Takes separate content and course IDs and therefore does not need to perform a load.
    public static String getEditableContentReturnURL(Id contentId, Id courseId)
    {
        // Takes both ids directly, so no database load is needed.
        return getEditableContentReturnURL(contentId.toExternalString(), courseId.toExternalString());
    }

    /**
     * Gets the return URL for displaying a content item, loading the content to find its course.
     * @param contentId Id of the content item used by a content/list-content JSP.
     * @return returnURL link back to listContent.jsp
     * @see #getDisplayContentReturnURL(String contentId, String courseId)
     * @deprecated replaced by {@link #getDisplayContentReturnURL(Id, Id)}
     */
    @Deprecated
    public static String getDisplayContentReturnURL(Id contentId)
    {
        String strCourseId = null;

        try
        {
            ContentDbLoader loaderContent = ContentDbLoader.Default.getInstance();
            Content contentItem = loaderContent.loadById(contentId);

            strCourseId = contentItem.getCourseId().toExternalString();
        }
        catch (Exception e)
        {
            strCourseId = Id.UNSET_ID.toExternalString();
        }

        return getDisplayContentReturnURL(contentId.toExternalString(), strCourseId);
    }

    /**
     * Takes both ids directly, so no database load is needed.
     */
    public static String getDisplayContentReturnURL(Id contentId, Id courseId)
    {
        return getDisplayContentReturnURL(contentId.toExternalString(), courseId.toExternalString());
    }

    /**
     * Builds the return URL for editing an item in a folder, loading the content to find its course.
     * @param contentId String form Id of the content item used by a content/list-content JSP.
     * @return returnURL A link back to listContentEditable.jsp
     * @see #getEditableContentReturnURL(String contentId, String courseId)
     * @deprecated replaced by {@link #getEditableContentReturnURL(Id, Id)}
     */
    @Deprecated
    public static String getEditableContentReturnURL(String contentId)
    {
        String strCourseId = null;

        try
        {
            BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().
                    getDbPersistenceManager();
            ContentDbLoader loaderContent = ContentDbLoader.Default.getInstance();
            // The string id is converted to a content Id before loading; a bad string ends in the
            // unset course id below.
            Content contentItem = loaderContent.loadById(bbPm.generateId(Content.DATA_TYPE, contentId));

            strCourseId = contentItem.getCourseId().toExternalString();
        }
        catch (Exception e)
        {
            strCourseId = Id.UNSET_ID.toExternalString();
        }

        return getEditableContentReturnURL(contentId, strCourseId);
    }

    public static String getEditableContentReturnURL(String contentId, String courseId)
    {
        // The content id is appended as given, with no URL encoding.
        String returnUrl = "/webapps/blackboard/content/listContentEditable.jsp?content_id=" + contentId;
        if (null != courseId)
        {
            returnUrl += "&course_id=" + courseId;
        }
        // Any non-null navigation mode adds mode=quick, whatever that mode's value is.
        if (null != NavigationItemControl.getMode())
        {
            returnUrl += "&mode=quick";
        }
        return returnUrl;
    }

    /**
     * Builds the return URL for displaying an item in a folder, loading the content to find its course.
     *
     * @param contentId String form of id of the content item used by a content/list-content JSP.
     * @return returnURL The link back to listContent.jsp
     * @see #getDisplayContentReturnURL(String contentId, String courseId)
     * @deprecated replaced by {@link #getDisplayContentReturnURL(Id, Id)}
     */
    @Deprecated
    public static String getDisplayContentReturnURL(String contentId)
    {
        String strCourseId = null;

        try
        {
            BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().
                    getDbPersistenceManager();
            ContentDbLoader loaderContent = ContentDbLoader.Default.getInstance();
            Content contentItem = loaderContent.loadById(bbPm.generateId(Content.DATA_TYPE, contentId));

            strCourseId = contentItem.getCourseId().toExternalString();
        }
        catch (Exception e)
        {
            strCourseId = Id.UNSET_ID.toExternalString();
        }
        return getDisplayContentReturnURL(contentId, strCourseId);
    }

    public static String getDisplayContentReturnURL(String contentId, String courseId)
    {
        // Unlike the editable URL, this never adds a mode parameter.
        String returnUrl = "/webapps/blackboard/content/listContent.jsp?content_id=" + contentId;

        if (courseId != null)
        {
            returnUrl += "&course_id=" + courseId;
        }
        return returnUrl;
    }

    /**
     * Gets the URI stem for plug-in resources.  A URI stem should  be used for "local" resources,
     * that is, resources that aren't needed in other components.
     *
     * @param vid Vendor id.
     * @param handle  PlugIn handle.
     * @return String containing the URI stem used for the PlugIn, or empty on failure.
     */
    public static String getUriStem(String vid, String handle)
    {
        try
        {
            VirtualInstallation vi = null;
            // Uses the virtual installation from the current request context.
            vi = ContextManagerFactory.getInstance().getContext().getVirtualInstallation();
            // Any failure, including no context, gives "" rather than an exception.
            return getUriStem(vid, handle, vi);
        }
        catch (Exception e)
        {
            // Just return empty...
            return "";
        }
    }

    /**
     * Get PlugIn URI stem.
     * @param vid Vendor id.
     * @param handle Plugin handle.
     * @param vi VirtualIntsallation object.
     * @return String URI stem.
     */
    public static String getUriStem(String vid, String handle, VirtualInstallation vi)
    {
        // getPlugIn returns null on failure, which then fails inside the three-argument
        // getUriStem.
        return getUriStem(getPlugIn(vid, handle), vi);
    }

    /**
     * Gets the URI stem for plug-in resources.  A URI stem should  be used for "local" resources,
     * that is, resources that aren't needed in other components.
     *
     * @param vi The Virtual Installation
     * @return a String containing the URI stem used for the PlugIn in this Virtual Installation
     */
    public static String getUriStem(PlugIn pin, VirtualInstallation vi)
    {
        // The stem has the form /webapps/vendor-handle-bbuid/, for example /webapps/acme-tool-x1/
        // for vendor acme, handle tool and bb uid x1.
        StringBuffer uriStem = new StringBuffer();

        // Only NET_WEBAPP is served under /webapps-net; every other deploy type uses /webapps.
        if (pin.getDeployType() == PlugIn.DeployType.NET_WEBAPP)
        {
            uriStem.append("/webapps-net");
        }
        else
        {
            uriStem.append("/webapps");
        }

        uriStem.append("/").append(pin.getVendorId());
        uriStem.append("-").append(pin.getHandle());
        uriStem.append("-").append(vi.getBbUid());
        uriStem.append("/");

        return uriStem.toString();
    }

    /**
     * Gets the URI for a PlugIn relative path element in the current Virtual Installation.
     *
     * @param pin  The PlugIn
     * @param path The relative path
     * @return a String containing the URI, or empty on failure
     */
    public static String getUri(PlugIn pin, String path)
    {
        try
        {
            VirtualInstallation vi = null;
            vi = ContextManagerFactory.getInstance().getContext().getVirtualInstallation();

            String stem = getUriStem(pin, vi);
            // path is appended directly after the stem's trailing slash, so it should not start
            // with "/".
            return (stem + path);
        }
        catch (Exception e)
        {
            // Just return empty...
            return "";
        }
    }

    /**
     * Get fully qualified URI for a PlugIn relative path element.
     * @param vid Vendor id.
     * @param handle PlugIn handle.
     * @param path
     * @return String URI.
     */
    public static String getUri(String vid, String handle, String path)
    {
        String stem = getUriStem(vid, handle);
        // When the stem lookup fails, this returns the bare path.
        return (stem + path);
    }

    /**
     * The request is ignored; the course id comes from the current context.
     */
    @Deprecated
    public static Id getCourseId(HttpServletRequest request)
    {
        return getCourseId();
    }

    /**
     *  Gets course ID from the current context.
     *
     * @return course id
     */
    public static Id getCourseId()
    {
        Id courseId = ContextManagerFactory.getInstance().getContext().getCourseId();

        return courseId;
    }

    /**
     * Get a PlugIn by vendor id and plugin handle.
     * @param vid Vendor id.
     * @param handle Plugin handle.
     * @return PlugIn.
     */
    private static PlugIn getPlugIn(String vid, String handle)
    {
        // Lookup failures are swallowed and reported as null.
        try
        {
            PlugInManager pinMgr = PlugInManagerFactory.getInstance();
            PlugIn pin = pinMgr.getPlugIn(vid, handle);
            return pin;
        }
        catch (Exception e)
        {
            // Just return null...
            return null;
        }
    }

    /**
     * Compute a "tool type" for a NavigationItem based on the family.  The returned string
     * is intended to be localized and shown in the UI.
     * @param item NavigationItem
     * @return String type
     */
    public static String getToolType(NavigationItem item)
    {
        // Looks up the "plugin" resource bundle on every call.
        BbResourceBundle _bundle =  BundleManagerFactory.getInstance().getBundle("plugin");
        // Families are matched exactly and are case-sensitive.
        String family = item.getFamily();
        if ("admin_main".equals(family))
        {
            return _bundle.getString("tooltype.admin.panel");
        }
        else if ("communication".equals(family))
        {
            return _bundle.getString("tooltype.course.tool");
        }
        else if ("agroup".equals(family))
        {
            return _bundle.getString("tooltype.group.tool");
        }
        else if ("control_panel".equals(family))
        {
            return _bundle.getString("tooltype.generic.tool");
        }
        else if ("0".equals(family))
        {
            // The family "0" is labelled the same as control_panel.
            return _bundle.getString("tooltype.generic.tool");
        }
        else // Assume course tool
        {
            return _bundle.getString("tooltype.course.tool");
        }
    }
}
