/*
 * Declares writes for message labels: persist one label, or delete by the label's id or by its
 * message's id, each with a java.sql.Connection overload. There is no Default accessor; TYPE names
 * the persister for lookup through the persistence manager.
 */
package blackboard.persist.discussionboard;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.MessageLabel;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

public interface MessageLabelDbPersister extends Persister
{
  public static final String TYPE = "MessageLabelDbPersister";

  public void persist(MessageLabel messageLabel) throws ValidationException, PersistenceException;
  public void persist(MessageLabel messageLabel, Connection con) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public void deleteByMessageId(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteByMessageId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
}
