package blackboard.platform.authentication;

/**
 * Base-class of any post-validation checker that operates as intended for that extension point.
 */
public abstract class AbstractUsernamePasswordPostValidationCheck implements UsernamePasswordPostValidationCheck
{
}
