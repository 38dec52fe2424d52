package blackboard.platform.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Wraps the request so we can check for a proxy header if dealing with an ssl proxy
 */
public class SSLProxyRequestWrapper extends HttpServletRequestWrapper
{
	/**
	 * Header name that marks an ssl proxy
	 */
	private static final String PROXY_SSL_HEADER = "BB-Proxy-SSL";

	/**
	 * ssl proxy header was found
	 */
	private final boolean _isProxySSL;

	/**
	 * Constructor
	 *
	 * @param request {@link HttpServletRequest}
	 */
	public SSLProxyRequestWrapper(HttpServletRequest request)
	{
		super(request);
		_isProxySSL = Boolean.valueOf(getHeader(PROXY_SSL_HEADER));
	}

	/**
	 * @see javax.servlet.ServletRequestWrapper#isSecure()
	 */
	@Override
	public boolean isSecure()
	{
		return _isProxySSL || super.isSecure();
	}

}
