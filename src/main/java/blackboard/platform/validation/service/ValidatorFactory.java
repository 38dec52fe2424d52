/*
 * Builds validators backed by ValidatorImpl; the no-argument form supplies a NullViolationListener
 * so callers that need no violation callbacks can omit one.
 */
package blackboard.platform.validation.service;

import blackboard.platform.validation.ConstraintViolationListener;
import blackboard.platform.validation.NullViolationListener;
import blackboard.platform.validation.service.impl.ValidatorImpl;

public class ValidatorFactory
{
  public static final Validator getInstance()
  {
    return getInstance(new NullViolationListener());
  }

  public static final Validator getInstance(ConstraintViolationListener listener)
  {
    return new ValidatorImpl(listener);
  }


}
