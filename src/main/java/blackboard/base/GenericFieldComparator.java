package blackboard.base;

import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Generic Field Comparator performs the ordering on a list of objects based on the value of a specific field of
 * the objects. It is implied that the list is homogeneous, and that each element is of a known type.
 *
 * @see Comparator
 */
public class GenericFieldComparator<T> extends BaseComparator<T>
{
  private static final long serialVersionUID = -1201825953574300630L;

  /**
   * Resolved once, when the object is constructed. Later comparisons only invoke the methods
   * already collected in _methodList.
   */
  private Class<?> _targetClass;
  private String _fieldAccessorMethod;
  private List<Method> _methodList;

  private static final Object[] NULL_ARGS = new Object[0];

  /** Used for locale-specific comparison operations. */
  private Locale _locale = LocaleManagerFactory.getInstance().getLocale().getLocaleObject();

  /**
   * Constructs a Comparator for objects of Class <b>targetClass</b> with <b>field</b> as the name of the
   * field used for comparison. The comparator is defaulted to <i>ascending</i>. <br>
   * <tt>field</tt> must reference one of the following:
   * <ul>
   * <li>A java.lang.Comparable field</li>
   * <li>A java.lang.String field</li>
   * <li>A java.util.Calendar field</li>
   * <li>A java.lang.Boolean field</li>
   * </ul>
   *
   * @param fieldAccessorMethod
   *          name of a public no-argument accessor method; nested accessors may be chained with '.'.
   * @param targetClass
   *          the class of the objects to order.
   *
   * @throws IllegalArgumentException
   */
  public GenericFieldComparator(String fieldAccessorMethod, Class<?> targetClass) throws IllegalArgumentException, SecurityException
  {
    this(true, fieldAccessorMethod, targetClass);
  }

  /**
   * Constructs a Comparator for objects of Class <b>targetClass</b> with <b>field</b> as the name of the field
   * used for comparison. <br>
   * <tt>field</tt> must reference one of the following:
   * <ul>
   * <li>A java.lang.Comparable field</li>
   * <li>A java.lang.String field</li>
   * <li>A java.util.Calendar field</li>
   * <li>A java.lang.Boolean field</li>
   * </ul>
   *
   * @param ascending
   *          if <i>true</i>, defines ascending comparison. Or <i>false</i> for descending comparison.
   * @param fieldAccessorMethod
   *          name of a public no-argument accessor method; nested accessors may be chained with '.'.
   * @param targetClass
   *          the class of the objects to order.
   *
   * @throws IllegalArgumentException
   */
  public GenericFieldComparator(boolean ascending, String fieldAccessorMethod, Class<?> targetClass) throws IllegalArgumentException,
      SecurityException
  {
    super(ascending);

    _fieldAccessorMethod = fieldAccessorMethod;
    _targetClass = targetClass;
    _methodList = new LinkedList<Method>();

    // A path such as "getUser.getName" becomes ["getUser", "getName"]. An empty segment, as in
    // "a..b", matches no method and ends in IllegalArgumentException.
    String[] fieldAccessorMethodArray = _fieldAccessorMethod.split("\\.");

    Class<?> currentClass = targetClass;
    Method currentMethod;

    try
    {
      for (String strMethod : fieldAccessorMethodArray)
      {
        currentMethod = findAccessorMethod(strMethod, currentClass);
        _methodList.add(currentMethod);
        // The next segment is looked up on the declared return type, not the runtime type. A
        // method that exists only on a subclass of that return type is not found.
        currentClass = currentMethod.getReturnType();
      }
    }
    catch (NoSuchMethodException e)
    {
      // The message holds the whole accessor path, not the segment that failed.
      throw new IllegalArgumentException(_fieldAccessorMethod);
    }
  }

  /**
   * @see blackboard.base.BaseComparator#doCompare(java.lang.Object, java.lang.Object)
   */
  @Override
  protected int doCompare(T o1, T o2) throws ClassCastException, IllegalArgumentException
  {
    // Checked before any reflection, so a wrong element type fails here with the expected class
    // name.
    if (!_targetClass.isInstance(o1) || !_targetClass.isInstance(o2))
    {
      throw new ClassCastException(_targetClass.getName());
    }

    try
    {
      // Walk the accessor chain to reach the compared fields

      Object targetObj1 = o1;
      Object targetObj2 = o2;
      Object field1 = null;
      Object field2 = null;

      // If an intermediate accessor returns null, the next invoke has no target and throws
      // NullPointerException, which is not caught here.
      for (Method targetMethod : _methodList)
      {
        field1 = targetMethod.invoke(targetObj1, NULL_ARGS);
        field2 = targetMethod.invoke(targetObj2, NULL_ARGS);
        targetObj1 = field1;
        targetObj2 = field2;
      }

      return compareFields(field1, field2);
    }
    catch (IllegalAccessException e)
    {
      throw new ClassCastException(e.getMessage());
    }
    catch (InvocationTargetException e)
    {
      // Only the message of the accessor's exception is kept. The cause is not chained.
      throw new IllegalArgumentException(e.getMessage());
    }
  }

  /**
   * Compares fields. Can be overridden by subclasses to provide specialized comparison operations.
   * Strings are compared case-insensitively using the current locale; other fields must implement
   * java.lang.Comparable.
   *
   * @param field1 the first field
   * @param field2 the second field
   *
   * @return the value <code>0</code> if <code>field1 == field2</code>;<br>
   *         a value less than <code>0</code> if <code>field1 &lt; field2</code>;<br>
   *         and a value greater than <code>0</code> if <code>field1 &gt; field2</code>.
   * @throws IllegalArgumentException
   */
  protected int compareFields(Object field1, Object field2) throws IllegalArgumentException
  {
    // Nulls sort before any non-null value, and two nulls are equal.
    if ((field1 == null) && (field2 == null))
    {
      return 0;
    }
    if ((field1 == null) && (field2 != null))
    {
      return -1;
    }
    if ((field1 != null) && (field2 == null))
    {
      return 1;
    }

    // We've got ourselves some non-null objects.
    if ((field1 instanceof String) && (field2 instanceof String))
    {
      // Strings are tested before Comparable, so they get a locale-aware, case-insensitive order
      // rather than String.compareTo. The locale is the one captured when this comparator was
      // constructed.
      return LocalizationUtil.compareStringsIgnoreCase((String) field1, (String) field2, _locale);
    }

    // Calendar and Boolean are Comparable too, so they are compared here. A mixed pair such as
    // Integer and Long throws ClassCastException from compareTo.
    if ((field1 instanceof Comparable<?>) && (field2 instanceof Comparable<?>))
    {
      @SuppressWarnings("unchecked")
      Comparable<Object> comparableField1 = (Comparable<Object>) field1;
      return comparableField1.compareTo(field2);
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
