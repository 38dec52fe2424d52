package blackboard.util;

import blackboard.platform.validation.constraints.Length;

import java.lang.reflect.Method;

/**
 * Reads the constraint annotations of data classes.
 */
public class AnnotationUtil
{
  /**
   * Returns the max of the @Length annotation on the public no-argument method of the class with
   * the given name, or Integer.MAX_VALUE if the method has no @Length.
   *
   * @throws IllegalArgumentException if the class has no such method
   */
  public static int getMaxLength(Class<?> cls, String methodName)
  {
    try
    {
      Method method = cls.getMethod(methodName);
      Length length = method.getAnnotation(Length.class);
      return length == null ? Integer.MAX_VALUE : length.max();
    }
    catch (NoSuchMethodException e)
    {
      throw new IllegalArgumentException(cls.getName() + "." + methodName, e);
    }
  }
}
