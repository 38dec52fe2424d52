/*
 * String keys under which PersonalInformationAccess stores and reads each attribute. The
 * Default-prefixed keys hold the default display order, title and display or edit flags; the
 * others hold the current values.
 */
package blackboard.data.system;

import blackboard.data.BbObjectDef;

/**
 * PersonalInformationAccessDef defines the attributes of the personal
 * information access columns.
 */
public interface PersonalInformationAccessDef extends BbObjectDef
{
  /** The column name for this item.
  */
  public static final String COLUMN_NAME = "Column Name";

  public static final String DEFAULT_DISPLAY_SEQUENCE = "DefaultDisplaySequence";

  public static final String DEFAULT_DISPLAY_TITLE = "DefaultDisplayTitle";
  
  public static final String DEFAULT_IS_DISPLAYED = "DefaultIsDisplayed";
  
  public static final String DEFAULT_IS_EDITABLE = "DefaultIsEditable";
  
  public static final String DISPLAY_SEQUENCE = "DisplaySequence";

  /**
   * The value stored under this key is a property name, looked up in the user_column_access bundle
   * when read for display.
   */
  public static final String DISPLAY_TITLE = "DisplayTitle";
  
  public static final String IS_DISPLAYED = "IsDisplayed";
  
  public static final String IS_EDITABLE = "IsEditable";
}
