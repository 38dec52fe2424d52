package blackboard.util.resolver;

import blackboard.data.navigation.NavigationItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

/**
 * Carries navigation bridges from page to page: a link made from a bridge item gets a
 * "nav_bridge" parameter naming it, which the next request turns back into the context's bridge
 * list. Under the "nav" key, "bridge" resolves to the nav_bridge parameters of the request.
 */
public class NavigationResolver implements ResolverComponent
{
    private static final String NAV_BRIDGE_PARAM = "nav_bridge";

    private HttpServletRequest _request = null;

    public NavigationResolver(HttpServletRequest request)
    {
        _request = request;
    }

    public String[] getKeys()
    {
        return new String[] { "nav" };
    }

    public String resolve(String key, String[] hints)
    {
        String rc = null;
        if (key.equalsIgnoreCase("bridge"))
        {
            StringBuilder sb = new StringBuilder();
            String[] bridges = _request.getParameterValues(NAV_BRIDGE_PARAM);
            if (bridges != null)
            {
                for (String bridge : bridges)
                {
                    if (sb.length() > 0)
                        sb.append('&');
                    appendParameter(sb, bridge);
                }
            }
            rc = sb.toString();
        }
        return rc;
    }

    /**
     * Appends "nav_bridge=&lt;internal handle of the bridge&gt;".
     */
    public static void appendNavBridgeParameters(StringBuilder sb, NavigationItem bridge)
    {
        appendParameter(sb, bridge.getInternalHandle());
    }

    private static void appendParameter(StringBuilder sb, String handle)
    {
        try
        {
            sb.append(NAV_BRIDGE_PARAM).append('=').append(URLEncoder.encode(handle, "UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
