package blackboard.data.navigation;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.platform.intl.LocalizationUtil;

/**
 * A PaletteItem represents an item that appears on a user's palette. A palette
 * item could represent a tool such as Calendar, Tasks, or Announcements, or something
 * such as a course palette item.
 */
public class PaletteItem extends BbObject
{
  /**
   * Used internally to access the resource bundles
   */
  public static final String      RESOURCE_BUNDLE = "palette_item";

  /**
   * Shared by every instance, so all palette items report the same persistence data type through
   * getDataType.
   */
  public static final DataType    DATA_TYPE       = new DataType(PaletteItem.class);

  public static final class Type extends BbEnum
  {
    private Type(String s)
    {
      super(s);
    }

    public static Type[] getValues()
    {
      return (Type[]) BbEnum.getValues(Type.class);
    }

    public static Type fromExternalString(String s)
        throws IllegalArgumentException
    {
      // Throws IllegalArgumentException for a string that names no declared Type; callers parsing
      // stored values must be ready for that.
      return (Type) BbEnum.fromExternalString(s, Type.class);
    }

    public static final Type APPLICATION = new Type("APPLICATION");
    public static final Type HREF        = new Type("HREF");
    /**
     * HREF is the default type, so a newly constructed item takes its URL from the palette item
     * itself rather than from a navigation item.
     */
    public static final Type DEFAULT     = (Type) defineDefault(HREF);
  }

  /**
   * Creates a palette item that is enabled, of the default type and with no
   * other attributes set.
   */
  public PaletteItem() {
    super();
    // A new item starts enabled; the string and position attributes are set explicitly to null so
    // each key exists with no value.
    _bbAttributes.setBoolean(PaletteItemDef.IS_ENABLED, true);
    _bbAttributes.setString(PaletteItemDef.LABEL, null);
    _bbAttributes.setString(PaletteItemDef.PALETTE_FAMILY, null);
    _bbAttributes.setString(PaletteItemDef.NAVIGATION_ITEM_HANDLE, null);
    _bbAttributes.setInteger(PaletteItemDef.POSITION, null);
    // Type starts at Type.DEFAULT, which is HREF, never null, so getType on a fresh item can be
    // compared directly against the constants.
    _bbAttributes.setBbEnum(PaletteItemDef.TYPE, Type.DEFAULT);
    _bbAttributes.setString(PaletteItemDef.URL, null);
  }

  /**
   * Gets the is_enabled flag for this PaletteItem.  Used to determine whether
   * the palette item should be available to the user for selection. Default is true.
   *
   * @return Returns the is_enabled flag for this PaletteItem.
   */
  public boolean getIsEnabled()
  {
    // The safe getter is used so an unset flag still yields a primitive boolean instead of failing
    // on unboxing.
    return _bbAttributes.getSafeBoolean(PaletteItemDef.IS_ENABLED);
  }

  /**
   * Sets the is_enabled flag for this PaletteItem.
   *
   * @param value the is_enabled flag for this PaletteItem.
   */
  public void setIsEnabled(boolean value)
  {
    _bbAttributes.setBoolean(PaletteItemDef.IS_ENABLED, value);
  }

  /**
   * Gets the stored label for this PaletteItem. It can either be plain text
   * or a resource key in the palette_item resource bundle.
   *
   * @return Returns the stored label for this PaletteItem.
   */
  public String getPersistentLabel()
  {
    return _bbAttributes.getSafeString(PaletteItemDef.LABEL);
  }
  
