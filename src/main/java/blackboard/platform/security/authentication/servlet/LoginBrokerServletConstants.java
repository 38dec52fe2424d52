package blackboard.platform.security.authentication.servlet;

/**
 * String constants used by the login broker.
 */
public class LoginBrokerServletConstants
{

  /**
   * NEW_LOC_PARAM is the request parameter name for the target location, i.e.
   * where Bb should forward the current user to after authentication.
   * The purpose of a new_loc param is to retain the target of a request
   * that the user does not have sufficient context for.
   */
  public static final String NEW_LOC_PARAM = "new_loc";

  /**
   * ACTION_PARAM is the request param for the desired action i.e. login,
   *logout, etc.
   */
  public static final String ACTION_PARAM = "action";

  public static final String CHALLENGE_PARAM = "challenge";

  /* This message is used to notify the user for corner cases.
   */
  public static final String USER_MSG_PARAM = "msg";
  public static final String USER_ID_PARAM = "user_id";
  public static final String ENCODED_PASSWORD_PARAM = "encoded_pw";
  public static final String ENCODED_PASSWORD_UNICODE_PARAM = "encoded_pw_unicode";
  public static final String BATCH_UID_PARAM = "batch_uid";
  // This parameter is used as an escape clause for code that contains specific checks for multiple
  // nested URL encodings
  public static final String DISABLE_PROMISCOUS_DECODES = "disable_promiscuous_decodes";
  /**
   * ONE_TIME_TOKEN_PARAM is the name of the URL encoded parameter that holds
   * the encoded one time token - used for logins.
   */
  public static final String ONE_TIME_TOKEN_PARAM = "one_time_token";
  /**
   * LoginBroker call back actions
   */
  public static final String LOGIN_ACTION = "login";
  public static final String LOGIN_VIA_DEFAULT_PAGE_ACTION = "default_login";
  public static final String RELOGIN_ACTION = "relogin";
  public static final String LOGOUT_ACTION = "logout";
  public static final String CHECK_PASSWORD_ACTION = "checkpassword";
  public static final String GUEST_LOGIN_ACTION = "guest_login";
  public static final String RECONCILE_EXTERNAL_ACCOUNT_ACTION = "reconcile";
  //used to mark a direct entry into the Portal page
  public static final String PORTAL_DIRECT_ENTRY_ACTION = "portal_direct_entry";
  // This is the default action used when none is supplied.
  public static final String DEFAULT_ACTION = LOGIN_ACTION;
  /**
   * ERROR_MSG and INVALID_MSG are possible parameter values that may be returned
   * in the USER_MSG parameter.
   */
  public static final String ERROR_MSG = "error";
  public static final String INVALID_MSG =  "invalid";
  /**
   * Application specific JSP pages
   */
  public static final String JSP_ERROR_PAGE = "error.jsp";
  public static final String BB_LOGIN_PAGE = "login.jsp";
  public static final String BB_ULTRA_LOGIN_PAGE = "login-ultra.jsp";
  public static final String BB_RECONCILE_ACCT_PAGE = "reconcile-account.jsp";
}
