/*
 * Builds Vista front-end URLs for the learning system's navigation points, so a user can be sent
 * to a Vista page and brought back afterwards. Each Location-based entry point funnels into
 * getUrl(Location, name, id, info), which URL-encodes the return URL and dispatches to a private
 * builder by location. Course pages resolve a Vista learning context id through a pooled
 * ContextSDK. User-admin pages use the institution lcid from the integration's auth properties.
 * The string-based getUrl overloads instead append a return-URL marker to an existing Vista link.
 * Per-call data comes from the inherited _integrationService and _integrationId.
 */
package blackboard.platform.integration.extension.vista;

import blackboard.data.course.CourseCourse;
import blackboard.data.course.CourseCourseManagerFactory;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.BbServiceManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.integration.CourseLmsIntegration;
import blackboard.platform.integration.UserLmsIntegration;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.extension.IntegrationProviderImpl;
import blackboard.platform.integration.launch.InternalLaunchHelper;
import blackboard.platform.integration.provider.NavigationProvider;
import blackboard.platform.integration.service.CourseIntegrationManagerFactory;
import blackboard.platform.integration.service.IntegrationService;
import blackboard.platform.integration.service.IntegrationSession;
import blackboard.platform.integration.service.IntegrationSettings;
import blackboard.platform.integration.service.LmsIntegrationManager;
import blackboard.platform.integration.service.LmsIntegrationManagerFactory;
import blackboard.platform.integration.service.impl.CourseLmsIntegrationDAO;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.UrlUtil;

import com.webct.platform.sdk.context.client.ContextSDK;
import com.webct.platform.sdk.integration.common.AuthProperties;
import com.webct.platform.sdk.integration.common.ContextPoolManager;
import com.webct.platform.sdk.integration.common.GlobalContextPoolManager;
import com.webct.platform.sdk.integration.common.GlobalIntegrationPoolManager;
import com.webct.platform.sdk.integration.poolmgt.AuthPropertiesCache;
import com.webct.platform.sdk.integration.poolmgt.PoolObject;

import java.rmi.RemoteException;

public class VistaNavigationProvider extends IntegrationProviderImpl implements NavigationProvider
{

  /**
   * This key is used in the Vista infrastructure to identify the Original URL parameter.
   * We use this to pair up with the launch framework to be able to 'return' to the starting
   * page.
   */
  private static final String AS_RETURN_URL = "bbASReturnURL";

  /**
   * This String is used in the absence of a 'starting url' from Vista. we use this to not return in the
   * Remote Session use case.
   */
  private static final String AS_NO_RETURN_URL_VALUE = "__noReturn__";

  
  /**
   * Used only for CourseHomePage, to map the caller's sourced id pair back to the local course Id.
   */
  private CourseLmsIntegrationDAO _courseLmsManager = new CourseLmsIntegrationDAO(CourseLmsIntegration.class);

  public VistaNavigationProvider()
  {
    super();
  }

  /*
   *  NavigationProvider Methods ********************************
   */

  public String getUrl(Location location)
  {
    // Passes no sourced ids and no return URL, so any location whose builder requires sourced ids,
    // such as CourseAdminEditPage or AdminEditUserPage, throws IllegalArgumentException.
    return getUrl(location, null, null);
  }

  public String getUrl(Location location, String locationInformation)
  {
    return getUrl(location, null, null, locationInformation);
  }

  public String getUrl(Location location, String imsSourceName, String imsSourceId)
  {
    return getUrl(location, imsSourceName, imsSourceId, null);
  }

