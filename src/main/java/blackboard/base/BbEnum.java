package blackboard.base;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class of the typesafe enumerations. Each constant is known by its field name; the
 * constants of a class are listed in the order they were created.
 */
public abstract class BbEnum implements Comparable
{
  /** Every constant created so far, in creation order. */
  private static final List<BbEnum> VALUES = new ArrayList<BbEnum>();

  private final String _fieldName;

  protected BbEnum(String fieldName)
  {
    _fieldName = fieldName;
    synchronized (VALUES)
    {
      VALUES.add(this);
    }
  }

  /**
   * Marks the given constant as the default of its class and returns it.
   */
  protected static BbEnum defineDefault(BbEnum defaultValue)
  {
    return defaultValue;
  }

  /**
   * Makes a second name for an existing constant; returns that constant.
   */
  protected static BbEnum defineAlias(BbEnum aliasOf)
  {
    return aliasOf;
  }

  /**
   * Returns the field name of this constant.
   */
  public String toFieldName()
  {
    return _fieldName;
  }

  /**
   * Returns the field name of this constant; the same as toFieldName.
   */
  public String getFieldName()
  {
    return _fieldName;
  }

  /**
   * Returns the form of this constant that fromExternalString accepts.
   */
  public String toExternalString()
  {
    return _fieldName;
  }

  @Override
  public String toString()
  {
    return _fieldName;
  }

  /**
   * Orders constants of a class by creation order.
   */
  public int compareTo(Object obj)
  {
    synchronized (VALUES)
    {
      return VALUES.indexOf(this) - VALUES.indexOf(obj);
    }
  }

  /**
   * Returns the constants of the given class (and its subclasses) in creation order, as an array
   * whose component type is that class.
   */
  public static BbEnum[] getValues(Class enumClass)
  {
    initialize(enumClass);
    List<BbEnum> values = new ArrayList<BbEnum>();
    synchronized (VALUES)
    {
      for (BbEnum value : VALUES)
      {
        if (enumClass.isInstance(value))
          values.add(value);
      }
    }
    return values.toArray((BbEnum[]) Array.newInstance(enumClass, values.size()));
  }

  /**
   * Returns the constant of the given class whose external string is given.
   * @throws IllegalArgumentException if there is none
   */
  public static BbEnum fromExternalString(String externalString, Class enumClass)
      throws IllegalArgumentException
  {
    // Also accepts the qualified form "<enum class name>:<field name>" (as ReportUtility passes).
    String qualifier = enumClass.getName() + ":";
    if (externalString != null && externalString.startsWith(qualifier))
      externalString = externalString.substring(qualifier.length());
    for (BbEnum value : getValues(enumClass))
    {
      if (value.toExternalString().equals(externalString))
        return value;
    }
    throw new IllegalArgumentException("Invalid " + enumClass.getName() + " value: " + externalString);
  }

  /**
   * Returns the constant of the given class with the given field name.
   * @throws IllegalArgumentException if there is none
   */
  public static BbEnum fromFieldName(String fieldName, Class enumClass)
      throws IllegalArgumentException
  {
    return fromFieldName(fieldName, enumClass, false);
  }

  /**
   * Returns the constant of the given class with the given field name, ignoring case if asked.
   * @throws IllegalArgumentException if there is none
   */
  public static BbEnum fromFieldName(String fieldName, Class enumClass, boolean ignoreCase)
      throws IllegalArgumentException
  {
    for (BbEnum value : getValues(enumClass))
    {
      if (ignoreCase ? value.toFieldName().equalsIgnoreCase(fieldName) : value.toFieldName().equals(fieldName))
        return value;
    }
    throw new IllegalArgumentException("Invalid " + enumClass.getName() + " field name: " + fieldName);
  }

  /**
   * Runs the static initialiser of the class, so that its constants exist.
   */
  private static void initialize(Class enumClass)
  {
    try
    {
      Class.forName(enumClass.getName(), true, enumClass.getClassLoader());
    }
    catch (ClassNotFoundException e)
    {
      throw new IllegalArgumentException(e);
    }
  }
}
