/*
 * Builds the links a deployment hands out for answering it by announcement, email or submission,
 * plus the link to the deployment management page. Each response link starts from one action path,
 * appends its query parameters after '?' or '&' depending on whether the base already has a query
 * string, and is made absolute through UrlUtil only for email and external course announcements.
 */
package blackboard.platform.deployment.service.internal;

import blackboard.persist.Id;
import blackboard.platform.deployment.DeployableInstrument;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.Response;
import blackboard.platform.deployment.service.DeploymentUrlManager;
import blackboard.util.UrlUtil;

public class DefaultDeploymentUrlManager implements DeploymentUrlManager
{
  /**
   * Already holds a query string, so the builders join with '&', giving for example
   * ...deploymentResponse?dispatch=handleResponse&dId=<id>.
   */
  public static final String DEFAULT_URL = "/webapps/blackboard/execute/deploymentResponse?dispatch=handleResponse";
  public static final String MANAGE_DEPLOYMENTS_URL = "/webapps/caliper/execute/deployment/manageDeployments?dispatch=list";
  private String _responseAction = null;

  /**
   * The action must not be null, since each builder calls indexOf on it.
   */
  public DefaultDeploymentUrlManager(String responseAction)
  {
    _responseAction = responseAction;
  }

  public DefaultDeploymentUrlManager()
  {
    this(DEFAULT_URL);
  }

  public String getCourseAnnouncementUrl(Deployment deployment, Id courseId, boolean isExternalAnnouncement)
  {
    String url = _responseAction;
    url += (_responseAction.indexOf("?") == -1) ? "?" : "&";
    url += "dId=" + deployment.getId().toExternalString() + "&" + "course_id" + "=" + courseId.toExternalString()
        + "&" + "announcementType" + "=" + Deployment.DeploymentMethod.CourseAnnouncement.name();
    // Only external announcements are made absolute; internal ones stay relative paths.
    if (isExternalAnnouncement)
    {
      String fullUrl = UrlUtil.calculateFullUrl(url);
      return fullUrl;
    }

    return url;
  }

  public String getEmailUrl(Deployment deployment, Response response)
  {
    String relativeUrl = _responseAction;
    relativeUrl += (_responseAction.indexOf("?") == -1) ? "?" : "&";
    // Email links carry the response's deployment id and token, and are always absolute.
    relativeUrl += "dId=" + response.getDeploymentId().toExternalString() + "&" + "rId" + "="
        + response.getToken();
    String url = UrlUtil.calculateFullUrl(relativeUrl);
    return url;
  }

  public String prepareSubmissionUrl(Response response, String basePath)
  {
    // A missing leading slash is added, so 'survey/take' becomes '/survey/take?rId=<token>' and
    // '/a?x=1' becomes '/a?x=1&rId=<token>'.
    if (!basePath.startsWith("/"))
    {
      basePath = "/" + basePath;
    }
    basePath += (basePath.indexOf("?") == -1) ? "?" : "&";
    basePath += ("rId" + "=" + response.getToken());
    return basePath;
  }

  public String getSystemAnnouncementUrl(Deployment deployment)
  {
    String url = _responseAction;
    url += (_responseAction.indexOf("?") == -1) ? "?" : "&";
    url += "dId=" + deployment.getId().toExternalString() + "&" + "announcementType" + "="
        + Deployment.DeploymentMethod.SystemAnnouncement.name();
    return url;
  }

  public String getManageDeploymentsUrl(Id workContextId, DeployableInstrument instrument)
  {
    // The fixed base already has '?dispatch=list', so parameters are joined with '&' without the
    // check the other builders make.
    return MANAGE_DEPLOYMENTS_URL + "&" + "workContextId" + "=" + workContextId.toExternalString() + "&"
        + "instrumentKey" + "=" + instrument.getInstrumentKey();
  }
}
