package blackboard.blti.provider;

import blackboard.blti.message.BLTIMessage;
import blackboard.blti.message.BltiRole;
import blackboard.blti.message.BltiUser;
import blackboard.blti.message.Context;
import blackboard.blti.message.LaunchPresentation;
import blackboard.blti.message.ResourceLink;
import blackboard.blti.message.ToolConsumerInfo;
import blackboard.util.StringUtil;

import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthMessage;
import net.oauth.OAuthValidator;
import net.oauth.SimpleOAuthValidator;
import net.oauth.server.OAuthServlet;

/**
 * Helper class to simplify parsing and validating BLTI messages
 * 
 *
 */

public class BLTIProvider {

	/**
	 * Parse the request; validation is carried out in a separate step.
	 * @param request
	 *       the request that was sent by the tool consumer
	 * @return
	 *       a BLTIMessage representing the parsed data.
	 */

	public static BLTIMessage getMessage(HttpServletRequest request) {
		OAuthMessage msg = OAuthServlet.getMessage(request, null);
		BLTIMessage result = new BLTIMessage(msg);

		result.setMessageType(request.getParameter("lti_message_type"));
		result.setLtiVersion(request.getParameter("lti_version"));

		ResourceLink resourceLink = result.getResourceLink();
		resourceLink.setId(request.getParameter("resource_link_id"));
		resourceLink.setTitle(request.getParameter("resource_link_title"));
		resourceLink.setDescription(request.getParameter("resource_link_description"));

		BltiUser user = result.getUser();
		user.setId(request.getParameter("user_id"));
		user.setImageUrl(request.getParameter("user_image"));
		String roles = request.getParameter("roles");
		if (StringUtil.notEmpty(roles)) {
			for (String role : roles.split(",")) {
				user.addRole(new BltiRole((role)));
			}
		}
		user.setLisSourcedId(request.getParameter("lis_person_sourcedid"));
		user.setGivenName(request.getParameter("lis_person_name_given"));
		user.setFamilyName(request.getParameter("lis_person_name_family"));
		user.setFullName(request.getParameter("lis_person_name_full"));
		user.setEmail(request.getParameter("lis_person_contact_email_primary"));

		Context context = result.getContext();
		context.setId(request.getParameter("context_id"));
		context.setType(request.getParameter("context_type"));
		context.setTitle(request.getParameter("context_title"));
		context.setLabel(request.getParameter("context_label"));
		context.setLisCourseOfferingSourcedId(request.getParameter("lis_course_offering_sourcedid"));
		context.setLisCourseSectionSourcedId(request.getParameter("lis_course_section_sourcedid"));

		LaunchPresentation launchPresentation = result.getLaunchPresentation();
		launchPresentation.setLocale(request.getParameter("launch_presentation_locale"));
		launchPresentation.setDocumentTarget(request.getParameter("launch_presentation_document_target"));
		launchPresentation.setWidth(request.getParameter("launch_presentation_width"));
		launchPresentation.setHeight(request.getParameter("launch_presentation_height"));
		launchPresentation.setReturnUrl(request.getParameter("launch_presentation_return_url"));

		ToolConsumerInfo toolConsumerInfo = result.getToolConsumerInfo();
		toolConsumerInfo.setGuid(request.getParameter("tool_consumer_instance_guid"));
		toolConsumerInfo.setName(request.getParameter("tool_consumer_instance_name"));
		toolConsumerInfo.setDescription(request.getParameter("tool_consumer_instance_description"));
		toolConsumerInfo.setUrl(request.getParameter("tool_consumer_instance_url"));
		toolConsumerInfo.setEmail(request.getParameter("tool_consumer_instance_contact_email"));

		Map<String, String> customParameters = result.getCustomParameters();
		Enumeration<String> paramNames = request.getParameterNames();
		while (paramNames.hasMoreElements()) {
			String name = paramNames.nextElement();
			if (name.startsWith("custom_")) {
				customParameters.put(name.substring("custom_".length()), request.getParameter(name));
			}
		}
		return result;
	}

	/**
	 * Validate a basic LTI launch request.  If a secret is given, this will first attempt to validate the OAuth
	 * signature using that shared secret.  Then, it will check that the required BLTI parameters are present
	 * and have the correct values.  However, this will not check whether the key in the message is correct or not.
	 * 
	 * @param msg
	 *    the BLTIMessage to be validated
	 * @param secret
	 *    the shared secret associated with the key
	 * @return
	 *    true if the message is valid, false if not. 
	 */

	public static boolean isValid(BLTIMessage msg, String secret) {
		try {
			String key = msg.getKey();
			if (StringUtil.notEmpty(secret)) {
				OAuthValidator validator = new SimpleOAuthValidator();				
				OAuthConsumer consumer = new OAuthConsumer("about:blank", key, secret , null);
				validator.validateMessage(msg.getOAuthMessage(), new OAuthAccessor(consumer));
			}
			if (! ("basic-lti-launch-request".equals(msg.getMessageType()))) {
				return false;
			}
			if (!("LTI-1p0".equals(msg.getLtiVersion()))) {
				return false;
			}
			if (StringUtil.isEmpty(msg.getResourceLink().getId())) {
				return false;
			}
			if (StringUtil.isEmpty(key)) {
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		} 
	}
}
