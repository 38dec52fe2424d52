/*
 * Holds one requested change to an application or content handler setting, parsed from optional
 * strings. Each of the four flags keeps its parsed value plus a marker saying whether a string was
 * supplied at all, so an absent value can be told apart from an explicit false. hasBeenModified
 * combines those markers according to the item type, and getMaskBit hands back the bit of the
 * stored type. Construction fails with IllegalArgumentException unless an application id and a
 * type are given.
 */
package blackboard.data.navigation;

import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.util.StringUtil;

public class SimpleApplicationTool
{
  public static enum ItemType
  {
    APPLICATION,
    CONTENT_HANDLER
  };

  private String strAppId;
  private NavigationApplicationDbLoader.Type type = null;
  private ItemType itemType = ItemType.APPLICATION;
  private boolean isEnabled = false;
  private boolean isVisible = false;
  private boolean allowGuest = false;
  private boolean allowObserver = false;
  /**
   * Each Updated marker is set only when its matching string was non-empty, independent of whether
   * that string parsed to true or false.
   */
  private boolean isEnabledUpdated = false;
  private boolean isVisibleUpdated = false;
  private boolean isAllowGuestUpdated = false;
  private boolean isAllowObserverUpdated = false;

  /**
   * Each flag string is parsed only when non-empty by StringUtil.notEmpty; Boolean.parseBoolean
   * gives true only for "true" in any letter case. Example: strEnabled "TRUE" gives isEnabled true
   * and isEnabledUpdated true; "yes" gives isEnabled false but still isEnabledUpdated true; null
   * or "" leaves both false.
   */
  public SimpleApplicationTool(String strAppId, NavigationApplicationDbLoader.Type type, String strEnabled, String strAllowGuest,
                                String strAllowObserver, String strVisible)
  {
    if (StringUtil.notEmpty(strAppId) && type != null )
    {
      this.strAppId = strAppId;
      this.type = type;
      if (StringUtil.notEmpty(strEnabled))
      {
        this.isEnabled = Boolean.parseBoolean(strEnabled);
        isEnabledUpdated = true;
      }

      if (StringUtil.notEmpty(strVisible))
      {
        this.isVisible = Boolean.parseBoolean(strVisible);
        isVisibleUpdated = true;
      }

      if (StringUtil.notEmpty(strAllowGuest))
      {
        this.allowGuest = Boolean.parseBoolean(strAllowGuest);
        isAllowGuestUpdated = true;
      }

      if (StringUtil.notEmpty(strAllowObserver))
      {
        this.allowObserver = Boolean.parseBoolean(strAllowObserver);
        isAllowObserverUpdated = true;
      }
    }
    else
    {
      throw new IllegalArgumentException("Failed to create SimpleApplicationTool due to invalid arguments.");
    }
  }

  /**
   * Validation runs first through the six-argument constructor; a null itemType leaves the
   * APPLICATION default in place.
   */
  public SimpleApplicationTool(String strAppId, NavigationApplicationDbLoader.Type type, String strEnabled, String strAllowGuest,
                               String strAllowObserver, String strVisible, ItemType itemType)
  {
    this(strAppId, type, strEnabled, strAllowGuest, strAllowObserver, strVisible);
    if (itemType != null)
    {
      this.itemType = itemType;
    }
  }



  public String getAppId()
  {
    return strAppId;
  }

  public boolean isEnabled()
  {
    return isEnabled;
  }

  public boolean isEnabledModified()
  {
    return isEnabledUpdated;
  }

  public boolean isVisible()
  {
    return isVisible;
  }

  public boolean isVisibleModified()
  {
    return isVisibleUpdated;
  }

  public boolean isAllowGuest()
  {
    return allowGuest;
  }

  public boolean isAllowGuestModified()
  {
    return isAllowGuestUpdated;
  }

  public boolean isAllowObserver()
  {
    return allowObserver;
  }

  public boolean isAllowObserverModified()
  {
    return isAllowObserverUpdated;
  }

  public NavigationApplicationDbLoader.Type getType()
  {
    return type;
  }

  /**
   * For CONTENT_HANDLER items only the enabled marker counts. Example: a content handler built
   * with just strVisible "true" returns false, while the same input as an APPLICATION returns
   * true.
   */
  public boolean hasBeenModified()
  {

    boolean hasBeenModified = false;
    if (itemType.equals(ItemType.APPLICATION))
    {
      hasBeenModified = isEnabledUpdated || isAllowGuestUpdated ||
        isAllowObserverUpdated || isVisibleUpdated;
    }
    else
    {
      hasBeenModified = isEnabledUpdated;
    }
    return hasBeenModified;
  }

  /**
   * type is never null here because the constructor rejects a null type.
   */
  public int getMaskBit()
  {
    return type.getMaskBit();
  }

  public ItemType getItemType()
  {
    return itemType;
  }
}
