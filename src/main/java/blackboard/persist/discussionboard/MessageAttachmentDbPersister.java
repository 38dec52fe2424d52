/*
 * Declares the database writes for discussion board message attachments: saving one attachment,
 * and deleting either by the attachment's own id or by the id of its message. Callers reach the
 * implementation through Default.getInstance, which asks the platform's database persistence
 * manager for the persister registered under TYPE.
 */
package blackboard.persist.discussionboard;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.MessageAttachment;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface MessageAttachmentDbPersister extends Persister
{
  public static final String TYPE = "MessageAttachmentDbPersister";

  public static final class Default
  {
    public static MessageAttachmentDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast fails with a ClassCastException if the object registered under TYPE does not
      // implement this interface.
      return (MessageAttachmentDbPersister) pm.getPersister(TYPE);
    }
  }

  public void persist(MessageAttachment target) throws ValidationException, PersistenceException;
  public void persist(MessageAttachment target, Connection con) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public void deleteByMessageId(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteByMessageId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
}
