/*
 * Holds a consumer key and secret together with a string-keyed property map, and decides whether
 * an LTI callback may proceed. Static helpers read well-known entries from any property map.
 * validateCallback passes at once when the resource-link flag is true. Otherwise it decodes the
 * stored permission strings through CallbackPermission and requires each required permission to be
 * implied by at least one decoded one.
 */
package blackboard.platform.blti;

import blackboard.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.AuthenticationException;

public class ResolvedKeySecret
{
    public static final String RESOLVED_BY_RESOURCE_LINK_FLAG = "isResolvedByResourceLink";
    public static final String CALLBACK_PERMISSIONS = "callbackPermissions";
    public static final String LAUNCH_HOST = "launchHost";
    public static final String LAUNCH_CONSUMER_KEY = "launchConsumerKey";  // Actual consumer key used to launch

    private final String _key;
    private final String _secret;
    /**
     * Not final, because setProperties replaces it; the map passed in is held as the same object
     * rather than copied.
     */
    private Map<String, Object> _props;

    /* Creates new instance using key and secret. */
    public ResolvedKeySecret(String key, String secret, Map<String, Object> properties)
    {
        // Emptiness is judged by StringUtil.isEmpty, so every constructed instance carries a
        // non-empty key and secret.
        if (StringUtil.isEmpty(key) || StringUtil.isEmpty(secret))
        {
            throw new IllegalArgumentException("Neither key nor secret can be empty.");
        }

        _key = key;
        _secret = secret;

        if (properties != null)
        {
            _props = properties;
        }
        else
        {
            // A null map becomes a fresh HashMap so that getProperty and setProperty work without
            // a null check.
            _props = new HashMap<String, Object>();
        }
    }

    /** Returns key. */
    public String getKey()
    {
        return _key;
    }

    /** Returns secret. */
    public String getSecret()
    {
        return _secret;
    }

    /** Returns map of properties. */
    public Map<String, Object> getProperties()
    {
        return _props;
    }

    public void setProperties(Map<String, Object> properties)
    {
        _props = properties;
    }

    public Object getProperty(String name)
    {
        return _props.get(name);
    }

    public void setProperty(String name, Object value)
    {
        _props.put(name, value);
    }

    public static String getLaunchHost(Map<String, Object> props)
    {
        // An absent entry gives null, while a non-String value under this entry fails the cast
        // with ClassCastException.
        return (String)(props.get(LAUNCH_HOST));
    }
    
    public static String getLaunchConsumerKey(Map<String, Object> props)
    {
        return (String)(props.get(LAUNCH_CONSUMER_KEY));
    }

    public static boolean isResolvedByResourceLinkId(Map<String, Object> props)
    {
        // An absent entry and Boolean.FALSE both yield false; only Boolean.TRUE makes the result
        // true.
        Boolean isResolvedByResourceLinkId = (Boolean)props.get(RESOLVED_BY_RESOURCE_LINK_FLAG);

        return (isResolvedByResourceLinkId != null && isResolvedByResourceLinkId);
    }

    @SuppressWarnings("unchecked")
    public static List<String> getResolvedCallbackPermissions(Map<String, Object> props)
    {
        // The list is expected to hold strings in the form decodePermission reads: a class name,
        // then "::", then the actions.
        return (List<String>)props.get(CALLBACK_PERMISSIONS);
    }

    /**
     * Validate whether or not the callback should be allowed to proceed. The
     * RESOLVED_BY_RESOURCE_LINK_FLAG presence means an automatic "pass"
     *
     * @throws AuthenticationException
     */
    public static void validateCallback( Map<String, Object> ticketProps,List<CallbackPermission> requiredPerms) throws AuthenticationException
    {
        boolean isResolvedByResourceLinkId = isResolvedByResourceLinkId(ticketProps);
        List<String> permStrings = getResolvedCallbackPermissions(ticketProps);
        // This short-circuits, so when the resource-link flag is set, the stored permissions are
        // never decoded or checked.
        boolean isValidCallback = isResolvedByResourceLinkId ||  hasRequiredPermissions(permStrings, requiredPerms);
        if (!isValidCallback)
        {
            throw new AuthenticationException("Caller has insufficient permissions");
        }
    }

    protected static boolean hasRequiredPermissions(List<String> permStrings, List<CallbackPermission> requiredPerms)
    {
        // With no required permissions any caller passes, even one with no stored permission
        // strings.
        if (requiredPerms == null || requiredPerms.isEmpty())
        {
            return true;
        }

        if (permStrings == null || permStrings.isEmpty())
        {
            return false;
        }

        // Strings that fail to decode are dropped, so a malformed entry simply grants nothing.
        List<CallbackPermission> callbackPerms = CallbackPermission.decodePermissions(permStrings);
        for (CallbackPermission requiredPerm : requiredPerms)
        {
            // Each required permission needs its own match. For example, a required get and a
            // required post are both met by one granted "get,post", or by two separate grants of
            // the same name.
            if (!hasPermission(requiredPerm, callbackPerms))
            {
                return false;
            }
        }
        return true;
    }

    protected static boolean hasPermission(CallbackPermission requiredPerm, List<CallbackPermission> callbackPerms)
    {
        for (CallbackPermission perm : callbackPerms)
        {
            // implies needs an equal permission name and all of the required action bits, so a
            // granted "get,post" covers a required "get", but not the reverse.
            if (perm.implies(requiredPerm))
            {
                return true;
            }
        }
        return false;
    }
}
