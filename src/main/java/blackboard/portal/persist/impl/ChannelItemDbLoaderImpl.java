/*
 * Reads channel items through ChannelItemDbMap without caching, either one item by id or all items
 * of one channel. The channel loader's heavy loads call loadByChannelId to fill in a channel's
 * items.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.portal.data.ChannelItem;
import blackboard.portal.persist.ChannelItemDbLoader;

import java.sql.Connection;
import java.util.List;

public class ChannelItemDbLoaderImpl extends NewBaseDbLoader<ChannelItem> implements ChannelItemDbLoader
{
  public ChannelItem loadById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  public ChannelItem loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ChannelItemDbMap.MAP);
    // Selects on the id mapping, column pk1.
    query.addWhere("id", id);

    return ((ChannelItem)super.loadObject(query, con));
  }

  public List<ChannelItem> loadByChannelId(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadByChannelId(id, null);
  }

  public List<ChannelItem> loadByChannelId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ChannelItemDbMap.MAP);
    // Filters on the ChannelId mapping, column channel_pk1, and orders by item id, so a channel's
    // items come back in id order.
    query.addWhere("ChannelId", id);
    query.addOrderBy("id");

    return super.loadList(query, con);
  }
}