  /**
   * Gets the label for this PaletteItem. The stored label is looked up in the
   * palette_item resource bundle and the resulting string is returned as the
   * palette label.
   * 
   * @return Returns the label for this PaletteItem.
   */
  public String getLabel()
  {
    // The stored label is passed to the palette_item bundle lookup, so it may be either a resource
    // key or plain text already meant for display.
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentLabel());
  }

  /**
   * Sets the label for this PaletteItem. It can either be plain text
   * or a resource key in the palette_item resource bundle.
   *
   * @param value the label for this PaletteItem.
   */
  public void setLabel(String value)
  {
    _bbAttributes.setString(PaletteItemDef.LABEL, value);
  }

  /**
   * Gets the PaletteFamily to which this PaletteItem belongs.
   * For example, if this palette item represents a tool, the PaletteFamily may be 'tools'.
   *
   * @return Returns the PaletteFamily to which this PaletteItem belongs.
   */
  public String getPaletteFamily()
  {
    return _bbAttributes.getSafeString(PaletteItemDef.PALETTE_FAMILY);
  }

  /**
   * Sets the PaletteFamily to which this PaletteItem belongs.
   * For example, if this palette item represents a tool, the PaletteFamily may be 'tools'.
   *
   * @param value the PaletteFamily to which this PaletteItem belongs.
   */
  public void setPaletteFamily(String value)
  {
    _bbAttributes.setString(PaletteItemDef.PALETTE_FAMILY, value);
  }

  /**
   * Gets the NavigationItemHandle for the NavigationItem which owns this palette item.
   *
   * @return Returns the NavigationItemHandle for the NavigationItem which owns this palette item.
   */
  public String getNavigationItemHandle()
  {
    // The safe getter is used; PaletteItemControl.createInstance calls equals on this result and
    // treats an empty string as having no navigation item.
    return _bbAttributes.getSafeString(PaletteItemDef.NAVIGATION_ITEM_HANDLE);
  }

  /**
   * Sets the NavigationItemHandle for the NavigationItem which owns this palette item.
   *
   * @param value the NavigationItemHandle for the NavigationItem which owns this palette item.
   */
  public void setNavigationItemHandle(String value)
  {
    _bbAttributes.setString(PaletteItemDef.NAVIGATION_ITEM_HANDLE, value);
  }

  /**
   * Gets the position for this PaletteItem.  This integer value determines where the
   * palette item is placed when it is displayed within the list of available palette items.
   *
   * @return Returns the position for this PaletteItem.
   */
  public int getPosition()
  {
    // The position is stored as null by the constructor, so the safe getter is what lets an unset
    // position come back as a primitive int.
    return _bbAttributes.getSafeInteger(PaletteItemDef.POSITION);
  }

  /**
   * Sets the position for this PaletteItem.  This integer value determines where the
   * palette item is placed when it is displayed within the list of available palette items.
   *
   * @param value the position for this PaletteItem.
   */
  public void setPosition(int value)
  {
    _bbAttributes.setInteger(PaletteItemDef.POSITION, value);
  }

  /**
   * Gets the type for this palette item.  Determines if the item represents an application
   * or simply an HREF type item. Default is 'HREF'
   *
   * @return the type for this palette item.
   * @see Type
   */
  public Type getType() {
    // Unlike the other getters this is not a safe variant, so it returns whatever was last passed
    // to setType, including null.
    return (Type) _bbAttributes.getBbEnum(PaletteItemDef.TYPE);
  }

  /**
   * Sets the type for this palette item.  Determines if the item represents an application
   * or simply an HREF type item. Default is 'HREF'
   *
   * @param value the type for this palette item.
   * @see Type
   */
  public void setType(Type value) {
    _bbAttributes.setBbEnum(PaletteItemDef.TYPE, value);
  }

  /**
   * Gets the url for this PaletteItem. URL is used for PaletteItems that are of type HREF,
   * the url is ignored if the palette item is associated with application (APPLICATION type).
   *
   * @return Returns the url for this PaletteItem.
   */
  public String getUrl()
  {
    return _bbAttributes.getSafeString(PaletteItemDef.URL);
  }

  /**
   * Sets the url for this PaletteItem.  URL is used for PaletteItems that are of type HREF,
   * the url is ignored if the palette item is associated with application (APPLICATION type).
   *
   * @param value the url for this PaletteItem.
   */
  public void setUrl(String value)
  {
    _bbAttributes.setString(PaletteItemDef.URL, value);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

}
