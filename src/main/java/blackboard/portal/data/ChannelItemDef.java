/*
 * Attribute keys through which ChannelItem reads and writes its channel id, title, URL,
 * description and search field.
 */
package blackboard.portal.data;

import blackboard.data.BbObjectDef;

public interface ChannelItemDef extends BbObjectDef
{
  public static final String CHANNEL_ID = "ChannelId";
  public static final String TITLE = "Title";
  public static final String URL = "Url";
  public static final String DESCRIPTION = "Description";
  public static final String SEARCH_FIELD = "SearchField";
}
