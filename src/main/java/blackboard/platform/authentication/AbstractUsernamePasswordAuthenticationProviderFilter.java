package blackboard.platform.authentication;

/**
 * Base class of any filter that operates as intended for that extension point.
 */
public abstract class AbstractUsernamePasswordAuthenticationProviderFilter implements UsernamePasswordAuthenticationProviderFilter
{
}
