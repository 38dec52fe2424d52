/*
 * Attribute-backed entry in a channel, holding a title, URL, description, search field and the id
 * of its parent Channel. The values live in _bbAttributes under ChannelItemDef keys.
 */
package blackboard.portal.data;

import static blackboard.portal.data.ChannelItemDef.*;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class ChannelItem extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(ChannelItem.class);

  public ChannelItem()
  {
	  // An item starts unlinked, with UNSET_ID as its channel, until setChannelId is called. All
	  // its text fields start null.
	  _bbAttributes.setId(CHANNEL_ID, Id.UNSET_ID);
    _bbAttributes.setString(DESCRIPTION, null);
    _bbAttributes.setString(SEARCH_FIELD, null);
    _bbAttributes.setString(TITLE, null);
    _bbAttributes.setString(URL, null);
  }

  //gets
  public String getTitle()
  {
    return _bbAttributes.getSafeString(TITLE);
  }

  public String getUrl()
  {
    return _bbAttributes.getSafeString(URL);
  }

  public String getDescription()
  {
    return _bbAttributes.getSafeString(DESCRIPTION);
  }

  public String getSearchField()
  {
    return _bbAttributes.getSafeString(SEARCH_FIELD);
  }

  public Id getChannelId()
  {
	  // Read with getSafeId, as Channel.getPlugInId is.
	  return _bbAttributes.getSafeId(CHANNEL_ID);
  }

  //sets
  public void setTitle(String strTitle)
  {
    _bbAttributes.setString(TITLE, strTitle);
  }

  public void setUrl(String strUrl)
  {
    _bbAttributes.setString(URL, strUrl);
  }

  public void setDescription(String strDescription)
  {
    _bbAttributes.setString(DESCRIPTION, strDescription);
  }

  public void setSearchField(String strSearchField)
  {
    _bbAttributes.setString(SEARCH_FIELD, strSearchField);
  }

  public void setChannelId(Id iChannelId)
  {
	  _bbAttributes.setId(CHANNEL_ID, iChannelId);
  }

  // data type
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
