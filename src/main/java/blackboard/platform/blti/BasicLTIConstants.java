/*
 * Holds the names and fixed values of Basic LTI launch parameters, so that the launcher and its
 * helpers build requests from one shared vocabulary. BasicLTILauncher puts these keys into its
 * parameter maps and matches incoming keys against the prefix constants with startsWith. It also
 * sends the version and message-type values both as parameters and as arguments to signing.
 */
package blackboard.platform.blti;

public class BasicLTIConstants
{
  /**
   * Used three times: as the lti_version value, as the version passed to role mapping, and as the
   * version passed to signing. Changing it changes all three at once.
   */
  public static final String BASIC_LTI_VERSION = "LTI-1p0";

  /**
   * Sent as the value of lti_message_type and passed again to transformAndSign.
   */
  public static final String BASIC_LTI_MESSAGE_TYPE = "basic-lti-launch-request";

  public static final String PARAM_LTI_MESSAGE_TYPE = "lti_message_type";
  public static final String PARAM_LTI_VERSION = "lti_version";
  public static final String PARAM_RESOURCE_LINK_ID = "resource_link_id";

  public static final String PARAM_RESOURCE_LINK_TITLE = "resource_link_title";
  public static final String PARAM_RESOURCE_LINK_DESCRIPTION = "resource_link_description";

  public static final String PARAM_USER_ID = "user_id";
  public static final String PARAM_ROLES = "roles";

  public static final String PARAM_LIS_PERSON_NAME_GIVEN = "lis_person_name_given";
  public static final String PARAM_LIS_PERSON_NAME_FAMILY = "lis_person_name_family";
  public static final String PARAM_LIS_PERSON_NAME_FULL = "lis_person_name_full";
  public static final String PARAM_LIS_PERSON_CONTACT_EMAIL_PRIMARY = "lis_person_contact_email_primary";

  public static final String PARAM_LIS_PERSON_SOURCEDID = "lis_person_sourcedid";
  public static final String PARAM_LIS_COURSE_OFFERING_SOURCEDID = "lis_course_offering_sourcedid";
  public static final String PARAM_LIS_COURSE_SECTION_SOURCEDID = "lis_course_section_sourcedid";
  public static final String PARAM_LIS_RESULT_SOURCEDID = "lis_result_sourcedid";

  public static final String PARAM_CONTEXT_ID = "context_id";
  public static final String PARAM_CONTEXT_TITLE = "context_title";
  public static final String PARAM_CONTEXT_LABEL = "context_label";
  public static final String PARAM_CONTEXT_TYPE = "context_type";

  public static final String PARAM_LAUNCH_PRESENTATION_LOCALE = "launch_presentation_locale";
  public static final String PARAM_LAUNCH_PRESENTATION_DOCUMENT_TARGET = "launch_presentation_document_target";
  /**
   * These three are values for launch_presentation_document_target, not parameter names, even
   * though they carry the PARAM_ prefix.
   */
  public static final String PARAM_LAUNCH_PRESENTATION_TARGET_FRAME = "frame";
  public static final String PARAM_LAUNCH_PRESENTATION_TARGET_IFRAME = "iframe";
  public static final String PARAM_LAUNCH_PRESENTATION_TARGET_WINDOW = "window";

  public static final String PARAM_LAUNCH_PRESENTATION_WIDTH = "launch_presentation_width";
  public static final String PARAM_LAUNCH_PRESENTATION_HEIGHT = "launch_presentation_height";
  public static final String PARAM_LAUNCH_PRESENTATION_RETURN_URL = "launch_presentation_return_url";

  public static final String PARAM_TOOL_CONSUMER_INSTANCE_GUID = "tool_consumer_instance_guid";
  public static final String PARAM_TOOL_CONSUMER_INSTANCE_NAME = "tool_consumer_instance_name";
  public static final String PARAM_TOOL_CONSUMER_INSTANCE_DESCRIPTION = "tool_consumer_instance_description";
  public static final String PARAM_TOOL_CONSUMER_INSTANCE_CONTACT_EMAIL = "tool_consumer_instance_contact_email";

  // extension parameters
  public static final String PARAM_USER_IMAGE = "user_image";
  /**
   * The launcher fills this with "bb-" followed by the license build number.
   */
  public static final String PARAM_EXT_LMS = "ext_lms";
  /**
   * Set only when a request context yields at least one branding stylesheet; the value is a
   * comma-joined list of absolute URLs.
   */
  public static final String PARAM_EXT_LAUNCH_PRESENTATION_CSS_URL = "ext_launch_presentation_css_url";


  // parameter prefix strings
  public static final String PARAM_OAUTH = "oauth_";
  public static final String PARAM_CUSTOM = "custom_";
  /**
   * The trailing underscore means addLaunchPresentationInformation accepts keys such as
   * launch_presentation_width but not a bare launch_presentation key.
   */
  public static final String PARAM_LAUNCH_PRESENTATION = "launch_presentation_";

  /**
   * Keys for error and informational messages and log text that a tool reports back, kept apart
   * from the launch keys above.
   */
  public static final String RETURN_ERROR_MSG = "lti_errormsg";
  public static final String RETURN_ERROR_LOG = "lti_errorlog";
  public static final String RETURN_MSG = "lti_msg";
  public static final String RETURN_LOG = "lti_log";
}
