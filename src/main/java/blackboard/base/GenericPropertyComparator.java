package blackboard.base;

import blackboard.platform.intl.LocalizationUtil;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Generic Property Comparator performs the ordering on a list of objects based on the value of a specific
 * property of the objects. It is implied that the list is homogeneous, and that each element is of a known type.
 *
 * This class is the same as {@link GenericFieldComparator} but uses Apache Commons PropertyUtils for property
 * lookups.
 *
 * @see Comparator
 */
public class GenericPropertyComparator<T> extends BaseComparator<T>
{
  private static final long serialVersionUID = 2374630970594430649L;

  private Class<?> _targetClass;
  /**
   * A PropertyUtils expression. It is evaluated on every comparison, so an unknown property only
   * fails when the first pair is compared.
   */
  private String _fieldDef;

  /**
   * Constructs a Comparator for objects of Class <b>targetClass</b> with <b>fieldDef</b> as the name of the
   * property used for comparison. The comparator is defaulted to <i>ascending</i>. <br>
   * <tt>fieldDef</tt> must reference one of the following:
   * <ul>
   * <li>A java.lang.Comparable field</li>
   * <li>A java.lang.String field</li>
   * <li>A java.util.Calendar field</li>
   * <li>A java.lang.Boolean field</li>
   * </ul>
   *
   * @param fieldDef
   *          property name, as understood by PropertyUtils.
   * @param targetClass
   *          the class of the objects to order.
   *
   * @throws IllegalArgumentException
   */
  public GenericPropertyComparator(String fieldDef, Class<?> targetClass) throws IllegalArgumentException, SecurityException
  {
    this(true, fieldDef, targetClass);
  }

  /**
   * Constructs a Comparator for objects of Class <b>targetClass</b> with <b>fieldDef</b> as the name of the
   * property used for comparison. <br>
   * <tt>fieldDef</tt> must reference one of the following:
   * <ul>
   * <li>A java.lang.Comparable field</li>
   * <li>A java.lang.String field</li>
   * <li>A java.util.Calendar field</li>
   * <li>A java.lang.Boolean field</li>
   * </ul>
   *
   * @param ascending
   *          if <i>true</i>, defines ascending comparison. Or <i>false</i> for descending comparison.
   * @param fieldDef
   *          property name, as understood by PropertyUtils.
   * @param targetClass
   *          the class of the objects to order.
   *
   * @throws IllegalArgumentException
   */
  public GenericPropertyComparator(boolean ascending, String fieldDef, Class<?> targetClass) throws IllegalArgumentException, SecurityException
  {
    // Unlike GenericFieldComparator, nothing about fieldDef is checked when the object is
    // constructed.
    super(ascending);

    _fieldDef = fieldDef;
    _targetClass = targetClass;
  }

  @Override
  protected int doCompare(T o1, T o2) throws ClassCastException, IllegalArgumentException
  {
    if (!_targetClass.isInstance(o1) || !_targetClass.isInstance(o2))
    {
      throw new ClassCastException(_targetClass.getName());
    }

    try
    {
      Object field1 = PropertyUtils.getProperty(o1, _fieldDef);
      Object field2 = PropertyUtils.getProperty(o2, _fieldDef);

      return compareFields(field1, field2);
    }
    catch (Exception err)
    {
      // Everything thrown inside the try is wrapped in RuntimeException. That includes property
      // lookup failures, the IllegalArgumentException from compareFields, and a ClassCastException
      // from compareTo, so callers never see those types directly.
      throw new RuntimeException(err);
    }
  }

  /**
   * Compares fields. Can be overridden by subclasses to provide specialized comparison operations.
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
      // Strings are tested before Comparable, so they never reach String.compareTo.
      return LocalizationUtil.compareStrings((String) field1, (String) field2, true);
    }

    // Calendar and Boolean are Comparable, so they are compared here. Mixed types such as Integer
    // and Long throw ClassCastException, which doCompare then wraps.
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
      if (b1 == b2)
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

    throw new IllegalArgumentException(_fieldDef);
  }

}
