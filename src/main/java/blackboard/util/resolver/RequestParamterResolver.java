package blackboard.util.resolver;

import javax.servlet.http.HttpServletRequest;

/**
 * Resolves request parameters under the "request_param" key: the method is the parameter name.
 */
public class RequestParamterResolver implements ResolverComponent
{
    private HttpServletRequest _request = null;

    public RequestParamterResolver(HttpServletRequest request)
    {
        _request = request;
    }

    public String[] getKeys()
    {
        return new String[] { "request_param" };
    }

    public String resolve(String key, String[] hints)
    {
        return _request.getParameter(key);
    }
}
