package blackboard.data.navigation;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.PersistenceException;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.util.resolver.NavigationResolver;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Navigation items are the building blocks from which a navigation hierarchy or
 * subset of items is composed.
 * 
 */
public class NavigationItem extends BbObject
{
  /**
   * Navigation Item protocol specification.
   */
  private static final String NAV_ITEM_PROTOCOL = "nav_item:";

  public static final DataType DATA_TYPE = new DataType(NavigationItem.class);
  public static final String RESOURCE_BUNDLE = "navigation_item";
  /**
   * This set is public and mutable; handles added to it at run time also get their Href localized
   * through the documentation bundle.
   */
  public static Set<String> DOCUMENTATION_HANDLES = new HashSet<String>(Arrays.asList("online_admin", "cp_online_manual", "student_manual"));

  public NavigationItem()
  {
    // Add all attributes to be managed with the struct
    _bbAttributes.setString("Application", null);
    _bbAttributes.setBbEnum("ComponentType", ComponentType.DEFAULT);
    _bbAttributes.setString("Description", null);
    _bbAttributes.setString("EntitlementUid", null);
    _bbAttributes.setString("Family", null);
    _bbAttributes.setString("Href", null);
    _bbAttributes.setString("InternalHandle", null);
    _bbAttributes.setObject("IsEnabledMask", new Mask());
    _bbAttributes.setString("Label", null);
    _bbAttributes.setBoolean("LaunchInd", null);
    _bbAttributes.setBbEnum("NavigationType", NavigationType.DEFAULT);
    _bbAttributes.setInteger("Position", null);
    _bbAttributes.setString("RedirectUrl", null);
    _bbAttributes.setString("Src", null);
    _bbAttributes.setString("SubGroup", null);
    _bbAttributes.setString("UserLabel", null);
    _bbAttributes.setBoolean("IsVisible", null);
  }

  /**
   * Returns the application that is associated with the {@link NavigationItem}.
   */
  public String getApplication()
  {
    return _bbAttributes.getSafeString("Application");
  }

  /**
   * Sets the application that is associated with the {@link NavigationItem}.
   */
  public void setApplication(String application)
  {
    _bbAttributes.setString("Application", application);
  }

  /**
   * Returns the type of navigation item. This is not the same as the
   * {@link NavigationType} but is used to classify the item into a organization
   * concept.
   */
  public ComponentType getComponentType()
  {
    return (ComponentType) _bbAttributes.getBbEnum("ComponentType");
  }

  /**
   * Sets the type of navigation item. This is not the same as the
   * {@link NavigationType} but is used to classify the item into a organization
   * concept.
   */
  public void setComponentType(ComponentType componentType)
  {
    _bbAttributes.setBbEnum("ComponentType", componentType);
  }

  /**
   * Returns the persistent description that is associated with the
   * {@link NavigationItem}.
   */
  public String getPersistentDescription()
  {
    return _bbAttributes.getSafeString("Description");
  }

  public String getDescription()
  {
    // The stored description is a key into the "navigation_item" service bundle; the localized
    // text is returned, while getPersistentDescription gives the key.
    return LocalizationUtil.getServiceBundleString(RESOURCE_BUNDLE, getPersistentDescription());
  }

  /**
   * Sets the description that is associated with the {@link NavigationItem}.
   */
  public void setDescription(String description)
  {
    _bbAttributes.setString("Description", description);
  }

  /**
   * Returns the entitlement that is associated with the {@link NavigationItem}.
   */
  public String getEntitlementUid()
  {
    return _bbAttributes.getSafeString("EntitlementUid");
  }

  /**
   * Sets the entitlement that is associated with the {@link NavigationItem}.
   */
  public void setEntitlementUid(String entitlementUid)
  {
    _bbAttributes.setString("EntitlementUid", entitlementUid);

  }

  /**
   * Returns the family that is associated with the {@link NavigationItem}.
   */
  public String getFamily()
  {
    return _bbAttributes.getSafeString("Family");
  }

 
  /**
   * Sets the family that is associated with the {@link NavigationItem}.
   */
  public void setFamily(String family)
  {
    _bbAttributes.setString("Family", family);

  }

  /**
   * Returns the hypertext reference (link) that is associated with the
   * {@link NavigationItem}.
   */
  public String getHref()
  {
    // A bridge item's Href starts with "nav_item:" and names another item's internal handle; the
    // link returned is the target's own Href plus bridge parameters, so a chain of bridges
    // resolves recursively, and a bridge pointing back to itself would never return.
    String href = _bbAttributes.getSafeString("Href");
    if (isBridge(href)) {
      // getTargetItem may return null here when the loader yields no item, which would fail on the
      // getHref call; a PersistenceException surfaces as IllegalStateException.
      return addNavBridge(getTargetItem().getHref());
    }
    // Only the three documentation handles have their stored Href replaced by a lookup in the
    // "documentation" bundle, using the stored Href as the key.
    if (DOCUMENTATION_HANDLES.contains(getInternalHandle())) {
      href = LocalizationUtil.getBundleString("documentation", href);
    }
    return href;
  }