  public String getUrl(Location location, String imsSourceName, String imsSourceId, String locationInformation)
  {
    LmsIntegrationManager lmsMgr = LmsIntegrationManagerFactory.getInstance();

    // Only a non-empty value is encoded. A null is kept and later appended by StringBuilder as the
    // text "null", giving "bbASReturnURL=null". For ForgotPassword this value is a user id, and it
    // is encoded too before being parsed.
    if (locationInformation != null && !"".equals(locationInformation))
    {
      locationInformation = UrlUtil.encodeUrl(locationInformation);
    }

    // Any Location not listed reaches default and throws IllegalArgumentException with no message.
    switch (location)
    {
      case PasswordChangePage:
      case ExpiredPasswordChangePage:
      case PasswordForcedChangePage:
        return getLoginUrl(location, locationInformation);
      case PersonalProfilePage:
        // Your main personal profile page
        return getPersonalProfileUrl(locationInformation);

      case AdminAddUserPage:
        return _getUserAddUrl(location, locationInformation);
      case AdminEditUserPage:
        return _getUserEditUrl(location, imsSourceName, imsSourceId, locationInformation);

      case CourseHomePage:
      {
        // The course record is found by the caller's pair. If the course has a parent, the pair is
        // replaced by the parent course's source name and id, so a child course opens its parent's
        // Vista home.
        CourseLmsIntegration cLmsInt = _courseLmsManager.loadBySourcedIdSourcedName(imsSourceId, imsSourceName);
        Id courseId = cLmsInt.getCourseId();

        try
        {
          CourseCourse parentCourse = CourseCourseManagerFactory.getInstance().loadParent(courseId);
          // When loadParent yields null, the caller's own ids are used unchanged.
          if (parentCourse != null)
          {
            imsSourceId = CourseIntegrationManagerFactory.getInstance().getCourseIntegration(parentCourse.getParentCourseId()).getSourcedidId();
            imsSourceName = CourseIntegrationManagerFactory.getInstance().getCourseIntegration(parentCourse.getParentCourseId()).getSourcedidSource();
          }
        }
        catch (KeyNotFoundException e)
        {
          // A failed parent lookup is only logged, and the URL is still built from the caller's
          // original ids.
          LogServiceFactory.getInstance().logError("", e);
        }
        catch (PersistenceException e)
        {
          LogServiceFactory.getInstance().logError("", e);
        }

        return _getCourseUrl(location, imsSourceName, imsSourceId, locationInformation);
      }
      case CourseAdminEditPage:
      case CourseAdminEnrollmentPage:
      case CourseAdminAddPage:
      case StudentViewCourseGrades:
        return _getCourseUrl(location, imsSourceName, imsSourceId, locationInformation);
      case AdminEntryPage:
        // An empty subtab is passed, so the link carries "subtab=" with no value.
        return getAdminEntryPage(locationInformation, "");
      case ForgotPassword:
        return getForgotPasswordUrl(locationInformation);
      case Portfolio:
        return getPortfolioUrl(locationInformation);
      default:
      {
        throw new IllegalArgumentException();
      }
    }
  }

  /**
   * Treats locationInformation as a user id, loads that user, and builds a Vista e-mail check link
   * from the user's address plus the institution lcid. No return URL parameter is added. Lookup
   * failures surface to callers as RuntimeException instead of being logged.
   */
  private String getForgotPasswordUrl(String locationInformation)
  {
    StringBuilder sb = new StringBuilder();
    sb.append(VistaHelper.getFrontEndUrl(_integrationId));

    User user = null;
    try
    {
      // Id.generateId parses the id string back into a User Id before the database load.
      Id userId = Id.generateId(User.DATA_TYPE, locationInformation);
      user = UserDbLoader.Default.getInstance().loadById(userId);
    }
    catch (KeyNotFoundException e)
    {
      throw new RuntimeException(e);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }

    // The address is URL-encoded because it is placed in a query value.
    sb.append("/webct/logonEmailCheck.dowebct?email=" + UrlUtil.encodeUrl(user.getEmailAddress()));

    IntegrationSettings iSettings = null;

    iSettings = _integrationService.getIntegrationSettings(_integrationId);

    // A bare ticket is used only to parse the auth properties string, so no session or remote user
    // is needed here.
    IntegrationTicketImpl iTicket = new IntegrationTicketImpl();
    iTicket.setAuthPropertiesString(iSettings.getAuthenticationProperties());
    // A missing or non-numeric property makes Long.parseLong throw NumberFormatException, which
    // propagates to the caller.
    long instLcid = Long.parseLong(iTicket.getAuthProperties().getProperty("instLcid"));
    sb.append("&insId=" + instLcid);

    return sb.toString();
  }

