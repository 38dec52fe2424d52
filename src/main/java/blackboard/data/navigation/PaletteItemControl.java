package blackboard.data.navigation;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * This class is a wrapper around a PaletteItem.  The class provides the ability to render
 * both a PaletteItem and the NavigationItem that it points to.
 * <br />
 * <br />
 * Example usage: <br />
 * <code>PaletteItemControl picontrol = PaletteItemControl.createInstance(pi);</code><br />
 * <code>String url = picontrol.getUrl();</code><br />
 * <br />
 * <br />
 * See the documentation for createList and createAvailableList to learn how to create
 * a list of PaletteItemControl objects.
 */

public class PaletteItemControl
{
  private PaletteItem _pi = null;
  private NavigationItemControl _nic = null;
  private String _defaultIcon = "/images/ci/icons/bookopen_li.gif";

  /**
   * Constructor
   * @param p A PaletteItem
   * @param nic A NavigationItemControl which will wrap the underlying NavigationItem that
   * this palette item may represent
   */
  private PaletteItemControl(PaletteItem p, NavigationItemControl nic)
  {
    _pi = p;
    _nic = nic;
  }

  /**
   * Gets the PaletteItem that is wrapped by this PaletteItemControl
   * @return the wrapped PaletteItem
   */
  public PaletteItem getPaletteItem()
  {
    return _pi;
  }
  
  /**
   * Gets the label of the wrapped PaletteItem.
   * @return the label for this PaletteItem
   */
  public String getLabel() 
  {
    return _pi.getLabel();
  }
  
  /**
   * Returns the URL for this palette item. If the palette item's
   * type is APPLICATION, then the URL will be the URL of the
   * application it points to. If the palette item's type is
   * HREF, then the provided URL in the PaletteItem will be returned.
   * @return the URL for this palette item
   * @see PaletteItem.Type 
   */
  public String getUrl()
  {
    // The navigation control is dereferenced only for APPLICATION items; an APPLICATION item with
    // an empty handle has a null control here.
    if (_pi.getType() == PaletteItem.Type.APPLICATION)
      return _nic.getUrl();
    else
      return _pi.getUrl();
  }
  
  /**
   * Returns the URL for this palette item. If the palette item's
   * type is APPLICATION, then the URL will be the full URL of the
   * application it points to. If the palette item's type is
   * HREF, then the provided URL in the PaletteItem will be returned.
   * @param host The FQDN of the server. 
   * @return the URL for this palette item
   * @see PaletteItem.Type 
   */
  public String getFullUrl(String host) {
    // Host is used only on the APPLICATION path; HREF items return their stored URL unchanged
    // whatever host is passed.
    if (_pi.getType() == PaletteItem.Type.APPLICATION)
      return _nic.getFullUrl(host);
    else
      return _pi.getUrl();
  }

  
  /**
   * If the the PaletteItem's type is HREF, then only the PaletteItem's is_enabled flag is checked.
   * If the PaletteItem's type is APPLICATION, then this method also verifies that the
   * NavigationItem that it points to is available.
   * @return True if the palette item and, for APPLICATION items, the underlying NavigationItem are available
   * @see PaletteItem.Type
   */
  public boolean isAvailable()
  {
    // The enabled flag always applies; for APPLICATION items availability must also hold, so a
    // disabled item is never available.
    boolean value = _pi.getIsEnabled();
    if (_pi.getType() == PaletteItem.Type.APPLICATION)
      value &= _nic.isAvailable(1);
    return value;
  }

  /**
   * If the the PaletteItem's type is HREF, then only the PaletteItem's is_enabled flag is checked.
   * If the PaletteItem's type is APPLICATION, then this method verifies that the user has access to 
   * the NavigationItem that it points to.
   * @return True if the user has access to the NavigationItem (whether that is a palette or navigation application) 
   * @see PaletteItem.Type
   */
  public boolean userHasAccess(HttpServletRequest req)
  {
    // The request parameter is not read; access depends only on the enabled flag and, for
    // APPLICATION items, the navigation control.
    boolean value;
    value = _pi.getIsEnabled();
    if (_pi.getType() == PaletteItem.Type.APPLICATION)
      value &= _nic.userHasAccess();
    return value;
  }

  
  /**
   * Creates a new PaletteItemControl
   * @param pi A PaletteItem
   * @return A new PaletteItemControl
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public static PaletteItemControl createInstance(PaletteItem pi) throws PersistenceException, KeyNotFoundException
  {
    NavigationItemControl nic = null;
    // An empty handle leaves the control null, so only items that name a navigation item get one;
    // a null handle value would fail on equals here.
    if (!pi.getNavigationItemHandle().equals(""))
      nic = NavigationItemControl.createInstance(pi.getNavigationItemHandle());
    return new PaletteItemControl(pi, nic);
  }
  
  /**
   * Creates a list of PaletteItemControl objects
   * @param piList A list of PaletteItem objects. The list is simply converted to
   * a list of PaletteItemControl objects. This method does not filter out palette
   * items that are not enabled or not available to the user.
   * @return A list of PaletteItemControl objects.
   * @throws PersistenceException
   * @throws KeyNotFoundException
   * @see #createAvailableList(List)
   */
  public static List<PaletteItemControl> createList(List<PaletteItem> piList) throws PersistenceException, KeyNotFoundException
  {
    List<PaletteItemControl> picList = new ArrayList<PaletteItemControl>();
    // Output order follows input order and every item is converted, so the result has the same
    // size as piList.
    for (int i=0; i<piList.size(); i++)
    {
      PaletteItem pi = piList.get(i);
      PaletteItemControl pic = PaletteItemControl.createInstance(pi);
      picList.add(pic);
    }
    return picList;
  }
  
