/*
 * Declares lookups of message labels: one label by its own id, one label by the id of its message,
 * or a BbList of labels by forum id, each also with a java.sql.Connection overload. Unlike several
 * loaders beside it, it has no Default accessor; TYPE is the only lookup key it declares.
 */
package blackboard.persist.discussionboard;

import blackboard.base.BbList;
import blackboard.data.discussionboard.MessageLabel;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;

public interface MessageLabelDbLoader extends Loader
{
  public static final String TYPE = "MessageLabelDbLoader";

  public MessageLabel loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public MessageLabel loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public MessageLabel loadByMessageId(Id messageId) throws KeyNotFoundException, PersistenceException;
  public MessageLabel loadByMessageId(Id messageId, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<MessageLabel> loadByForumId(Id forumId) throws KeyNotFoundException, PersistenceException;
  public BbList<MessageLabel> loadByForumId(Id forumId, Connection con) throws KeyNotFoundException, PersistenceException;
}