  private String getPortfolioUrl(String locationInformation)
  {
    StringBuilder sb = new StringBuilder();
    sb.append(VistaHelper.getFrontEndUrl(_integrationId));
    sb.append("/webct/startFrameSet.dowebct?forward=organizer_generalFromCourseChannelList");
    // Here locationInformation is the portfolio's learning context id, not a return URL. It was
    // already encoded by getUrl, and no bbASReturnURL is added.
    sb.append("&lcid=").append(locationInformation);

    return sb.toString();
  }

  private String getPersonalProfileUrl(String locationInformation)
  {
    // Your main personal profile page
    StringBuilder sb = new StringBuilder();

    sb.append(VistaHelper.getFrontEndUrl(_integrationId));
    sb.append("/webct/pmDisplayPersonalProfile.dowebct?actionType=editPersonalProfileOnInstitutionLevel");
    sb.append("&").append(AS_RETURN_URL).append("=").append(locationInformation);

    return sb.toString();
  }

  /**
   * Builds the Vista change-password link for the current context user's name, not for any user
   * passed by the caller. For ExpiredPasswordChangePage and PasswordForcedChangePage it adds a
   * flag plus glcId and insId. PasswordChangePage gets only the return URL. Session or settings
   * failures are logged and rethrown as IntegrationException.
   */
  private String getLoginUrl(Location location, String locationInformation)
  {
    StringBuilder sb = new StringBuilder();

    sb.append(VistaHelper.getFrontEndUrl(_integrationId));
    sb.append("/webct/pmChangePassword.dowebct?theWebCTID=");

    sb.append(ContextManagerFactory.getInstance().getContext().getUser().getUserName());

    IntegrationSettings iSettings = null;
    IntegrationSession iSession = null;

    try
    {
      iSession = _integrationService.getIntegrationSession();
      iSettings = _integrationService.getIntegrationSettings(_integrationId);
    } catch (Exception e)
    {
      BbServiceManager.getLogService().logError("_getUrl error", e);
      throw new IntegrationException(e);
    }

    // The integration GUID is what Vista receives as glcId.
    String integrationId = iSettings.getIntegrationGUID();

    IntegrationTicketImpl iTicket = getIntegrationTicket(iSettings, iSession);

    // Parsed for every password location, so a bad instLcid value throws even for
    // PasswordChangePage, which never appends it.
    long instLcid = Long.parseLong(iTicket.getAuthProperties().getProperty("instLcid"));

    // PasswordChangePage has no case here and falls through with no extra parameters.
    switch (location)
    {
      case ExpiredPasswordChangePage:
        sb.append("&passwordExpired=true");
        sb.append("&glcId=" + integrationId);
        sb.append("&insId=" + instLcid);
        break;
      case PasswordForcedChangePage:
        sb.append("&forceChangePasswordWhenFirstTimeLogin=true");
        sb.append("&glcId=" + integrationId);
        sb.append("&insId=" + instLcid);
        break;
    }

    sb.append("&").append(AS_RETURN_URL).append("=").append(locationInformation);
    return sb.toString();
  }

