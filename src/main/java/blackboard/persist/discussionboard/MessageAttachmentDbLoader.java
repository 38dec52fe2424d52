/*
 * Declares the database queries for message attachments, by attachment Id, message Id or forum Id,
 * each with and without a caller's JDBC Connection. Default.getInstance asks the database
 * persistence manager for the loader named by TYPE and casts the result.
 */
package blackboard.persist.discussionboard;

import blackboard.base.BbList;
import blackboard.data.discussionboard.MessageAttachment;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface MessageAttachmentDbLoader extends Loader
{
  /**
   * Key given to getLoader, so it must match the name the loader is known by.
   */
  public static final String TYPE = "MessageAttachmentDbLoader";

  public static final class Default
  {
    public static MessageAttachmentDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (MessageAttachmentDbLoader) pm.getLoader(TYPE);
    }
  }

  public MessageAttachment loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public MessageAttachment loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * A message Id yields a single attachment, while a forum Id yields a BbList.
   */
  public MessageAttachment loadByMessageId(Id messageId) throws KeyNotFoundException, PersistenceException;
  public MessageAttachment loadByMessageId(Id messageId, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<MessageAttachment> loadByForumId(Id forumId) throws KeyNotFoundException, PersistenceException;
  public BbList<MessageAttachment> loadByForumId(Id forumId, Connection con) throws KeyNotFoundException, PersistenceException;
}
