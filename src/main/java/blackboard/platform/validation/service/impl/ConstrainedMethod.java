/*
 * Reads a constrained property by calling its no-argument getter on the target; any reflective
 * failure becomes a RuntimeException naming the method.
 */
package blackboard.platform.validation.service.impl;

import java.lang.reflect.Method;

public class ConstrainedMethod extends ConstrainedElement<Method>
{
  private static final Object[] NULL_ARGS = new Object[0];

  public ConstrainedMethod(String name, Method element)
  {
    super(name, element);
  }

  @Override
  public Object getValue(Object target)
  {
    try
    {
      return getElement().invoke(target,NULL_ARGS);
    }
    catch(Exception err)
    {
      throw new RuntimeException("Unable to get value for method " + getElement());
    }
  }
}
