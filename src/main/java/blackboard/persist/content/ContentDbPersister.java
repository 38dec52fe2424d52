/*
 * Declares the writes for content items: saving, deleting, moving an item to a new position,
 * recording or clearing a user's review of an item, and handling a content notification. Each of
 * these except handleContentNotification has an overload taking a caller's Connection. The Default
 * holder returns the persister registered as ContentDbPersister.
 */
package blackboard.persist.content;

import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.Calendar;

public abstract interface ContentDbPersister extends Persister
{
  public static final String TYPE = "ContentDbPersister";

  public abstract void persist(Content content)
    throws ValidationException, PersistenceException;

  public abstract void persist(Content content, Connection con)
    throws ValidationException, PersistenceException;

  public abstract void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract void deleteById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * The new place of the item is given as a bare int.
   */
  public abstract void reposition(Id contentId, int position)
    throws KeyNotFoundException, PersistenceException;

  public abstract void reposition(Id contentId, int position, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract void markReviewed(Id contentId, Id userId)
    throws PersistenceException, ValidationException;

  public abstract void markReviewed(Id contentId, Id userId, Connection con)
    throws PersistenceException, ValidationException;

  /**
   * The four markReviewed overloads combine an optional reviewDate with an optional Connection,
   * while markUnreviewed takes no date.
   */
  public abstract void markReviewed(Id contentId, Id userId, Calendar reviewDate)
    throws PersistenceException, ValidationException;

  public abstract void markReviewed(Id contentId, Id userId, Calendar reviewDate, Connection con)
    throws PersistenceException, ValidationException;

  public abstract void markUnreviewed(Id contentId, Id userId)
    throws PersistenceException, ValidationException;

  public abstract void markUnreviewed(Id contentId, Id userId, Connection con)
    throws PersistenceException, ValidationException;

  /**
   * Takes the whole Content rather than an id, and also declares ValidationException.
   */
  public abstract void handleContentNotification(Content content)
    throws PersistenceException, ValidationException;

  public static final class Default
  {
    public static ContentDbPersister getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Casts the persister found under ContentDbPersister; one of another type throws
      // ClassCastException.
      return (ContentDbPersister)pm.getPersister("ContentDbPersister");
    }
  }
}
