/*
 * Declares saving a Tag, alone or on a caller's Connection; no delete is declared.
 * Default.getInstance looks up the persister registered under TYPE and casts it.
 */
package blackboard.platform.tagging.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.tagging.Tag;

import java.sql.Connection;

public interface TagDbPersister extends Persister
{
  public static final String TYPE = "TagDbPersister";

  public static final class Default
  {
    public static TagDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Throws ClassCastException if whatever is registered under TYPE is not a TagDbPersister.
      return (TagDbPersister) pm.getPersister(TYPE);
    }
  }

  public void persist(Tag tag) throws ValidationException, PersistenceException;

  public void persist(Tag tag, Connection con) throws ValidationException, PersistenceException;
}
