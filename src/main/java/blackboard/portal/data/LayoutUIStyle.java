package blackboard.portal.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.platform.intl.LocalizationUtil;

/**
 * This class stores the default styles for a specific UI style
 * that can be specified in a Tab.
 *
 */
public class LayoutUIStyle extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(LayoutUIStyle.class);
  public static final String RESOURCE_BUNDLE = "layout_ui_style";

  /**
   * Constructor.
   *
   */
  public LayoutUIStyle()
  {
    super();
    // Defaults for a new style; the servlet uses a bare instance when a layout names no UI style.
    // Colors are six-digit hex strings with no '#', e.g. FFFFFF.
    _bbAttributes.setString("BackgroundColor", "FFFFFF");
    _bbAttributes.setString("BorderColor", "336699");
    // Label and UiStyle have no default. Both are set from the label and layout_ui_style columns
    // when loaded.
    _bbAttributes.setString("Label", null);
    _bbAttributes.setString("UiStyle", null);
    _bbAttributes.setString("TitleBackgroundColor", "336699");
    _bbAttributes.setString("TitleColor", "FFFFFF");
    // Border size is the only integer attribute, mapped to border_size.
    _bbAttributes.setInteger("BorderSize", 1);
  }

  /**
   * Get the background color for the header of a module.
   *
   * @return The background color.
   */
  public String getBackgroundColor()
  {
    return _bbAttributes.getSafeString("BackgroundColor");
  }

  /**
   * Set the background color for the header of a module.
   *
   * @param color The background color.
   */
  public void setBackgroundColor(String color)
  {
    _bbAttributes.setString("BackgroundColor", color);
  }

  /**
   * Get the border color for the header of a module.
   *
   * @return The border color.
   */
  public String getBorderColor()
  {
    return _bbAttributes.getSafeString("BorderColor");
  }

  /**
   * Set the border color for the header of a module.
   *
   * @param color The border color.
   */
  public void setBorderColor(String color)
  {
    _bbAttributes.setString("BorderColor", color);
  }

  /**
   * Returns the label of the Layout UI Style without resolving it against the
   * resource bundle.
   *
   * @return String
   */
  public String getPersistentLabel()
  {
    // The stored value is a key into the layout_ui_style bundle, not display text. Use this when
    // saving or comparing.
    return _bbAttributes.getSafeString("Label");
  }

  /**
   * Get the localized label for the UI style that will be displayed to users.
   *
   * @return The localized label.
   */
  public String getLabel()
  {
    // Resolved on every call, so the result follows the current locale. The loader sorts on the
    // raw key, not on this text.
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentLabel());
  }

  /**
   * Set the label for the UI style that will be displayed to users.
   *
   * @param label The label.
   */
  public void setLabel(String label)
  {
    // Pass a bundle key, since getLabel looks the value up rather than showing it directly.
    _bbAttributes.setString("Label", label);
  }

  /**
   * Get the background color for the title of a module.
   *
   * @return The background color.
   */
  public String getTitleBackgroundColor()
  {
    return _bbAttributes.getSafeString("TitleBackgroundColor");
  }

  /**
   * Set the background color for the title of a module.
   *
   * @param color The background color.
   */
  public void setTitleBackgroundColor(String color)
  {
    _bbAttributes.setString("TitleBackgroundColor", color);
  }

  /**
   * Get the color of the title of a module.
   *
   * @return The color.
   */
  public String getTitleColor()
  {
    return _bbAttributes.getSafeString("TitleColor");
  }

  /**
   * Set the color of the title of a module.
   *
   * @param color The color.
   */
  public void setTitleColor(String color)
  {
    _bbAttributes.setString("TitleColor", color);
  }

  /**
   * Get the Layout's UI Style.  This is persisted.
   *
   * @return The Layout's UI Style.
   */
  public String getUiStyle()
  {
    // This is the name loadByUIStyle matches against a Layout's UI style or menu UI style.
    return _bbAttributes.getSafeString("UiStyle");
  }

  /**
   * Set the Layout's UI Style.  This is persisted.
   *
   * @param uiStyle The Layout's UI Style.
   */
  public void setUiStyle(String uiStyle)
  {
    _bbAttributes.setString("UiStyle", uiStyle);
  }

  /**
   * Get the border size for the title of a module.
   *
   * @return The border size.
   */
  public int getBorderSize()
  {
    return _bbAttributes.getSafeInteger("BorderSize");
  }

  /**
   * Set the border size for the title of a module.
   *
   * @param size The border size.
   */
  public void setBorderSize(int size)
  {
    _bbAttributes.setInteger("BorderSize", size);
  }

  /**
   * Get the data type of the object.
   *
   * @return The Data Type.
   */
  @Override
  public DataType getDataType()
  {
    // The same DATA_TYPE also types the pk1 id mapping in LayoutUIStyleDbMap.
    return DATA_TYPE;
  }

}
