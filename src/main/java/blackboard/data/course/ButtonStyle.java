/*
 * Holds a course button style's type, shape, text color, name and description in the inherited
 * attribute map, under the same names ButtonStyleDef lists. Once setComplete is called, each
 * setter throws ImmutableException through assertIsNotComplete, so an instance is filled in first
 * and then frozen. The nested Type and Shape enums each carry a short path component and can be
 * looked up from it. The description is stored as a key and translated through the buttonstyles
 * bundle when read.
 */
package blackboard.data.course;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.data.Immutable;
import blackboard.data.ImmutableException;
import blackboard.persist.DataType;
import blackboard.platform.intl.LocalizationUtil;

public class ButtonStyle extends BbObject implements Immutable
{
  public static final DataType DATA_TYPE = new DataType(ButtonStyle.class);
  public static final String RESOURCE_BUNDLE = "buttonstyles";

  private boolean _bIsComplete = false;

  /**
   * Seeds every attribute so the getters have an entry before any setter runs: Type and Shape get
   * their DEFAULT values, and the three strings start as null.
   */
  public ButtonStyle()
  {
    _bbAttributes.setBbEnum("Type", Type.DEFAULT);
    _bbAttributes.setBbEnum("Shape", Shape.DEFAULT);
    _bbAttributes.setString("TextColor", null);
    _bbAttributes.setString("Name", null);
    _bbAttributes.setString("Description", null);
  }

  public Type getType()
  {
    return (Type)_bbAttributes.getBbEnum("Type");
  }

  public void setType(Type eStyleType)
  {
    assertIsNotComplete();
    _bbAttributes.setBbEnum("Type", eStyleType);
  }

  public Shape getShape()
  {
    return (Shape)_bbAttributes.getBbEnum("Shape");
  }

  public void setShape(Shape eShapeType)
  {
    assertIsNotComplete();
    _bbAttributes.setBbEnum("Shape", eShapeType);
  }

  public String getTextColor()
  {
    return _bbAttributes.getSafeString("TextColor");
  }

  public void setTextColor(String strTextColor)
  {
    assertIsNotComplete();
    _bbAttributes.setString("TextColor", strTextColor);
  }

  public String getName()
  {
    return _bbAttributes.getSafeString("Name");
  }

  public void setName(String strName)
  {
    assertIsNotComplete();
    _bbAttributes.setString("Name", strName);
  }

  public String getPersistentDescription()
  {
    return _bbAttributes.getSafeString("Description");
  }

  /**
   * Passes the stored description as a key to the buttonstyles bundle; callers that need the raw
   * stored value use getPersistentDescription instead.
   */
  public String getDescription()
  {
    return LocalizationUtil.getBundleString("buttonstyles", getPersistentDescription());
  }

  public void setDescription(String strDescription)
  {
    assertIsNotComplete();
    _bbAttributes.setString("Description", strDescription);
  }

  @Override
  public DataType getDataType() {
    return DATA_TYPE;
  }

  public final static class Type extends BbEnum
  {
    // Enum definition
    public static final Type PATTERN = new Type("PATTERN", "pattern");
    public static final Type SOLID = new Type("SOLID", "solid");
    public static final Type STRIPED = new Type("STRIPED", "striped");
    /**
     * Marks SOLID as the default through BbEnum.defineDefault; the ButtonStyle constructor starts
     * every style with this value.
     */
    public static final Type DEFAULT = (Type)defineDefault(SOLID);

    private String _pathComponent;

    private Type(String enumFieldName, String pathComponent)
    {
      super(enumFieldName);
      _pathComponent = pathComponent;
    }

    public String getPathComponent()
    {
      return _pathComponent;
    }

    public static Type[] getValues()
    {
      return (Type[])(Type[])BbEnum.getValues(Type.class);
    }

    public static Type fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (Type)BbEnum.fromExternalString(externalString, Type.class);
    }

    /**
     * Scans getValues in turn and compares path components case-sensitively. For example,
     * "striped" yields STRIPED, while "Striped", an unknown string or null all yield null. Unlike
     * fromExternalString, it declares no exception.
     */
    public static Type fromPathComponent(String pathComponent)
    {
      if (null == pathComponent)
      {
        return null;
      }

      for (Type value : getValues())
      {
        if (pathComponent.equals(value.getPathComponent()))
        {
          return value;
        }
      }

      return null;
    }
  }

  public final static class Shape extends BbEnum
  {
    // Enum definition
    public static final Shape RECTANGULAR = new Shape("RECTANGULAR", "sq");
    public static final Shape ROUNDED_CORNERS = new Shape("ROUNDED_CORNERS", "rc");
    public static final Shape ROUNDED_ENDS = new Shape("ROUNDED_ENDS", "re");
    public static final Shape DEFAULT = (Shape)defineDefault(RECTANGULAR);

    private String _pathComponent;

    private Shape(String enumFieldName, String pathComponent)
    {
      super(enumFieldName);
      _pathComponent = pathComponent;
    }

    public String getPathComponent()
    {
      return _pathComponent;
    }

    public static Shape[] getValues()
    {
      return (Shape[])(Shape[])BbEnum.getValues(Shape.class);
    }

    public static Shape fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (Shape)BbEnum.fromExternalString(externalString, Shape.class);
    }

    /**
     * Works like Type.fromPathComponent: "rc" gives ROUNDED_CORNERS, and null or a string with no
     * match gives null.
     */
    public static Shape fromPathComponent(String pathComponent)
    {
      if (null == pathComponent)
      {
        return null;
      }

      for (Shape value : getValues())
      {
        if (pathComponent.equals(value.getPathComponent()))
        {
          return value;
        }
      }

      return null;
    }
  }

  /**
   * A one-way switch: nothing in this class clears the flag, so after this call every setter
   * throws.
   */
  public void setComplete()
  {
    _bIsComplete = true;
  }

  /**
   * Each setter calls this before writing, so a frozen style keeps its values when the exception
   * is thrown.
   */
  private final void assertIsNotComplete() throws ImmutableException
  {
    if (_bIsComplete)
    {
      throw new ImmutableException();
    }
  }
}
