package blackboard.base;

import blackboard.platform.intl.LocalizationUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A filter that compares the values for given fields on objects in a list.
 *
 * @see ListFilter
 */
public class GenericFieldFilter extends ListFilter
{
  protected Class<?> _targetClass;
  protected Object _targetForComparison;
  protected String _fieldAccessorMethod;
  /**
   * Built once in the constructor, one Method per '.'-separated segment, in path order.
   */
  protected List<Method> _methodList;
  protected Comparison _comparison;

  protected static final Object[] NULL_ARGS = new Object[0];

  /**
   * Constructs a Filter for objects of Class <b>targetClass</b> with <b>field</b> as the name of the
   * field used for comparison with <b>targetForComparison</b>. <br>
   * <tt>field</tt> must reference one of the following:
   * <ul>
   * <li>A java.lang.Comparable field</li>
   * <li>A java.lang.String field</li>
   * <li>A java.util.Calendar field</li>
   * <li>A java.lang.Boolean field</li>
   * </ul>
   *
   * @param fieldAccessorMethod
   *          method name of the field used for comparison.
   * @param targetClass
   *          the class of the objects to filter.
   * @param targetForComparison
   *          the object that field references are compared to.
   * @param comparison
   *          the type of comparison to use.
   *
   * @throws IllegalArgumentException
   */
  public GenericFieldFilter(String fieldAccessorMethod, Class<?> targetClass, Object targetForComparison, Comparison comparison)
      throws IllegalArgumentException, SecurityException
  {
    _fieldAccessorMethod = fieldAccessorMethod;
    _targetClass = targetClass;
    _targetForComparison = targetForComparison;
    _comparison = comparison;
    _methodList = new LinkedList<Method>();

    String[] fieldAccessorMethodArray = _fieldAccessorMethod.split("\\.");

    Class<?> currentClass = targetClass;
    Method currentMethod;

    try
    {
      for (String strMethod : fieldAccessorMethodArray)
      {
        // Each segment is resolved against the declared return type of the previous accessor. A
        // segment that matches no public no-argument method ends in IllegalArgumentException.
        currentMethod = findAccessorMethod(strMethod, currentClass);
        _methodList.add(currentMethod);
        currentClass = currentMethod.getReturnType();
      }
    }
    catch (NoSuchMethodException e)
    {
      throw new IllegalArgumentException(fieldAccessorMethod);
    }
  }

  /**
   * @see blackboard.base.ListFilter#passesFilter(java.lang.Object)
   */
  @Override
  protected boolean passesFilter(Object listElement)
  {
    Object field;
    int compareVal;

    if (!_targetClass.isInstance(listElement))
    {
      throw new ClassCastException(listElement.getClass().getName());
    }

    try
    {
      // Walk the accessor chain to reach the compared field
      Object field1 = null;

      Iterator<Method> methodIterator = _methodList.iterator();
      while (methodIterator.hasNext())
      {
        Method targetMethod = methodIterator.next();
        field1 = targetMethod.invoke(listElement, NULL_ARGS);

        // The parameter is reused as the walk cursor. After the loop it holds the last
        // intermediate value, not the original element.
        listElement = field1;
      }

      field = field1;
      // No null handling here. A null field or a null comparison target fails every instanceof
      // test and ends in IllegalArgumentException.
      compareVal = compareFields(field, _targetForComparison);
    }
    catch (ClassCastException e)
    {
      // A ClassCastException from compareTo, for example Integer against Long, rejects the element
      // instead of aborting the whole filter run.
      return false;
    }
    catch (IllegalAccessException e)
    {
      // The cause is dropped. Callers only see an IllegalArgumentException with no message.
      throw new IllegalArgumentException();
    }
    catch (InvocationTargetException e)
    {
      throw new IllegalArgumentException();
    }

    // Comparison values are singleton constants, so identity comparison is used. A constant not
    // listed below reaches the final throw.
    if (_comparison == Comparison.EQUALS)
    {
      return (compareVal == 0);
    }
    if (_comparison == Comparison.NOT_EQUALS)
    {
      return (compareVal != 0);
    }
    if (_comparison == Comparison.LESS_THAN)
    {
      return (compareVal < 0);
    }
    if (_comparison == Comparison.GREATER_THAN)
    {
      return (compareVal > 0);
    }
    if (_comparison == Comparison.LESS_THAN_EQUALS)
    {
      return (compareVal <= 0);
    }
    if (_comparison == Comparison.GREATER_THAN_EQUALS)
    {
      return (compareVal >= 0);
    }

    throw new IllegalArgumentException(_comparison.toString());
  }

  /**
   * Compares two fields.
   *
   * @param field1
   *          field on the object to compare.
   * @param field2
   *          field to compare the object with.
   *
   * @return the value <code>0</code> if <code>field1 == field2</code>;<br>
   *         a value less than <code>0</code> if <code>field1 &lt; field2</code>;<br>
   *         and a value greater than <code>0</code> if <code>field1 &gt; field2</code>.
   * @throws IllegalArgumentException
   */
  protected int compareFields(Object field1, Object field2) throws IllegalArgumentException
  {
    if ((field1 instanceof String) && (field2 instanceof String))
    {
      // This passes false to compareStrings, while GenericPropertyComparator passes true. Keep
      // this in mind before swapping one class for the other.
      return LocalizationUtil.compareStrings((String) field1, (String) field2, false);
    }

    // Boolean and Calendar also implement Comparable, so they are compared by this branch.
    if ((field1 instanceof Comparable<?>) && (field2 instanceof Comparable<?>))
    {
      @SuppressWarnings("unchecked")
      Comparable<Object> comparableField1 = (Comparable<Object>) field1;
      return comparableField1.compareTo(field2);
    }
    if ((field1 instanceof Boolean) && (field2 instanceof Boolean))
    {
      boolean b1 = ((Boolean) field1).booleanValue();
      boolean b2 = ((Boolean) field2).booleanValue();
      if ((b1 == b2))
      {
        return 0;
      }
      if ((!b1) && (b2))
      {
        return -1;
      }
      return 1;
    }
    if ((field1 instanceof Calendar) && (field2 instanceof Calendar))
    {
      Date d1 = ((Calendar) field1).getTime();
      Date d2 = ((Calendar) field2).getTime();
      return d1.compareTo(d2);
    }

    throw new IllegalArgumentException(_fieldAccessorMethod);
  }

  private static Method findAccessorMethod(String fieldAccessorMethod, Class<?> targetClass) throws NoSuchMethodException, SecurityException
  {
    Class<?>[] parameterTypes = new Class[0];

    // This will throw an error if the method does not exist or is not public.
    return targetClass.getMethod(fieldAccessorMethod, parameterTypes);
  }
}
