package blackboard.platform.validation;

/**
 * Define an interface into the event notification system.
 * The intent here is to provide a mechanism to allow an action based on a constraint violation.
 */
public interface ConstraintViolationListener
{
  /**
   * Allow the listener to handle the constraint violation.
   * @param violation the constraint violation
   */
  public void onConstraintViolation(ConstraintViolation violation);

}