  /**
   * Creates a list of PaletteItemControl objects. This method filters out palette
   * items that are not available.
   * 
   * @param piList A list of PaletteItem objects
   * @return A list of available PaletteItemControl objects
   * @throws PersistenceException
   * @throws KeyNotFoundException
   * @see #isAvailable()
   */
  public static List<PaletteItemControl> createAvailableList(List<PaletteItem> piList) throws PersistenceException, KeyNotFoundException
  {
    List<PaletteItemControl> picList = new ArrayList<PaletteItemControl>();
    for (int i=0; i<piList.size(); i++)
    {
      PaletteItem pi = piList.get(i);
      // Every item is built before filtering, so a lookup failure for an unavailable item still
      // aborts the whole list.
      PaletteItemControl pic = PaletteItemControl.createInstance(pi);
      if (pic.isAvailable())
        picList.add(pic);
    }
    return picList;
  }
  
  /**
   * Gets the localized, display version of the family name.
   *
   */
  public static String getPaletteFamilyLabel(String family)
  {
    BundleManager bundleMgr = BundleManagerFactory.getInstance();
    BbResourceBundle bundle = bundleMgr.getBundle("navigation");
    
    // Only "tools" and "hot_links" are recognised; any other family, including an empty one,
    // throws a RuntimeException with a localized message.
    if (family.equals("tools"))
      return bundle.getString("palette.tools");
    else if (family.equals("hot_links"))
      return bundle.getString("palette.hotlink");
    else
      throw new RuntimeException(bundle.getString("palette.error", new String[] {family}));
  }

  /**
   * Return the navigation item handle for the given palette family.
   * @param family the palette family
   * @return the navigation item handle used to manage that family
   */
  public static String getNavigationItemHandle(String family) {
    BundleManager bundleMgr = BundleManagerFactory.getInstance();
    BbResourceBundle bundle = bundleMgr.getBundle("navigation");
    
    // Uses the same two families as getPaletteFamilyLabel; the bundle is only needed to build the
    // error message for an unknown family.
    if (family.equals("tools"))
      return "pa_manage_toolbar";
    else if (family.equals("hot_links"))
      return "pa_manage_hot_links";
    else
      throw new RuntimeException(bundle.getString("palette.error", new String[] {family}));
  }

  /**
   * Returns the small icon for this PaletteItemControl. If the palette item's type is APPLICATION,
   * then the icon is retrieved from the underlying navigation item (if it specifies one). Otherwise,
   * a default icon is returned. If the the PaletteItemControl's type is HREF (or the navigation item
   * doesn't specify an icon), then the default icon (or one set through the setDefaultIcon method) is returned.
   * @return the small icon
   * @see #setDefaultIcon(String)
   */
  
  public String getSmallIcon()
  {
    String icon = _defaultIcon;
    if (_pi.getType() == PaletteItem.Type.APPLICATION)
    {
      String nicIcon = _nic.getSmallIcon();
      // An empty string from the navigation item counts as no icon, so the default is kept instead
      // of rendering a blank image.
      if (nicIcon != null && !nicIcon.equals(""))
        icon = nicIcon;
    }
    return icon;
  }
  
  /**
   * Returns the large icon for this PaletteItemControl. If the palette item's type is APPLICATION,
   * then the icon is retrieved from the underlying navigation item (if it specifies one). Otherwise,
   * a default icon is returned. If the the PaletteItemControl's type is HREF (or the navigation item
   * doesn't specify an icon), then the default icon (or one set through the setDefaultIcon method) is returned.
   * @return the large icon
   * @see #setDefaultIcon(String)
   */
  
  public String getLargeIcon()
  {
    String icon = _defaultIcon;
    if (_pi.getType() == PaletteItem.Type.APPLICATION)
    {
      String nicIcon = _nic.getLargeIcon();
      if (nicIcon != null && !nicIcon.equals(""))
        icon = nicIcon;
    }
    return icon;
  }
  
  /**
   * Sets a default icon for this PaletteItemControl. A default icon is returned for a
   * palette item whose type is HREF, or if the navigation item it points to is an
   * application that specifies no icon.
   * @param icon the default icon
   * @see #getSmallIcon()
   * @see #getLargeIcon()
   */
  public void setDefaultIcon(String icon)
  {
    _defaultIcon = icon;
  }
}