  /**
   * Both sourced id parts are required except for CourseAdminAddPage, so null throws. Any later
   * failure is logged and an empty string is returned instead.
   */
  private String _getCourseUrl(Location location, String imsSourceName, String imsSourceId, String locationInformation)
  {
    if (location != Location.CourseAdminAddPage && (imsSourceName == null || imsSourceId == null))
    {
      throw new IllegalArgumentException("You must provide an imsSourceName and imsSourceId for the Location: " + location.name());
    }

    String url = "";

    try
    {
      // Not looked up for CourseAdminAddPage, which uses the institution lcid instead.
      long lcid = location == Location.CourseAdminAddPage ? 0 : getVistaLcidFromSourcedId(imsSourceName, imsSourceId);
      StringBuilder sb = new StringBuilder();
      sb.append(VistaHelper.getFrontEndUrl(_integrationId));

      switch (location)
      {
        case CourseHomePage:
          // For lcid 42 this yields
          // "/webct/urw/lc42.tp0/startFrameSet.dowebct?forward=manageCourse.dowebct&lcid=42&courseList=true&bbASReturnURL="
          // followed by the encoded return URL.
          sb.append("/webct/urw/lc").append(lcid).append(".tp0/startFrameSet.dowebct?forward=manageCourse.dowebct");
          sb.append("&lcid=").append(lcid);
          sb.append("&courseList=true");
          sb.append("&").append(AS_RETURN_URL).append("=").append(locationInformation);
          url = sb.toString();
          break;

        case CourseAdminEditPage:
          sb.append("/webct/cmCreate.dowebct");
          sb.append("?currentLcid=").append(lcid);
          sb.append("&viewLcid=").append(lcid);
          sb.append("&fromLcPropertyTab=true");
          sb.append("&").append(AS_RETURN_URL).append("=").append(locationInformation);

          url = sb.toString();

          break;

        case CourseAdminEnrollmentPage:
          sb.append("/webct/cmEnrollments.dowebct?lcid=").append(lcid);
          sb.append("&").append(AS_RETURN_URL).append("=").append(locationInformation);
          url = sb.toString();

          break;

        case CourseAdminAddPage:
          // For this location the lcid comes from freshly parsed integration settings under the
          // key "instlcid", not from a learning context lookup. It is appended as the raw string.
          String authPro = _integrationService.getIntegrationSettings(_integrationId).getAuthenticationProperties();
          AuthProperties authProperties = new AuthProperties(authPro);
          String insId = authProperties.getProperty("instlcid");
          sb.append("/webct/cmCreateIntegration.dowebct");
          sb.append("?lcId=").append(insId);
          sb.append("&actionType=select");
          sb.append("&").append(AS_RETURN_URL).append("=").append(locationInformation);
          url = sb.toString();
          break;

        case StudentViewCourseGrades:
          // Same framed path as the course home page, but it forwards to the member grade book
          // view and suppresses the tool frame update.
          sb.append("/webct/urw/lc").append(lcid).append(".tp0/startFrameSet.dowebct");
          sb.append("?forward=membergradebookMyGradesView");
          sb.append("&noToolFrameUpdate=true");
          sb.append("&lcid=").append(lcid);
          sb.append("&").append(AS_RETURN_URL).append("=").append(locationInformation);
          url = sb.toString();

          break;

        default:
          sb.append("/webct/urw/lc").append(lcid).append(".tp0/startFrameSet.dowebct?forward=manageCourse.dowebct");
          sb.append("&lcid=").append(lcid);
          url = sb.toString();
      }

    }
    catch (Exception c)
    {
      LogServiceFactory.getInstance().logError("", c);
    }
    return url;
  }

  /**
   * Appends both sourced id parts unencoded to a person-info link under the institution lcid path.
   * The default branch throws inside the try, so an unsupported location is logged and produces an
   * empty string rather than an exception.
   */
  private String _getUserEditUrl(Location location, String imsSourceName, String imsSourceId, String locationInformation)
  {
    if (imsSourceName == null || imsSourceId == null)
    {
      throw new IllegalArgumentException("You must provide an imsSourceName and imsSourceId for the Location: " + location.name());
    }

    String url = "";

    try
    {
      // This call sits inside the try, unlike in _getUserAddUrl, so a session or settings failure
      // is logged and yields an empty string.
      String lcid = getInstitutionLcid();
      StringBuilder sb = new StringBuilder();
      sb.append(VistaHelper.getFrontEndUrl(_integrationId));

      switch (location)
      {
        case AdminEditUserPage:
          sb.append("/webct/urw/lc").append(lcid).append(".tp0/pmShowPersonInfo.dowebct");
          sb.append("?actionType=DisplayUserInfoPage");
          sb.append("&userImsSourceName=").append(imsSourceName);
          sb.append("&userImsSourceId=").append(imsSourceId);
          sb.append("&suppressEnrollmentTabForAS=true");
          sb.append("&fromEnrollment=");
          sb.append("&").append(AS_RETURN_URL).append("=").append(locationInformation);

          url = sb.toString();
          break;
        default:
          throw new IllegalArgumentException("This method does not support the location: " + location.name());
      }
    }
    catch (Exception c)
    {
      LogServiceFactory.getInstance().logError("", c);
    }
    return url;
  }

