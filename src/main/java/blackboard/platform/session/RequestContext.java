package blackboard.platform.session;

/**
 * Session context object that stores redirect information for a user during their session. This
 * data is associated with a particular session and will be valid for as long as the session
 * remains alive.
 */
public interface RequestContext
{
	/** Parameter name to uniquely identify the request item during a user session. */
	public static final String REQUEST_PARAM_NAME = "request_id";

	/**
	 * Parameter name to indicate a return url to redirect to when the request has been processed.
	 */
	public static final String RETURN_URL_PARAM_NAME = "return_url";

	/**
	 * The value carried in the "request_id" parameter identifying this request item in the
	 * session.
	 */
	public String getRequestId();

	/**
	 * The address taken from the "return_url" parameter to redirect to once the request has been
	 * processed.
	 */
	public String getReturnUrl();

	/**
	 * Encode the current request context into a back-end request URL.
	 * 
	 * @param backendRequestUrl
	 *            The back-end request destination
	 * @return The back-end URL with encoded request context parameters
	 */
	public String encodeRequestContext(String backendRequestUrl);
}
