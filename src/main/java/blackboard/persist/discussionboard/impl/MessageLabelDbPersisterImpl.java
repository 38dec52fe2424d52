/*
 * Persists and deletes MessageLabel records through the MessageLabelDbMap mapping, checking a
 * "MessageLabel" persist or delete permission first. Each operation has a form that delegates with
 * a null connection and one that takes a caller's Connection. Deletion can remove a single label
 * by its id, or every label whose parent message id matches.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.discussionboard.MessageLabel;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.MessageLabelDbPersister;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

public class MessageLabelDbPersisterImpl extends NewBaseDbPersister<MessageLabel> implements MessageLabelDbPersister
{
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    super.init(pm, appVersion);
  }

  public void persist(MessageLabel messageLabel) throws ValidationException, PersistenceException
  {
    persist(messageLabel, (Connection)null);
  }

  public void persist(MessageLabel messageLabel, Connection con) throws ValidationException, PersistenceException
  {
    SecurityUtil.checkPermission(_persistPermission);
    super.doPersist(MessageLabelDbMap.MAP, messageLabel, con);
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, (Connection)null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_deletePermission1);
    DeleteProcedureQuery query = new DeleteProcedureQuery(MessageLabelDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
  }

  public void deleteByMessageId(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteByMessageId(id, (Connection)null);
  }

  public void deleteByMessageId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_deletePermission1);
    DeleteProcedureQuery query = new DeleteProcedureQuery(MessageLabelDbMap.MAP);
    // The "ParentMsgId" parameter selects rows by message instead of by label id, so every label
    // on that message is removed.
    query.addParameter("ParentMsgId", id);
    super.runQuery(query, con);
  }

  /**
   * These permissions are checked at the start of every persist and delete call.
   */
  private final PersistPermission _persistPermission = new PersistPermission("MessageLabel", "persist");
  private final PersistPermission _deletePermission1 = new PersistPermission("MessageLabel", "delete");
}