  private String _getUserAddUrl(Location location, String locationInformation)
  {
    // This call comes before the try, so a session or settings failure propagates as
    // IntegrationException instead of returning an empty string.
    String lcid = getInstitutionLcid();
    String url = "";
    try
    {
      StringBuilder sb = new StringBuilder();
      sb.append(VistaHelper.getFrontEndUrl(_integrationId));
      switch (location)
      {
        case AdminAddUserPage:
          sb.append("/webct/urw/lc").append(lcid).append(".tp0/pmAddUsers.dowebct");
          sb.append("?actionType=addUsers");

          sb.append("&").append(AS_RETURN_URL).append("=").append(locationInformation);
          url = sb.toString();
          break;
        default:
          // Thrown inside the try, so it is caught below and the method returns an empty string.
          throw new IllegalArgumentException("This method does not support the location: " + location.name());
      }
    }
    catch (Exception c)
    {
      LogServiceFactory.getInstance().logError("", c);
    }
    return url;
  }

  /**
   * Builds a full ticket, including session lookup, only to read the "instlcid" auth property,
   * which is returned as the raw string.
   */
  private String getInstitutionLcid()
  {
    IntegrationTicket iTicket = getIntegrationTicket();
    String lcid = iTicket.getAuthProperties().getProperty("instlcid");
    return lcid;
  }

  /**
   * As in getContextPoolManager, failures reading the session or settings are logged and rethrown
   * as IntegrationException.
   */
  private IntegrationTicket getIntegrationTicket()
  {
    IntegrationService intSvc = _integrationService;
    IntegrationSettings iSettings = null;
    IntegrationSession iSession = null;

    try
    {
      iSession = intSvc.getIntegrationSession();
      iSettings = intSvc.getIntegrationSettings(_integrationId);
    } catch (Exception e)
    {
      BbServiceManager.getLogService().logError("_getUrl error", e);
      throw new IntegrationException(e);
    }

    IntegrationTicketImpl iTicket = getIntegrationTicket(iSettings, iSession);

    return iTicket;
  }

  /**
   * Borrows a ContextSDK from the context pool and asks it for the Vista learning context id that
   * matches the IMS source pair. The borrowed object is handed back in finally, whether or not the
   * remote call succeeded.
   */
  private long getVistaLcidFromSourcedId(String imsSourceName, String imsSourceId)
  {
    ContextPoolManager cpm = getContextPoolManager();
    PoolObject poolObject = getContextPoolObject(cpm);
    ContextSDK csdk = (ContextSDK) poolObject.getObject();
    long lcid = 0;
    try
    {
      // On RemoteException this is rethrown as IntegrationException.
      lcid = csdk.getLearningContextIdBySourcedId(imsSourceName, imsSourceId);
    } catch (RemoteException re)
    {
      LogServiceFactory.getInstance().logError("Remote exception", re);
      throw new IntegrationException(re);
    } finally
    {
      releaseContextPoolObject(cpm, poolObject);
    }

    return lcid;
  }

  /**
   * Returns null when the manager reports itself unavailable, or when the SDK's
   * IntegrationException is thrown and logged. No exception leaves this method.
   */
  private PoolObject getContextPoolObject(ContextPoolManager cpm)
  {
    PoolObject poolObject = null;
    if (cpm.isAvailable())
    {
      try
      {
        poolObject = cpm.getPoolObject(true);
      } catch (com.webct.platform.sdk.integration.exceptions.IntegrationException e)
      {
        LogServiceFactory.getInstance().logError("Error getting Pool Object", e);
      }
    }
    return poolObject;
  }

