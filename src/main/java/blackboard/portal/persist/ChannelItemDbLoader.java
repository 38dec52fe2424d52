/*
 * Declares the queries for ChannelItem records, either one by its own Id or all the items that
 * belong to a channel. Default.getInstance obtains the loader registered under TYPE.
 */
package blackboard.portal.persist;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.ChannelItem;

import java.sql.Connection;
import java.util.List;

public interface ChannelItemDbLoader extends Loader
{
  public static final String TYPE = "ChannelItemDbLoader";

  public static final class Default
  {
    public static ChannelItemDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ChannelItemDbLoader) pm.getLoader(TYPE);
    }
  }

  public ChannelItem loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public ChannelItem loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The Id here is the channel's, not an item's, and the result is a list because one channel can
   * hold several items.
   */
  public List<ChannelItem> loadByChannelId(Id id) throws KeyNotFoundException, PersistenceException;
  public List<ChannelItem> loadByChannelId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
}
