/*
 * Maps Channel fields to columns of the channel table. The first argument of each mapping is the
 * name that loaders and persisters pass to addWhere, addOrderBy and addParameter, such as id,
 * ExtRef and Title, so renaming one breaks those queries.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.plugin.PlugIn;
import blackboard.portal.data.Channel;

public class ChannelDbMap
{
  /**
   * Starts null and is assigned at the start of the static block, before any mapping is added.
   */
  public static DbObjectMap MAP = null;

  static { MAP = new DbBbObjectMap(Channel.class, "channel");
    MAP.addMapping(new DbIdMapping("id", Channel.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    // Links a channel to a plug-in row through plugins_pk1.
    MAP.addMapping(new DbIdMapping("PlugInId", PlugIn.DATA_TYPE, "plugins_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Title", "title", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("ChannelUrl", "channel_url", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("DataUrl", "data_url", Use.INPUT, Use.INPUT, false));
    // ExtRef is the field loadByExtRef and heavyLoadByExtRef select on.
    MAP.addMapping(new DbStringMapping("ExtRef", "ext_ref", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbClobMapping("Description", "description", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("ImageUrl", "image_url", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("UpdateFrequency", "update_frequency", Use.INPUT, Use.INPUT, false));
    // LastUpdated is stored in the update_date column, not in a column named after the field.
    MAP.addMapping(new DbCalendarMapping("LastUpdated", "update_date", Use.INPUT, Use.INPUT, false));
  }
}
