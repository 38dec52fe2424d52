package blackboard.platform.blti;

import blackboard.platform.api.PublicAPI;
import blackboard.platform.api.Visibility;

import java.util.List;

/**
 * Implementation of this interface must expose the permissions required for
 * incoming callback requests to its API endpoints.
 *
 * getRequiredPermissions will only be called to control access to the (these API) endpoint if
 * the ResolvedKeySecret.isResolvedByResourceLinkId(...) returns false;
 *
 */
@PublicAPI(visibility=Visibility.Private)
public interface CallbackRequiredPermissions
{
    /**
     * Extension point id for registered implementations. A null or empty permission list lets
     * every callback through in ResolvedKeySecret.hasRequiredPermissions.
     */
    public static final String EXTENSION_POINT = "blackboard.platform.bltiCallbackRequiredPermissions";

    /**
     * Return the list of permission that an incoming request must have to be allowed.
     *
     * @return list of permissions
     */
    List<CallbackPermission> getRequiredPermissions();
}
