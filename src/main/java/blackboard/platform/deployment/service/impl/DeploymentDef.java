/*
 * Collects the property names of a deployment, used in query conditions and mappings instead of
 * string literals. Each value is a property name, not a database column. DeploymentDbLoaderImpl
 * passes NAME, INSTRUMENT_TYPE, CONTEXT_ID and PARENT_DEPLOYMENT_ID to addWhere, while other calls
 * spell the same strings out directly, so changing a value here without changing those literals
 * makes the two disagree.
 */
package blackboard.platform.deployment.service.impl;

/**
 * Attribute names of a deployment
 */
public interface DeploymentDef { 
	
	public static final String ALREADY_SUBMITTED_FEEDBACK = "alreadySubmittedFeedback";
	
	public static final String CONTEXT_ID = "contextId";

	public static final String COURSE_ANNOUNCEMENT = "courseAnnouncement";
	
	/**
	 * Same string as the literal used by DeploymentDbLoaderImpl and DeploymentDbPersisterImpl for
	 * collection key conditions; the two must stay equal.
	 */
	public static final String DEPLOYMENT_COLLECTION_KEY = "deploymentCollectionKey";
	
	public static final String EMAIL_FROM = "emailFrom";

	public static final String EMAIL_MESSAGE = "emailMessage";
	
	public static final String EMAIL_SUBJECT = "emailSubject";

	public static final String END_DATE = "endDate";
	
	public static final String ID = "id";
	
	public static final String INSTRUMENT_TYPE = "instrumentType";
	
	public static final String IS_ANONYMOUS = "isAnonymous";
	
	public static final String IS_COURSE_ANNOUNCEMENT = "isCourseAnnouncement";

	public static final String IS_EMAIL_DEPLOY = "isEmailDeployment";
	
	public static final String IS_SYSTEM_ANNOUNCEMENT = "isSystemAnnouncement";
	
	/**
	 * NAME and DESCRIPTION hold the same strings as the attribute keys of
	 * DeploymentDefSearch.SearchKey.Name and Description.
	 */
	public static final String NAME = "name";
	
	public static final String DESCRIPTION = "description";
	
	public static final String NOT_AVAILABLE_FEEDBACK = "notAvailableFeedback";
	
	public static final String SUBMITTED_FEEDBACK = "submittedFeedback";
	
	public static final String START_DATE = "startDate";
	
	public static final String STATUS = "status";
	
	public static final String SYSTEM_ANNOUNCEMENT = "systemAnnouncement";
	
	public static final String RESPONSE_COUNT = "responseCount";
	
	public static final String RECIPIENT_COUNT = "recipientCount";
	
	public static final String GENERATE_CONTEXT_LIST = "generateContextList";
	
	public static final String PARENT_DEPLOYMENT_ID = "parentDeploymentId";
	
}