  /**
   * Looks up the context pool by the integration GUID. If none exists yet, for example because
   * startUp failed, it creates one. It also creates the integration pool when that pool is also
   * absent, and caches the ticket's auth properties under the same GUID. Session or settings
   * failures are logged and rethrown as IntegrationException.
   */
  private ContextPoolManager getContextPoolManager()
  {
    IntegrationService intSvc = _integrationService;
    IntegrationSettings iSettings = null;
    IntegrationSession iSession = null;

    try
    {
      iSession = intSvc.getIntegrationSession();
      iSettings = intSvc.getIntegrationSettings(_integrationId);
    } catch (Exception e)
    {
      BbServiceManager.getLogService().logError("_getUrl error", e);
      throw new IntegrationException(e);
    }

    IntegrationTicketImpl iTicket = getIntegrationTicket(iSettings, iSession);

    String instGlcid = iSettings.getIntegrationGUID();
    ContextPoolManager cpm = GlobalContextPoolManager.getPoolManager(instGlcid);

    // Auth properties are cached only when this method creates the pool. Pools made by
    // VistaManagementProvider.startUp do not pass through here.
    if (null == cpm)
    {
      cpm = GlobalContextPoolManager.getInstance().createContextPoolManager(instGlcid, iTicket.getAuthProperties());
      if (null == GlobalIntegrationPoolManager.getPoolManager(instGlcid))
      {
        GlobalIntegrationPoolManager.getInstance().createIntegrationPoolManager(instGlcid, iTicket.getAuthProperties());
      }
      AuthPropertiesCache.getInstance().putAuthProperties(instGlcid, iTicket.getAuthProperties());
    }

    return cpm;
  }

  private void releaseContextPoolObject(ContextPoolManager cpm, PoolObject poolObject)
  {
    cpm.releasePoolObject(poolObject);
  }

  /**
   * Copies the auth, SSO and GUID settings into a new ticket and leaves the password null. The
   * user id is the session's remote user name for this integration, so the session must belong to
   * this integration.
   */
  private IntegrationTicketImpl getIntegrationTicket(IntegrationSettings iSettings, IntegrationSession iSession)
  {
    IntegrationTicketImpl iTicket = new IntegrationTicketImpl();
    iTicket.setAuthPropertiesString(iSettings.getAuthenticationProperties());
    iTicket.setInstLcImsId(iSettings.getIntegrationGUID());
    iTicket.setPassword(null);
    iTicket.setSSOPropertiesString(iSettings.getSSOProperties());
    iTicket.setUserId(iSession.getRemoteUserName(_integrationId));
    return iTicket;
  }

  /**
   * The return URL follows the subtab, already encoded by getUrl.
   */
  private String getAdminEntryPage(String locationInformation, String subtab)
  {
    StringBuilder sb = new StringBuilder();
    sb.append(VistaHelper.getFrontEndUrl(_integrationId));
    sb.append("/webct/adminFS.dowebct?tab=lc&subtab=").append(subtab);

    sb.append("&").append(AS_RETURN_URL).append("=").append(locationInformation);

    return sb.toString();
  }

  /**
   * Links that open a new window are returned untouched. Otherwise "bbASReturnURL=__noReturn__" is
   * appended, joined by "&" when the URL contains "dowebct?" and by "?" when it does not. For
   * example, "/webct/a.dowebct?x=1" becomes "/webct/a.dowebct?x=1&bbASReturnURL=__noReturn__".
   */
  public String getUrl(String preexistingUrl)
  {
    if (InternalLaunchHelper.getInstance().isOpeningNewWindow(preexistingUrl))
    {
      return preexistingUrl;
    }
    
    //
    // Determine the correct delimiter for the new parameter.
    //
    int i = preexistingUrl.indexOf("dowebct?");
    String sep = "&";
    if (i == -1)
    {
      sep = "?";
    }

    String updatedUrl = preexistingUrl + sep + AS_RETURN_URL + "=" + AS_NO_RETURN_URL_VALUE;

    return updatedUrl;
  }

