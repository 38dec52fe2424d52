/*
 * Declares saving a content status through persist. Default.getInstance looks the implementation
 * up from the database persistence manager on every call.
 */
package blackboard.persist.content;

import blackboard.data.ValidationException;
import blackboard.data.content.ContentStatus;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

/**
 * Stores the review state of content items for users.
 */
public abstract interface ContentStatusDbPersister extends Persister
{
  /**
   * Names the persister for the persistence manager's lookup.
   */
  public static final String TYPE = "ContentStatusDbPersister";

  public abstract void persist(ContentStatus contentStatus)
    throws ValidationException, PersistenceException;

  /**
   * Looks the persister up through the persistence manager using TYPE.
   */
  public static final class Default
  {
    public static ContentStatusDbPersister getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Passes the literal name rather than TYPE; both hold the same text, so renaming TYPE alone
      // would leave this lookup unchanged.
      return (ContentStatusDbPersister)pm.getPersister("ContentStatusDbPersister");
    }
  }
}
