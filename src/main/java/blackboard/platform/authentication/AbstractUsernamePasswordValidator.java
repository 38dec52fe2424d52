package blackboard.platform.authentication;

/**
 * Convenience base class for implementers of {@link UsernamePasswordValidator}.
 */
public abstract class AbstractUsernamePasswordValidator implements UsernamePasswordValidator
{
}
