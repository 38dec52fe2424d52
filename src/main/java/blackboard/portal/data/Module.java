/*
 * A portal module whose persisted fields live in the inherited _bbAttributes map, keyed by the
 * string constants below, while the extra portal information is held in an ordinary field outside
 * that map. The constructor seeds every key with a default, and the getters read them back through
 * the safe accessors. getTitle resolves the stored title through the owning plug-in's resource
 * bundle when that plug-in is localized. Course and organization availability share one integer
 * bitmask, so each setter changes only its own bit.
 */
package blackboard.portal.data;

import blackboard.base.FormattedText;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.plugin.PlugInManager;
import blackboard.platform.plugin.PlugInManagerFactory;

/**
 * A portal module: a box of content that can be placed on a tab. The attribute names are the
 * property names of ModuleDbMap.
 */
public class Module extends BbObject
{
  /**
   * DataType object for the Module
   */
  public static final DataType DATA_TYPE = new DataType(Module.class);

  /**
   * Attribute keys for _bbAttributes; each getter and setter must use the same constant for the
   * value to round-trip.
   */
  private static final String PLUG_IN_ID = "PlugInId";
  private static final String TITLE = "Title";
  private static final String EXT_REF = "ExtRef";
  private static final String MODULE_TYPE_EXT_REF = "ModuleTypeExtRef";
  private static final String DESCRIPTION = "Description";
  private static final String TEXT_FORMAT = "TextFormat";
  private static final String ENABLED_IND = "EnabledInd";
  private static final String USER_ADDABLE_IND = "UserAddableInd";
  private static final String DELETABLE_IND = "DeletableInd";
  private static final String DETACHABLE_IND = "DetachableInd";
  private static final String DISPLAY_TITLE_IND = "DisplayTitleInd";
  private static final String ADMIN_IND = "AdminInd";
  private static final String ALLOW_PERSONALIZATION = "AllowPersonalization";
  private static final String INSTALL_AVAILABLE = "InstallAvailable";
  private static final String SORT_PRIORITY = "SortPriority";
  private static final String SHORT_NAME = "ShortName";
  private static final String MANAGEABLE_IND = "ManageableInd";
  private static final String ASYNC_IND = "AsyncInd";
  private static final String ALLOW_ASYNC_IND = "AllowAsyncInd";
  private static final String AVAILABILITY_MASK = "AvailabilityMask";

  /** Bits of the availability mask: the module may be used in courses, in organizations. */
  private static final int AVAILABLE_COURSE = 1;
  private static final int AVAILABLE_ORG = 2;

  /**
   * Not part of _bbAttributes, so the attribute-based defaults and accessors never touch it.
   */
  private PortalExtraInfo _portalExtraInfo = null;

  /**
   * Defaults: no plug-in, all strings null, an HTML description format, enabled, user-addable and
   * deletable, every other flag false, and zero for both the sort priority and the availability
   * mask.
   */
  public Module()
  {
    // UNSET_ID makes getTitle skip the plug-in lookup until a plug-in id is set.
    _bbAttributes.setId(PLUG_IN_ID, Id.UNSET_ID);
    _bbAttributes.setString(TITLE, null);
    _bbAttributes.setString(EXT_REF, null);
    _bbAttributes.setString(MODULE_TYPE_EXT_REF, null);
    _bbAttributes.setString(DESCRIPTION, null);
    _bbAttributes.setBbEnum(TEXT_FORMAT, FormattedText.Type.HTML);
    _bbAttributes.setBoolean(ENABLED_IND, true);
    _bbAttributes.setBoolean(USER_ADDABLE_IND, true);
    _bbAttributes.setBoolean(DELETABLE_IND, true);
    _bbAttributes.setBoolean(DETACHABLE_IND, false);
    // stored in the hide_title_ind column: true hides the title
    _bbAttributes.setBoolean(DISPLAY_TITLE_IND, false);
    _bbAttributes.setBoolean(ADMIN_IND, false);
    _bbAttributes.setBoolean(ALLOW_PERSONALIZATION, false);
    _bbAttributes.setBoolean(INSTALL_AVAILABLE, false);
    _bbAttributes.setInteger(SORT_PRIORITY, 0);
    _bbAttributes.setString(SHORT_NAME, null);
    _bbAttributes.setBoolean(MANAGEABLE_IND, false);
    _bbAttributes.setBoolean(ASYNC_IND, false);
    _bbAttributes.setBoolean(ALLOW_ASYNC_IND, false);
    // A mask of 0 means the module is available neither in courses nor in organizations.
    _bbAttributes.setInteger(AVAILABILITY_MASK, 0);
  }

