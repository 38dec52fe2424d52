package blackboard.data.navigation;

import blackboard.data.BbObjectDef;

/**
 * Dataobject metadata definitions for PaletteItem 
 * 
 * @see blackboard.data.navigation.PaletteItem
 */
public interface PaletteItemDef extends BbObjectDef
{
  /**
   * A flag indicating whether this palette item is enabled. (Used to determine whether
   * the palette item should be available to the user for selection. Default is true.)
   * 
   * @see blackboard.data.navigation.PaletteItem#getIsEnabled() getIsEnabled
   * @see blackboard.data.navigation.PaletteItem#setIsEnabled(boolean) setIsEnabled
   */
  public static final String IS_ENABLED = "IsEnabled";

  /**
   * The persistent label for this PaletteItem. (It can either be plain text or a resource key
   * in the palette_item resource bundle.)
   * 
   * @see blackboard.data.navigation.PaletteItem#getPersistentLabel() getPersistentLabel
   * @see blackboard.data.navigation.PaletteItem#setLabel(String) setLabel
   */
  public static final String LABEL = "Label";

  /**
   * The navigationItemHandle for the NavigationItem which owns this palette item.
   * 
   * @see blackboard.data.navigation.PaletteItem#getNavigationItemHandle() getNavigationItemHandle
   * @see blackboard.data.navigation.PaletteItem#setNavigationItemHandle(String) setNavigationItemHandle
   */
  public static final String NAVIGATION_ITEM_HANDLE = "NavigationItemHandle";

  /**
   * The paletteFamily for the palette item. Identifies the family of palette items to which this item belongs.
   * (For example, if this palette item represents a tool, the PaletteFamily may be 'tools'.)
   * 
   * @see blackboard.data.navigation.PaletteItem#getPaletteFamily() getPaletteFamily
   * @see blackboard.data.navigation.PaletteItem#setPaletteFamily(String) setPaletteFamily
   */
  public static final String PALETTE_FAMILY = "PaletteFamily";

  /**
   * The position for this PaletteItem. Used to determine where in the list of available palette items
   * that this palette item is displayed.
   * 
   * @see blackboard.data.navigation.PaletteItem#getPosition() getPosition
   * @see blackboard.data.navigation.PaletteItem#setPosition(int) setPosition
   */
  public static final String POSITION = "Position";

  /**
   * The type for this palette item.  Determines if the item represents an application or simply an HREF
   * type item. Default is 'HREF'
   * 
   * @see blackboard.data.navigation.PaletteItem#getType() getType
   * @see blackboard.data.navigation.PaletteItem#setType(PaletteItem.Type) setType
   */
  public static final String TYPE = "Type";

  /**
   * A url for this PaletteItem. This value is only used with PaletteItems that are of Type HREF.
   * If the palette item is associated with an application (Type is APPLICATION), then the url is ignored.
   * 
   * @see blackboard.data.navigation.PaletteItem#getUrl() getUrl
   * @see blackboard.data.navigation.PaletteItem#setUrl(String) setUrl
   */
  public static final String URL = "Url";

}
