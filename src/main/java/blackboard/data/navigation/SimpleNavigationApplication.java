/*
 * Holds one navigation application's id, name, label, type and item type together with its
 * enabled, guest, observer and visibility flags and whether guest, observer and configuration
 * options are permitted. Flags are set either directly or decoded from a bit mask using the bit of
 * the stored type. The order methods turn each permitted/allowed pair into a three-level number.
 * Construction fails unless id, name, type and label are all present.
 */
package blackboard.data.navigation;

import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.util.StringUtil;

public class SimpleNavigationApplication
{
  private String strAppId;
  private String strApplicationName;
  private String strApplicationLabel;
  private NavigationApplicationDbLoader.Type type = null;
  private SimpleApplicationTool.ItemType itemType = SimpleApplicationTool.ItemType.APPLICATION;
  private boolean isEnabled = false;
  private boolean allowGuest = false;
  private boolean allowObserver = false;
  /**
   * Unlike the other flags, visibility starts as true.
   */
  private boolean visible = true;

  private boolean canAllowGuest = false;
  private boolean canAllowObserver = false;
  private boolean canConfigure = false;

  public SimpleNavigationApplication(String strAppId, String strApplicationName, NavigationApplicationDbLoader.Type type, String strLabel)
  {
    if ( StringUtil.notEmpty(strAppId) && StringUtil.notEmpty(strApplicationName) && type != null && StringUtil.notEmpty(strLabel))
    {
      this.strAppId = strAppId;
      this.strApplicationName = strApplicationName;
      this.type = type;
      this.strApplicationLabel = strLabel;
    }
    else
    {
      throw new IllegalArgumentException("Failed to create SimpleApplicationTool due to invalid arguments.");
    }
  }

  /**
   * Unlike SimpleApplicationTool, the item type is stored as given here, so passing null replaces
   * the APPLICATION default.
   */
  public SimpleNavigationApplication(String strAppId, String strApplicationName, NavigationApplicationDbLoader.Type type, String strLabel, SimpleApplicationTool.ItemType itemType)
  {
    this(strAppId, strApplicationName, type, strLabel);
    this.itemType = itemType;
  }

  public boolean isAllowGuest()
  {
    return allowGuest;
  }

  public void setAllowGuest(boolean allowGuest)
  {
    this.allowGuest = allowGuest;
  }

  public boolean isAllowObserver()
  {
    return allowObserver;
  }

  public void setAllowObserver(boolean allowObserver)
  {
    this.allowObserver = allowObserver;
  }

  /**
   * Returns 0 when the option is not permitted, whatever allowObserver holds, 1 when permitted but
   * off, and 2 when permitted and on. Example: canAllowObserver true and allowObserver false gives
   * 1.
   */
  public int getAllowObserverOrder()
  {
    if (!canAllowObserver)
      return 0;
    else if (allowObserver)
      return 2;
    else return 1;
  }

  /**
   * Same three levels as getAllowObserverOrder, built from canAllowGuest and allowGuest.
   */
  public int getAllowGuestOrder()
  {
    if (!canAllowGuest)
      return 0;
    else if (allowGuest)
      return 2;
    else return 1;
  }

  public boolean isCanAllowGuest()
  {
    return canAllowGuest;
  }

  public void setCanAllowGuest(boolean canAllowGuest)
  {
    this.canAllowGuest = canAllowGuest;
  }

  public boolean isCanAllowObserver()
  {
    return canAllowObserver;
  }

  public void setCanAllowObserver(boolean canAllowObserver)
  {
    this.canAllowObserver = canAllowObserver;
  }

  public boolean isCanConfigure()
  {
    return canConfigure;
  }

  public void setCanConfigure(boolean canConfigure)
  {
    this.canConfigure = canConfigure;
  }

  public boolean isEnabled()
  {
    return isEnabled;
  }

  public void setEnabled(boolean enabled)
  {
    isEnabled = enabled;
  }

  public SimpleApplicationTool.ItemType getItemType()
  {
    return itemType;
  }

  public String getAppId()
  {
    return strAppId;
  }

  /**
   * Protected so only subclasses can change the id after the constructor has validated it.
   */
  protected void setAppId(String strAppId)
  {
    this.strAppId = strAppId;
  }

  public String getApplicationName()
  {
    return strApplicationName;
  }

  public NavigationApplicationDbLoader.Type getType()
  {
    return type;
  }

  public String getApplicationLabel()
  {
    return strApplicationLabel;
  }

  public void setApplicationLabel(String strApplicationLabel)
  {
    this.strApplicationLabel = strApplicationLabel;
  }

  /**
   * Reads through Mask the value at this object's type bit and overwrites whatever setEnabled
   * stored earlier; the two guest and observer mask setters below work the same way for their own
   * flags.
   */
  public void setEnabledByMask(int enabledMask)
  {
    Mask mask = new Mask(enabledMask);
    isEnabled = mask.getValue(type.getMaskBit());
  }

  public void setAllowGuestByMask(int allowGuestMask)
  {
    Mask mask = new Mask(allowGuestMask);
    allowGuest = mask.getValue(type.getMaskBit());
  }

  public void setAllowObserverByMask(int allowObserverMask)
  {
    Mask mask = new Mask(allowObserverMask);
    allowObserver = mask.getValue(type.getMaskBit());
  }

  public boolean isVisible()
  {
    return visible;
  }

  public void setVisible(boolean visible)
  {
    this.visible = visible;
  }
}
