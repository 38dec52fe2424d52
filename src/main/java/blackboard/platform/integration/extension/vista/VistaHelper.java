/*
 * Builds integration tickets from an integration's settings and uses them to open remote SDK
 * sessions of three kinds: section instructor, institution admin and a named remote user. The
 * admin and user sessions are stored in VistaAuthenticationProviderSessionCache. The admin session
 * is keyed by the institution LCID followed by iadm, and the user session by the same
 * user-plus-integration key the authentication provider uses. getFrontEndUrl builds the base URL
 * of the remote front end from the settings helper.
 */
package blackboard.platform.integration.extension.vista;

import blackboard.persist.Id;
import blackboard.platform.integration.service.IntegrationService;
import blackboard.platform.integration.service.IntegrationSettings;
import blackboard.util.UrlUtil;

import com.webct.platform.sdk.context.gen.SessionVO;
import com.webct.platform.sdk.integration.service.AuthenticationService;

public class VistaHelper {

  /**
   * Opens a new instructor session for the given section source name and id on every call; the
   * result is not cached.
   */
  public static SessionVO getTrustedSessionVO(IntegrationSettings iSettings,
                                              String imsSourceName, String imsSourceId)
      throws Exception {
    IntegrationTicketImpl iTicket = new IntegrationTicketImpl();
    iTicket.setAuthPropertiesString(iSettings.getAuthenticationProperties());
    iTicket.setInstLcImsId(iSettings.getIntegrationGUID());
    iTicket.setSSOPropertiesString(iSettings.getSSOProperties());

    SessionVO sessionVO = null;
    AuthenticationService authSvc = new AuthenticationService();
    sessionVO = authSvc.loginSectionInstructor(iTicket,
                                                 imsSourceName, imsSourceId);
    return sessionVO;
  }

  public static SessionVO getTrustedAdminSessionVO(IntegrationSettings iSettings)
      throws Exception {
    IntegrationTicketImpl iTicket = new IntegrationTicketImpl();
    iTicket.setAuthPropertiesString(iSettings.getAuthenticationProperties());
    iTicket.setInstLcImsId(iSettings.getIntegrationGUID());
    iTicket.setSSOPropertiesString(iSettings.getSSOProperties());
    
    SessionVO sessionVO = null;
    // The admin session is cached under the instlcid authentication property followed by iadm, so
    // every integration with that LCID reuses one admin session until the cache is cleared.
    String lmsInstLcId = iTicket.getAuthProperties().getProperty("instlcid");
    sessionVO = VistaAuthenticationProviderSessionCache.get(lmsInstLcId + "iadm");
    if (sessionVO != null) {
      return sessionVO;
    }
    
    AuthenticationService authSvc = new AuthenticationService();
    sessionVO = authSvc.loginInstitutionAdmin(iTicket, lmsInstLcId);
    // put ignores a null session, so a login that returns nothing is not cached and the next call
    // tries again.
    VistaAuthenticationProviderSessionCache.put(lmsInstLcId + "iadm", sessionVO);
    return sessionVO;
  }
  
  public static SessionVO getSessionVOForLoggedInUser(String remoteUserId, Id integrationId, IntegrationService iService)
      throws Exception {

    IntegrationSettings iSettings = getIntegrationSettings(iService, integrationId);
    IntegrationTicketImpl iTicket = new IntegrationTicketImpl();

    iTicket.setAuthPropertiesString(iSettings.getAuthenticationProperties());
    iTicket.setInstLcImsId(iSettings.getIntegrationGUID());
    iTicket.setSSOPropertiesString(iSettings.getSSOProperties());
    
    iTicket.setUserId(remoteUserId);
    SessionVO sessionVO = null;
    AuthenticationService authSvc = new AuthenticationService();
    sessionVO = authSvc.login(iTicket);
    
    // The cache key uses the user of the current integration session, not remoteUserId, so the
    // session is filed under that user.
    Id userId = iService.getIntegrationSession().getUserId();
    VistaAuthenticationProviderSessionCache.put(userId.toExternalString() + integrationId.toExternalString(), sessionVO);
    
    return sessionVO;
    
  }

   
  public static IntegrationSettings getIntegrationSettings(IntegrationService integrationService,
                                                           Id integrationId) {
    IntegrationSettings iSettings = null;
    iSettings = integrationService.getIntegrationSettings(integrationId);
    return iSettings;
  }
  
  
  public static String getFrontEndUrl(Id integrationId) {
    String frontEndHost = VistaSettingsHelper.getFrontEndHost(integrationId);
    String frontEndHttpPort = VistaSettingsHelper.getFrontEndHttpPort(integrationId);
    String frontEndHttpsPort = VistaSettingsHelper.getFrontEndHttpsPort(integrationId);
    boolean alwaysUseSsl = VistaSettingsHelper.isAlwaysUseSsl(integrationId);
    
    StringBuffer url = new StringBuffer();
    
    // HTTPS is used when the system runs SSL or the integration always asks for it, and the
    // default ports 80 and 443 are left out. For example, HTTP on port 8080 gives the scheme, the
    // host, a colon and 8080, while HTTPS on port 443 gives only the scheme and the host, with no
    // trailing slash.
    if (!UrlUtil.isSystemSSL() && !alwaysUseSsl) {
      url.append("http://");
      url.append(frontEndHost);
      if (!frontEndHttpPort.equals("80")) {
        url.append(":");
        url.append(frontEndHttpPort);
      }
    }
    else {
      url.append("https://");
      url.append(frontEndHost);
      if (!frontEndHttpsPort.equals("443")) {
        url.append(":");
        url.append(frontEndHttpsPort);
      }
    }
    
    return url.toString();
  }
}
