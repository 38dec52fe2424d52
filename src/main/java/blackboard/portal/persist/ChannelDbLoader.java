/*
 * Declares the queries for Channel records, keyed either by Id or by an external reference string.
 * Default.getInstance fetches the loader registered under TYPE from the database persistence
 * manager. Each key has a plain load and a heavy load, and each of those has a form with and
 * without a caller-supplied Connection, which gives four forms per key, plus loadAll for every
 * channel.
 */
package blackboard.portal.persist;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.Channel;

import java.sql.Connection;
import java.util.List;

public interface ChannelDbLoader extends Loader
{
  public static final String TYPE = "ChannelDbLoader";

  public static final class Default
  {
    public static ChannelDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ChannelDbLoader) pm.getLoader(TYPE);
    }
  }

  public Channel loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public Channel loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The heavy loads share their keys and signatures with the plain loads, so choosing between them
   * is purely a matter of which method name the caller uses.
   */
  public Channel heavyLoadById(Id id) throws KeyNotFoundException, PersistenceException;
  public Channel heavyLoadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public Channel loadByExtRef(String extRef) throws KeyNotFoundException, PersistenceException;
  public Channel loadByExtRef(String extRef, Connection con) throws KeyNotFoundException, PersistenceException;
  public Channel heavyLoadByExtRef(String extRef) throws KeyNotFoundException, PersistenceException;
  public Channel heavyLoadByExtRef(String extRef, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * loadAll also declares KeyNotFoundException, so callers must handle it even though no key is
   * given.
   */
  public List<Channel> loadAll() throws KeyNotFoundException, PersistenceException;
  public List<Channel> loadAll(Connection con) throws KeyNotFoundException, PersistenceException;
}