  public Id getPlugInId()
  {
    return _bbAttributes.getSafeId(PLUG_IN_ID);
  }

  public void setPlugInId(Id id)
  {
    _bbAttributes.setId(PLUG_IN_ID, id);
  }

  /**
   * Returns the title to display: a module of a localized plug-in keeps a key of the plug-in's
   * bundle as its title.
   */
  public String getTitle()
  {
    Id plugInId = getPlugInId();
    // Only a module tied to a plug-in can have a localized title; otherwise the stored title is
    // returned unchanged.
    if (plugInId != Id.UNSET_ID)
    {
      PlugInManager plgMgr = PlugInManagerFactory.getInstance();
      if (plgMgr.isPlugInLocalized(plugInId))
      {
        // The stored title is used as a key into the plug-in's "common" bundle, so setTitle
        // followed by getTitle can return different text for a localized plug-in.
        return LocalizationUtil.getBundleString("common", getPersistentTitle(), plugInId);
      }
    }
    return getPersistentTitle();
  }

  /**
   * Returns the raw value written by setTitle, with no bundle lookup.
   */
  public String getPersistentTitle()
  {
    return _bbAttributes.getSafeString(TITLE);
  }

  public void setTitle(String title)
  {
    _bbAttributes.setString(TITLE, title);
  }

  public String getExtRef()
  {
    return _bbAttributes.getSafeString(EXT_REF);
  }

  public void setExtRef(String extRef)
  {
    _bbAttributes.setString(EXT_REF, extRef);
  }

  public String getModuleTypeExtRef()
  {
    return _bbAttributes.getSafeString(MODULE_TYPE_EXT_REF);
  }

  public void setModuleTypeExtRef(String moduleTypeExtRef)
  {
    _bbAttributes.setString(MODULE_TYPE_EXT_REF, moduleTypeExtRef);
  }

  /**
   * Returns the description with its text format.
   */
  public FormattedText getDescriptionFormatted()
  {
    // If the format attribute is unset, it falls back to HTML, the same default the constructor
    // and setDescription(null) use.
    FormattedText.Type type = (FormattedText.Type) _bbAttributes.getBbEnum(TEXT_FORMAT);
    return new FormattedText(_bbAttributes.getSafeString(DESCRIPTION), type == null ? FormattedText.Type.HTML : type);
  }

  public void setDescription(FormattedText description)
  {
    // A null description clears the text and resets the format to HTML, so getDescriptionFormatted
    // then returns an HTML FormattedText built from the safe string value.
    if (description == null)
    {
      _bbAttributes.setString(DESCRIPTION, null);
      _bbAttributes.setBbEnum(TEXT_FORMAT, FormattedText.Type.HTML);
    }
    else
    {
      _bbAttributes.setString(DESCRIPTION, description.getText());
      _bbAttributes.setBbEnum(TEXT_FORMAT, description.getType());
    }
  }

  public boolean getEnabledInd()
  {
    return _bbAttributes.getSafeBoolean(ENABLED_IND);
  }

  public void setEnabledInd(boolean enabled)
  {
    _bbAttributes.setBoolean(ENABLED_IND, enabled);
  }

  public boolean getUserAddableInd()
  {
    return _bbAttributes.getSafeBoolean(USER_ADDABLE_IND);
  }

