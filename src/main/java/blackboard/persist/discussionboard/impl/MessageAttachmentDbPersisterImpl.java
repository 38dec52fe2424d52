/*
 * Writes and deletes message attachment rows through MessageAttachmentDbMap. Each public operation
 * first calls SecurityUtil.checkPermission, with the persist permission for writes and the delete
 * permission for both deletes. Each one-argument form passes a null connection to its two-argument
 * overload. Deletes run a DeleteProcedureQuery keyed either by attachment id or by parent message
 * id.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.discussionboard.MessageAttachment;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.MessageAttachmentDbPersister;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

/**
 * This class is the database implementation for the discussion board message attachment.
 */
public class MessageAttachmentDbPersisterImpl extends NewBaseDbPersister<MessageAttachment>
    implements MessageAttachmentDbPersister
{
  /**
   * The default persist permission.
   */
  private PersistPermission _persistPermission = new PersistPermission("MessageAttachement", "persist");
  /**
   * The default delete permission.
   */
  private PersistPermission _deletePermission = new PersistPermission("MessageAttachement", "delete");

  /*
   * @see blackboard.persist.impl.BaseDbPersister#init(blackboard.persist.BbPersistenceManager, blackboard.base.AppVersion)
   */
  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    super.init(pm, appVersion);
  }

  /*
   * @see blackboard.persist.Persister#persist(blackboard.data.BbObject)
   */
  public void persist(MessageAttachment target)
      throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  /*
   * @see blackboard.persist.Persister#persist(blackboard.data.BbObject, java.sql.Connection)
   */
  public void persist(MessageAttachment target, Connection con)
      throws ValidationException, PersistenceException
  {
    // The permission check runs before doPersist, so the mapping and database work come only after
    // it.
    SecurityUtil.checkPermission(this._persistPermission);
    super.doPersist(MessageAttachmentDbMap.MAP, target, con);
  }

  /*
   * @see blackboard.persist.Deleter#deleteById(blackboard.persist.Id)
   */
  public void deleteById(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }
  /*
   * @see blackboard.persist.Deleter#deleteById(blackboard.persist.Id, java.sql.Connection)
   */
  public void deleteById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(this._deletePermission);
    DeleteProcedureQuery query = new DeleteProcedureQuery(MessageAttachmentDbMap.MAP);
    // The parameter is named by the map property "id", which the map binds to pk1.
    query.addParameter("id", id);
    super.runQuery(query, con);
  }

  /*
   * @see blackboard.persist.discussionboard.MessageAttachmentDbPersister#deleteByMessageId(blackboard.persist.Id)
   */
  public void deleteByMessageId(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    deleteByMessageId(id, null);
  }

  /*
   * @see blackboard.persist.discussionboard.MessageAttachmentDbPersister#deleteByMessageId(blackboard.persist.Id, java.sql.Connection)
   */
  public void deleteByMessageId(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(this._deletePermission);
    DeleteProcedureQuery query = new DeleteProcedureQuery(MessageAttachmentDbMap.MAP);
    // Keys the delete by the parent-message property, which the map binds to msgmain_pk1, rather
    // than by attachment id.
    query.addParameter("ParentMsgId", id);
    super.runQuery(query, con);
  }
}
