package blackboard.platform.deployment.service;

import blackboard.persist.Id;
import blackboard.platform.deployment.DeployableInstrument;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.Response;

/**
 * Builds the links placed in reminder emails and announcements for a deployment.
 */
public interface DeploymentUrlManager {
	
	/**
	 * Short request parameter names for the deployment and response tokens; the pages that read
	 * them must use the same strings.
	 */
	public static final String DEPLOYMENT_TOKEN_PARAM = "dId";
	public static final String RESPONSE_TOKEN_PARAM = "rId";
	public static final String ANNOUNCEMENT_TYPE_PARAM = "announcementType";
	
	/**
	 * Prepares the final submission url
	 * @param response
	 * @param token
	 * @return
	 */
	public String prepareSubmissionUrl(Response response, String token);

	/**
	 * Returns an email url
	 * @param deployment
	 * @param response
	 * @return
	 */
	public String getEmailUrl(Deployment deployment, Response response);

	/**
	 * returns a url for displaying a course announcement
	 * @param deployment
	 * @param courseId
	 * @param multiUser
	 * @return
	 */
	public String getCourseAnnouncementUrl(Deployment deployment,
			Id courseId, boolean multiUser);
	
	/**
	 * returns a url for displaying a system announcement
	 * @param deployment
	 * @return
	 */
	public String getSystemAnnouncementUrl(Deployment deployment);

	/**
	 * returns the url of the page that manages the deployments of an instrument in a work context
	 * @param workContextId
	 * @param instrument
	 * @return
	 */
	public String getManageDeploymentsUrl(Id workContextId, DeployableInstrument instrument);
}