  public void setUserAddableInd(boolean userAddable)
  {
    _bbAttributes.setBoolean(USER_ADDABLE_IND, userAddable);
  }

  public boolean getDeletableInd()
  {
    return _bbAttributes.getSafeBoolean(DELETABLE_IND);
  }

  public void setDeletableInd(boolean deletable)
  {
    _bbAttributes.setBoolean(DELETABLE_IND, deletable);
  }

  public boolean getDetachableInd()
  {
    return _bbAttributes.getSafeBoolean(DETACHABLE_IND);
  }

  public void setDetachableInd(boolean detachable)
  {
    _bbAttributes.setBoolean(DETACHABLE_IND, detachable);
  }

  public boolean getHideTitleInd()
  {
    return _bbAttributes.getSafeBoolean(DISPLAY_TITLE_IND);
  }

  public void setHideTitleInd(boolean hideTitle)
  {
    _bbAttributes.setBoolean(DISPLAY_TITLE_IND, hideTitle);
  }

  public boolean getAdminInd()
  {
    return _bbAttributes.getSafeBoolean(ADMIN_IND);
  }

  public void setAdminInd(boolean admin)
  {
    _bbAttributes.setBoolean(ADMIN_IND, admin);
  }

  public boolean getAllowPersonalization()
  {
    return _bbAttributes.getSafeBoolean(ALLOW_PERSONALIZATION);
  }

  public void setAllowPersonalization(boolean allowPersonalization)
  {
    _bbAttributes.setBoolean(ALLOW_PERSONALIZATION, allowPersonalization);
  }

  public void setInstallAvailable(boolean installAvailable)
  {
    _bbAttributes.setBoolean(INSTALL_AVAILABLE, installAvailable);
  }

  public void setSortPriority(int sortPriority)
  {
    _bbAttributes.setInteger(SORT_PRIORITY, sortPriority);
  }

  public boolean getManageableInd()
  {
    return _bbAttributes.getSafeBoolean(MANAGEABLE_IND);
  }

  public void setManageableInd(boolean manageable)
  {
    _bbAttributes.setBoolean(MANAGEABLE_IND, manageable);
  }

  public boolean getAvailableCourseInd()
  {
    // Tests bit 1 of the mask: a mask of 3 gives true and a mask of 2 gives false.
    return (_bbAttributes.getSafeInteger(AVAILABILITY_MASK) & AVAILABLE_COURSE) != 0;
  }

  public void setAvailableCourseInd(boolean availableCourse)
  {
    setAvailability(AVAILABLE_COURSE, availableCourse);
  }

  public boolean getAvailableOrgInd()
  {
    // Tests bit 2 of the mask: a mask of 3 gives true and a mask of 1 gives false.
    return (_bbAttributes.getSafeInteger(AVAILABILITY_MASK) & AVAILABLE_ORG) != 0;
  }

  public void setAvailableOrgInd(boolean availableOrg)
  {
    setAvailability(AVAILABLE_ORG, availableOrg);
  }

  /**
   * Read-modify-write on the shared mask that leaves the other bit unchanged: clearing bit 1 on a
   * mask of 3 gives 3 & ~1 = 2, and setting bit 2 on a mask of 1 gives 1 | 2 = 3.
   */
  private void setAvailability(int bit, boolean on)
  {
    int mask = _bbAttributes.getSafeInteger(AVAILABILITY_MASK);
    _bbAttributes.setInteger(AVAILABILITY_MASK, on ? (mask | bit) : (mask & ~bit));
  }

  /**
   * The extra information of the module; it is loaded and saved on its own, not with the module
   * row.
   */
  public PortalExtraInfo getPortalExtraInfo()
  {
    return _portalExtraInfo;
  }

  /**
   * Stores the given reference as it is; saving it is done separately from the module row.
   */
  public void setPortalExtraInfo(PortalExtraInfo portalExtraInfo)
  {
    _portalExtraInfo = portalExtraInfo;
  }
}
