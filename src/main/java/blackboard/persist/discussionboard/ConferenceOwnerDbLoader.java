/*
 * Declares the database queries for conference owners. A single owner is found by its own Id, by a
 * course Id or by a group Id, and a list by a ConferenceOwner.OwnerType. Every query has a second
 * form that takes a caller's JDBC Connection. Default.getInstance asks the database persistence
 * manager for the loader named by TYPE.
 */
package blackboard.persist.discussionboard;

import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

public interface ConferenceOwnerDbLoader extends Loader
{
  /**
   * Key given to getLoader, so it must match the name the loader is known by.
   */
  public static final String TYPE = "ConferenceOwnerDbLoader";

  public static final class Default
  {
    public static ConferenceOwnerDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ConferenceOwnerDbLoader) pm.getLoader(TYPE);
    }
  }

  public ConferenceOwner loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public ConferenceOwner loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The course and group lookups each return a single owner rather than a list.
   */
  public ConferenceOwner loadByCourseId(Id id) throws KeyNotFoundException, PersistenceException;
  public ConferenceOwner loadByCourseId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public ConferenceOwner loadByGroupId(Id id) throws KeyNotFoundException, PersistenceException;
  public ConferenceOwner loadByGroupId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The only list query here; owner_type selects which kind of owner is loaded.
   */
  public List<ConferenceOwner> loadByOwnerType(ConferenceOwner.OwnerType owner_type) throws KeyNotFoundException, PersistenceException;
  public List<ConferenceOwner> loadByOwnerType(ConferenceOwner.OwnerType owner_type, Connection con) throws KeyNotFoundException, PersistenceException;
}