  /**
   * Works like getUrl(String) but appends the caller's return URL, unencoded, when it is longer
   * than five characters. A null or shorter value falls back to the no-return marker, so "abc"
   * gives "bbASReturnURL=__noReturn__".
   */
  public String getUrl(String preexistingUrl, String returnUrl)
  {
    if (InternalLaunchHelper.getInstance().isOpeningNewWindow(preexistingUrl))
    {
      return preexistingUrl;
    }

    //
    // Determine the correct delimiter for the new parameter.
    //
    int i = preexistingUrl.indexOf("dowebct?");
    String sep = "&";
    if (i == -1)
    {
      sep = "?";
    }

    String updatedUrl = "";
    if ((returnUrl != null) && (returnUrl.length() > 5))
    {
      updatedUrl = preexistingUrl + sep + AS_RETURN_URL + "=" + returnUrl;
    }
    else
    {
      // No usable return URL: tell Vista not to return.
      updatedUrl = preexistingUrl + sep + AS_RETURN_URL + "=" + AS_NO_RETURN_URL_VALUE;
    }

    return updatedUrl;
  }

  /**
   * Passes the source name before the id, matching the order of getUrl's parameters. This path
   * goes through the parent-course substitution for CourseHomePage.
   */
  public String getCourseHome(CourseLmsIntegration course, String original)
  {
    return getUrl(Location.CourseHomePage, course.getSourcedidSource(), course.getSourcedidId(), original);
  }

  public String getAdminCourseEdit(CourseLmsIntegration course, String original)
  {
    return getUrl(Location.CourseAdminEditPage, course.getSourcedidSource(), course.getSourcedidId(), original);
  }

  /**
   * Uses the two-argument overload, so no sourced ids are given. _getCourseUrl accepts that only
   * for CourseAdminAddPage.
   */
  public String getAdminCourseAdd(String original)
  {
    return getUrl(Location.CourseAdminAddPage, original);
  }

  public String getAdminCourseEnrollment(CourseLmsIntegration course, String original)
  {
    return getUrl(Location.CourseAdminEnrollmentPage, course.getSourcedidSource(), course.getSourcedidId(), original);
  }

  public String getAdminUserAdd(String original)
  {
    return getUrl(Location.AdminAddUserPage, original);
  }

  public String getAdminUserEdit(UserLmsIntegration user, String original)
  {
    return getUrl(Location.AdminEditUserPage, user.getSourcedidSource(), user.getSourcedidId(), original);
  }

  /**
   * The user argument is not passed on. getLoginUrl builds the page for the user in the current
   * context, and the password-expired and forced-change variants below do the same.
   */
  public String getUserChangePassword(UserLmsIntegration user, String original)
  {
    return getUrl(Location.PasswordChangePage, original);
  }

  public String getUserChangeExpiredPassword(UserLmsIntegration user, String original)
  {
    return getUrl(Location.ExpiredPasswordChangePage, original);
  }

  public String getUserForcedChangePassword(UserLmsIntegration user, String original)
  {
    return getUrl(Location.PasswordForcedChangePage, original);
  }

  /**
   * The forgot password page takes the user's id in place of a return URL.
   */
  public String getUserForgotPassword(UserLmsIntegration user, String original)
  {
    return getUrl(Location.ForgotPassword, user.getUserId().toExternalString());
  }

  public String getUserEditPersonalInformation(UserLmsIntegration user, String original)
  {
    return getUrl(Location.PersonalProfilePage, original);
  }

  public String getUserViewCourseGrades(CourseLmsIntegration course, String original)
  {
    // Course grades use the same sourced-id lookup as the course home page, but without the
    // parent-course substitution.
    return getUrl(Location.StudentViewCourseGrades, course.getSourcedidSource(), course.getSourcedidId(), original);
  }

  /**
   * The second argument is the portfolio's learning context id.
   */
  public String getUserPortfolio(UserLmsIntegration user, String original)
  {
    return getUrl(Location.Portfolio, original);
  }

  /**
   * Delegates to getUrl(String), so a rewritten link always carries the no-return marker unless it
   * opens a new window.
   */
  public String rewriteUrl(String url)
  {
    return getUrl(url);
  }
}
