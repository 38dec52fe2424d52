/*
 * Declares lookups of shared Tag rows by primary key or by tag value, each with an optional caller
 * Connection. Default.getInstance returns the loader registered under TYPE, cast to this
 * interface.
 */
package blackboard.platform.tagging.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.tagging.Tag;

import java.sql.Connection;

public interface TagDbLoader extends Loader
{
  public static final String TYPE = "TagDbLoader";

  public static final class Default
  {
    public static TagDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast throws ClassCastException if the loader registered under TYPE is not a
      // TagDbLoader.
      return (TagDbLoader) pm.getLoader(TYPE);
    }
  }

  public Tag loadById(Id id) throws KeyNotFoundException, PersistenceException;

  public Tag loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the tag with the given value; throws KeyNotFoundException when no tag has it yet.
   */
  public Tag loadByTagValue(String value) throws KeyNotFoundException, PersistenceException;

  /**
   * Same lookup, run on the caller's connection.
   */
  public Tag loadByTagValue(String value, Connection con) throws KeyNotFoundException, PersistenceException;
}