  /**
   * Appends the bridge parameters after '?' when the target link has no query yet, otherwise after
   * '&', e.g. "page.jsp" becomes "page.jsp?..." and "page.jsp?a=1" becomes "page.jsp?a=1&...".
   */
  private String addNavBridge(String href)
  {
    StringBuilder sb = new StringBuilder(href);
    if (href.indexOf('?') == -1) {
      sb.append('?');
    }
    else {
      sb.append('&');
    }
    NavigationResolver.appendNavBridgeParameters(sb, this);
    return sb.toString();
  }

  /**
   * Returns the actual hypertext reference (link) that is associated with the
   * {@link NavigationItem}.
   */
  public String getRealHref()
  {
    // Returns the stored value without bridge resolution or documentation lookup; use this when
    // the raw link is needed for editing or persistence.
    return _bbAttributes.getSafeString("Href");
  }

  /**
   * Sets the hypertext reference (link) that is associated with the
   * {@link NavigationItem}.
   */
  public void setHref(String href)
  {
    _bbAttributes.setString("Href", href);
  }

  /**
   * Returns the internal handle that is associated with the
   * {@link NavigationItem}.
   */
  public String getInternalHandle()
  {
    return _bbAttributes.getSafeString("InternalHandle");
  }

  /**
   * Sets the internal handle that is associated with the {@link NavigationItem}
   * .
   */
  public void setInternalHandle(String internalHandle)
  {
    _bbAttributes.setString("InternalHandle", internalHandle);
  }

  /**
   * Returns the enablement mask that is associated with the
   * {@link NavigationItem}.
   */
  public Mask getIsEnabledMask()
  {
    return (Mask) _bbAttributes.getObject("IsEnabledMask");
  }

  /**
   * Sets the enablement mask that is associated with the {@link NavigationItem}
   * .
   */
  public void setIsEnabledMask(Mask isEnabledMask)
  {
    _bbAttributes.setObject("IsEnabledMask", isEnabledMask);

  }

  /**
   * Returns the persistent label that is associated with the {@link NavigationItem}.
   */
  public String getPersistentLabel()
  {
    return _bbAttributes.getSafeString("Label");
  }

  /**
   * Returns the label that is associated with the {@link NavigationItem}.
   */
  public String getLabel()
  {
    // As with the description, the stored label is a bundle key and this returns its localized
    // text.
    return LocalizationUtil.getServiceBundleString(RESOURCE_BUNDLE, getPersistentLabel());
  }

  /**
   * Sets the label that is associated with the {@link NavigationItem}.
   */
  public void setLabel(String label)
  {
    _bbAttributes.setString("Label", label);
  }

  /**
   * Returns the launch indicator that is associated with the
   * {@link NavigationItem}.
   */
  public boolean getLaunchInd()
  {
    return _bbAttributes.getSafeBoolean("LaunchInd");
  }
  
  /**
   * Returns the navigation target
   */
  public String getTarget()
  {
	  // A launch indicator opens the link in a new window; an unset indicator reads as false
	  // through getSafeBoolean and gives "_self".
	  if(getLaunchInd())
		  return "_blank";
	  else
		  return "_self";
  }

  /**
   * Sets the launch indicator that is associated with the
   * {@link NavigationItem}.
   */
  public void setLaunchInd(boolean launchInd)
  {
    _bbAttributes.setBoolean("LaunchInd", launchInd);
  }

  /**
   * Returns the navigation type that is associated with the
   * {@link NavigationItem}.
   */
  public NavigationType getNavigationType()
  {
    return (NavigationType) _bbAttributes.getBbEnum("NavigationType");
  }

  /**
   * Sets the navigation type that is associated with the
   * {@link NavigationItem}.
   */
  public void setNavigationType(NavigationType navigationType)
  {
    _bbAttributes.setBbEnum("NavigationType", navigationType);
  }

  /**
   * Returns the position that is associated with the {@link NavigationItem}.
   */
  public int getPosition()
  {
    return _bbAttributes.getSafeInteger("Position");
  }

  /**
   * Sets the position that is associated with the {@link NavigationItem}.
   */
  public void setPosition(int position)
  {
    _bbAttributes.setInteger("Position", position);
  }

  /**
   * Returns the redirect URL that is associated with the {@link NavigationItem}
   * .
   */
  public String getRedirectUrl()
  {
    return _bbAttributes.getSafeString("RedirectUrl");
  }

  /**
   * Sets the redirect URL that is associated with the {@link NavigationItem}.
   */
  public void setRedirectUrl(String redirectUrl)
  {
    _bbAttributes.setString("RedirectUrl", redirectUrl);
  }

  /**
   * Returns the source that is associated with the {@link NavigationItem}.
   */
  public String getSrc()
  {
    return _bbAttributes.getSafeString("Src");
  }

  /**
   * Sets the source that is associated with the {@link NavigationItem}.
   */
  public void setSrc(String src)
  {
    _bbAttributes.setString("Src", src);
  }

