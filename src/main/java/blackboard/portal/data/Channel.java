/*
 * Attribute-backed portal channel. It holds URLs, a description, an ordered list of ChannelItem
 * objects, an update frequency, a last-updated time and the owning plug-in's id. getTitle returns
 * a localized title only when a plug-in is set and that plug-in is localized; otherwise it returns
 * the stored title. getPersistentTitle always returns the stored title. Each value sits in
 * _bbAttributes under a ChannelDef key.
 */
package blackboard.portal.data;

import static blackboard.portal.data.ChannelDef.*;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.plugin.PlugInManager;
import blackboard.platform.plugin.PlugInManagerFactory;

import java.util.Calendar;
import java.util.List;

public class Channel extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(Channel.class);

  public Channel()
  {
    _bbAttributes.setString(CHANNEL_URL, null);
    // Registers the items key without a value. getChannelItems later casts whatever object is
    // stored there to a List of ChannelItem without a check.
    _bbAttributes.setObject(CHANNEL_ITEMS);
    _bbAttributes.setString(DATA_URL, null);
    _bbAttributes.setString(DESCRIPTION, null);
    // default external reference is the creation timestamp
    _bbAttributes.setString(EXT_REF, String.valueOf(System.currentTimeMillis()));
    _bbAttributes.setString(IMAGE_URL, null);
    _bbAttributes.setCalendar(LAST_UPDATED, null);
    // UNSET_ID is the marker that getTitle reads as "no owning plug-in".
    _bbAttributes.setId(PLUG_IN_ID, Id.UNSET_ID);
    _bbAttributes.setString(TITLE, null);
    // New channels default to an update frequency of 12.
    _bbAttributes.setInteger(UPDATE_FREQUENCY, 12);
  }

  public Id getPlugInId()
  {
    return _bbAttributes.getSafeId(PLUG_IN_ID);
  }

  public void setPlugInId(Id id)
  {
    _bbAttributes.setId(PLUG_IN_ID, id);
  }

  public String getExtRef()
  {
    return _bbAttributes.getSafeString(EXT_REF);
  }

  public void setExtRef(String sExtRef)
  {
    _bbAttributes.setString(EXT_REF, sExtRef);
  }

  //gets
  public String getTitle()
  {
    Id plugInId = getPlugInId();
    // This is a reference comparison, so the shortcut applies only when the stored id is the
    // Id.UNSET_ID object itself.
    if (plugInId != Id.UNSET_ID)
    {
      PlugInManager plgMgr = PlugInManagerFactory.getInstance();
      if (plgMgr.isPlugInLocalized(plugInId)) {
        // The stored title is used as the key into the plug-in's "common" bundle. A plug-in that
        // is not localized skips this lookup.
        return LocalizationUtil.getBundleString("common", getPersistentTitle(), plugInId);
      }
    }
    return getPersistentTitle();
  }

  public String getPersistentTitle()
  {
    return _bbAttributes.getSafeString(TITLE);
  }

  public String getDescription()
  {
    return _bbAttributes.getSafeString(DESCRIPTION);
  }

  public String getImageUrl()
  {
    return _bbAttributes.getSafeString(IMAGE_URL);
  }

  public String getChannelUrl()
  {
    return _bbAttributes.getSafeString(CHANNEL_URL);
  }

  public String getDataUrl()
  {
    return _bbAttributes.getSafeString(DATA_URL);
  }

  public Calendar getLastUpdated()
  {
    return _bbAttributes.getCalendar(LAST_UPDATED);
  }

  public int getUpdateFrequency()
  {
    return _bbAttributes.getSafeInteger(UPDATE_FREQUENCY);
  }

  public List<ChannelItem> getChannelItems()
  {
    // Unchecked cast of the stored object. Storing anything other than a List of ChannelItem under
    // this key fails only when elements are used.
    return (List<ChannelItem>) _bbAttributes.getObject(CHANNEL_ITEMS);
  }

  //sets
  public void setTitle(String strTitle)
  {
    _bbAttributes.setString(TITLE, strTitle);
  }

  public void setDescription(String strDescription)
  {
    _bbAttributes.setString(DESCRIPTION, strDescription);
  }

  public void setImageUrl(String strImageUrl)
  {
    _bbAttributes.setString(IMAGE_URL, strImageUrl);
  }

  public void setChannelUrl(String strChannelUrl)
  {
    _bbAttributes.setString(CHANNEL_URL, strChannelUrl);
  }

  public void setDataUrl(String strDataUrl)
  {
    _bbAttributes.setString(DATA_URL, strDataUrl);
  }

  public void setLastUpdated(Calendar cLastUpdated)
  {
    _bbAttributes.setCalendar(LAST_UPDATED, cLastUpdated);
  }

  public void setUpdateFrequency(int nUpdateFrequency)
  {
    _bbAttributes.setInteger(UPDATE_FREQUENCY, nUpdateFrequency);
  }

  public void setChannelItems(List<ChannelItem> cilChannelItemList)
  {
    _bbAttributes.setObject(CHANNEL_ITEMS, cilChannelItemList);
  }

  // data type
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
