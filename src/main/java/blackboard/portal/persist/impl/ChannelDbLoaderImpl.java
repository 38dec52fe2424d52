/*
 * Reads channels through ChannelDbMap with no caching, so every call runs a query. The plain loads
 * return the channel row only. The heavy loads first run the matching plain load and then attach
 * the channel's items, which ChannelItemDbLoader fetches on the same connection in item id order.
 * Each no-connection overload passes a null connection on.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.portal.data.Channel;
import blackboard.portal.data.ChannelItem;
import blackboard.portal.persist.ChannelDbLoader;
import blackboard.portal.persist.ChannelItemDbLoader;

import java.sql.Connection;
import java.util.List;

public class ChannelDbLoaderImpl extends NewBaseDbLoader<Channel> implements ChannelDbLoader
{
  public Channel loadById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  public Channel loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ChannelDbMap.MAP);
    query.addWhere("id", id);

    return ((Channel)super.loadObject(query, con));
  }

  public Channel heavyLoadById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    return heavyLoadById(id, null);
  }

  public Channel heavyLoadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Two queries run, the channel first and then its items, and both use con.
    return fillInTheRest(loadById(id, con), con);
  }

  public final Channel loadByExtRef(String extRef)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByExtRef(extRef, null);
  }

  public final Channel loadByExtRef(String extRef, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ChannelDbMap.MAP);
    // Selects on the ExtRef mapping, column ext_ref.
    query.addWhere("ExtRef", extRef);

    return ((Channel)super.loadObject(query, con));
  }

  public final Channel heavyLoadByExtRef(String extRef)
    throws KeyNotFoundException, PersistenceException
  {
    return heavyLoadByExtRef(extRef, null);
  }

  public final Channel heavyLoadByExtRef(String extRef, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Like heavyLoadById, but the channel is found by its external reference before its items are
    // attached.
    return fillInTheRest(loadByExtRef(extRef, con), con);
  }

  public List<Channel> loadAll() throws KeyNotFoundException, PersistenceException
  {
    return loadAll(null);
  }

  public List<Channel> loadAll(Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ChannelDbMap.MAP);
    // Rows come back ordered by the Title mapping, column title.
    query.addOrderBy("Title");

    return super.loadList(query, con);
  }

  /**
   * Replaces the channel's item list with whatever loadByChannelId returns for its id and returns
   * the same channel object it was given.
   */
  private Channel fillInTheRest(Channel channel, Connection con) throws KeyNotFoundException, PersistenceException {
    List<ChannelItem> cil = ChannelItemDbLoader.Default.getInstance().loadByChannelId(channel.getId(), con);

    channel.setChannelItems(cil);
    return channel;
  }
}
