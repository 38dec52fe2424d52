/*
 * Reads the target user's key from the current request rather than from a stored object: resolve
 * asks the platform context manager for the active context and returns its request's user_id
 * parameter.
 */
package blackboard.util.resolver;

import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;

import javax.servlet.http.HttpServletRequest;

/**
 * Resolves the user a page works on (the request's "user_id" parameter) under the "target_user"
 * key: pk_string gives that parameter.
 */
public class TargetUserResolver implements ResolverComponent
{
    private static final String USER_ID_PARAM = "user_id";

    public String[] getKeys()
    {
        return new String[] { "target_user" };
    }

    public String resolve(String key, String[] hints)
    {
        String rc = null;
        ContextManager ctxMgr = ContextManagerFactory.getInstance();
        // Any key but pk_string, or a call with no context set, returns null; getContext is only
        // reached once a context is set.
        if (key.equalsIgnoreCase("pk_string") && ctxMgr.isContextSet())
        {
            Context ctx = ctxMgr.getContext();
            HttpServletRequest request = ctx.getRequest();
            // A context without a request gives null, as does a request that lacks the parameter.
            if (request != null)
                rc = request.getParameter(USER_ID_PARAM);
        }
        return rc;
    }
}