  /**
   * Returns the sub-group that is associated with the {@link NavigationItem}.
   */
  public String getSubGroup()
  {
    return _bbAttributes.getSafeString("SubGroup");
  }

  /**
   * Sets the sub-group that is associated with the {@link NavigationItem}.
   */
  public void setSubGroup(String subGroup)
  {
    _bbAttributes.setString("SubGroup", subGroup);

  }

  /**
   * Returns the user label that is associated with the {@link NavigationItem}.
   */
  public String getUserLabel()
  {
    return _bbAttributes.getSafeString("UserLabel");
  }

  /**
   * Sets the user label that is associated with the {@link NavigationItem}.
   */
  public void setUserLabel(String userLabel)
  {
    _bbAttributes.setString("UserLabel", userLabel);

  }

  /**
   * Returns the visibility indicator that is associated with the
   * {@link NavigationItem}.
   */
  public boolean getIsVisible()
  {
    return _bbAttributes.getSafeBoolean("IsVisible");
  }

  /**
   * Sets the visibility indicator that is associated with the
   * {@link NavigationItem}.
   */
  public void setIsVisible(boolean isVisible)
  {
    _bbAttributes.setBoolean("IsVisible", isVisible);
  }
  
  /**
   * Return the handle of the navigation item that this nav bridges to, or null if not a bridge.
   */
  public String getTargetHandle()
  {
    if (isBridge()) {
      // Strips the "nav_item:" prefix and any query string, so "nav_item:foo?x=1" yields the
      // handle "foo".
      String href = getRealHref().substring(NAV_ITEM_PROTOCOL.length());
      int index = href.indexOf('?');
      if (index != -1) {
        href = href.substring(0, index);
      }
      return href;
    }
    else {
      return null;
    }
  }
  
  /**
   * Return the item that this item bridges to, or null if not a bridge
   */
  public NavigationItem getTargetItem()
  {
    String handle = getTargetHandle();
    try {
      // The item is loaded from the database on every call; no result is cached on this object.
      return (handle == null) ? null : NavigationItemDbLoader.Default.getInstance().loadByInternalHandle(handle);
    }
    catch(PersistenceException err) {
      // A load failure is rethrown unchecked, so callers of getHref on a bridge also see
      // IllegalStateException rather than PersistenceException.
      throw new IllegalStateException("Bridge nav item points to an invalid item: "+handle, err);
    }
  }
  
  public boolean isBridge()
  {
    // Checks the stored Href, not getHref, because getHref itself resolves bridges and would
    // recurse.
    return isBridge(getRealHref());
  }
  
  private final static boolean isBridge(String href)
  {
    // Prefix test is case-sensitive and assumes a non-null href, as getSafeString supplies for
    // stored values.
    return href.startsWith(NAV_ITEM_PROTOCOL);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Describes the type of navigation item.
   */
  public static final class ComponentType extends BbEnum
  {
    public static final ComponentType ADMIN_ENTRY = new ComponentType("ADMIN_ENTRY");
    public static final ComponentType CHILD = new ComponentType("CHILD");
    public static final ComponentType COURSE_ENTRY = new ComponentType("COURSE_ENTRY");
    public static final ComponentType CP_ENTRY = new ComponentType("CP_ENTRY");
    public static final ComponentType SYSTEM_ENTRY = new ComponentType("SYSTEM_ENTRY");
    public static final ComponentType MENU_ITEM = new ComponentType("MENU_ITEM");
    public static final ComponentType NONE = new ComponentType("NONE");

    /**
     * An item built with the no-argument constructor has component type NONE until set otherwise.
     */
    public static final ComponentType DEFAULT = (ComponentType) defineDefault(NONE);

    private ComponentType(String enumFieldName)
    {
      super(enumFieldName);
    }

    public static ComponentType[] getValues()
    {
      return (ComponentType[]) BbEnum.getValues(ComponentType.class);
    }

    /**
     * Throws IllegalArgumentException when the string names no ComponentType value.
     */
    public static ComponentType fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (ComponentType) BbEnum.fromExternalString(externalString, ComponentType.class);
    }
  }

  /**
   * Describes the type of navigation item.
   */
  public static final class NavigationType extends BbEnum
  {
    public static final NavigationType GROUP = new NavigationType("GROUP");
    public static final NavigationType COURSE = new NavigationType("COURSE");
    public static final NavigationType SYSTEM = new NavigationType("SYSTEM");

    /**
     * An item built with the no-argument constructor has navigation type SYSTEM until set
     * otherwise.
     */
    public static final NavigationType DEFAULT = (NavigationType) defineDefault(SYSTEM);

    private NavigationType(String enumFieldName)
    {
      super(enumFieldName);
    }

    public static NavigationType[] getValues()
    {
      return (NavigationType[]) BbEnum.getValues(NavigationType.class);
    }

    /**
     * Throws IllegalArgumentException when the string names no NavigationType value.
     */
    public static NavigationType fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (NavigationType) BbEnum.fromExternalString(externalString, NavigationType.class);
    }
  }
}
