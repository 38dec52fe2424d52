package blackboard.data.navigation;

import blackboard.data.BbObjectDef;

/**
 * The definition for the <code>Tab Object</code>.
 *
 *
 */
@Deprecated
public interface TabDef extends BbObjectDef
{
  
  /** A fieldname for the AllowDelete property of Tab */
  public static final String ALLOW_DELETE = "AllowDelete";
  /** A fieldname for the AllowDisable property of Tab */
  public static final String ALLOW_DISABLE = "AllowDisable";
  /** A fieldname for the IsEnabled property of Tab */
  public static final String IS_ENABLED = "IsEnabled";
  /** A fieldname for the IsLinksAvailable property of Tab */
  public static final String IS_LINKS_AVAILABLE = "IsLinksAvailable";
  /** A fieldname for the IsSearchAvailable property of Tab */
  public static final String IS_SEARCH_AVAILABLE = "IsSearchAvailable";
  /** A fieldname for the IsSponsorsAvailable property of Tab */
  public static final String IS_SPONSORS_AVAILABLE = "IsSponsorsAvailable";
  /** A fieldname for the IsToolsAvailable property of Tab */
  public static final String IS_TOOLS_AVAILABLE = "IsToolsAvailable";
  /** A fieldname for the Label property of Tab */
  public static final String LABEL = "Label";
  /** A fieldname for the LinksLabel property of Tab */
  public static final String LINKS_LABEL = "LinksLabel";
  /** A fieldname for the NavigationItemHandle property of Tab */
  public static final String NAVIGATION_ITEM_HANDLE = "NavigationItemHandle";
  /** A fieldname for the Position property of Tab */
  public static final String POSITION = "Position";
  /** A fieldname for the RestrictToRoles property of Tab */
  public static final String RESTRICT_TO_ROLES = "RestrictToRoles";
  /** A fieldname for the SearchLabel property of Tab */
  public static final String SEARCH_LABEL = "SearchLabel";
  /** A fieldname for the ShortName property of Tab */
  public static final String SHORT_NAME = "ShortName";
  /** A fieldname for the SponsorsLabel property of Tab */
  public static final String SPONSORS_LABEL = "SponsorsLabel";
  /** A fieldname for the ToolsLabel property of Tab */
  public static final String TOOLS_LABEL = "ToolsLabel";
  /** A fieldname for the Type property of Tab */
  public static final String TYPE = "Type";
  /** A fieldname for the Url property of Tab */
  public static final String URL = "Url";
  /** A fieldname for the ExtRef property of Tab */
  public static final String EXT_REF = "ExtRef";

}
