/*
 * Maps ChannelItem fields to columns of the channel_item table. The mapping names id and ChannelId
 * are the names the item loader and item persister use in their queries, so they must stay in step
 * with them.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.portal.data.Channel;
import blackboard.portal.data.ChannelItem;

public class ChannelItemDbMap
{
  public static DbObjectMap MAP = new DbBbObjectMap(ChannelItem.class, "channel_item");
  static { MAP.addMapping(new DbIdMapping("id", ChannelItem.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    // ChannelId ties each item to its channel through channel_pk1; it is the mapping that
    // loadByChannelId and deleteByChannelId select on.
    MAP.addMapping(new DbIdMapping("ChannelId", Channel.DATA_TYPE, "channel_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Title", "title", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Url", "url", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("SearchField", "search_field", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new DbClobMapping("Description", "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
  }
}
