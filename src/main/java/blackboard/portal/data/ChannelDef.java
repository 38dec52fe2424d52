/*
 * Attribute keys that Channel uses to read and write its values in _bbAttributes. TITLE and
 * DESCRIPTION share their values with ChannelItemDef.
 */
package blackboard.portal.data;

import blackboard.data.BbObjectDef;

public interface ChannelDef extends BbObjectDef
{
  public static final String CHANNEL_URL = "ChannelUrl";
  /**
   * The only key here that holds a list object rather than a string, integer, calendar or id.
   */
  public static final String CHANNEL_ITEMS = "ChannelItems";
  public static final String DATA_URL = "DataUrl";
  public static final String DESCRIPTION = "Description";
  public static final String EXT_REF = "ExtRef";
  public static final String IMAGE_URL = "ImageUrl";
  public static final String LAST_UPDATED = "LastUpdated";
  public static final String PLUG_IN_ID = "PlugInId";
  public static final String TITLE = "Title";
  public static final String UPDATE_FREQUENCY = "UpdateFrequency";
}
