package blackboard.platform.authentication;

/**
 * Base class for any implementation of the extension point.
 */
public abstract class AbstractUsernamePasswordPreValidationCheck implements UsernamePasswordPreValidationCheck
{
}
