/*
 * Saves comments with their link to an owning entity, and deletes comments by id. A save runs in
 * one DatabaseTransaction. The comment row is written through CommentDbMap, and an EntityComment
 * link row is added through the caller's map only when the comment is new, so an update leaves
 * existing links as they are.
 */
package blackboard.platform.contentarea.service.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.contentarea.service.CommentDbPersister;

import java.sql.Connection;

/**
 * Implementation of the {@link CommentDbPersister}.
 * 
 */
public class CommentDbPersisterImpl extends NewBaseDbPersister<Identifiable> implements CommentDbPersister
{
  public CommentDbPersisterImpl()
  {
    super(false);
  }

  public void deleteByCommentId(Id commentId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Deletes only the user_comment row, by id, with no DatabaseTransaction wrapper. Link rows in
    // any join map are not touched.
    runQuery(new DeleteByIdQuery(CommentDbMap.MAP, "id", commentId), con);
  }

  public void deleteByCommentId(Id commentId) throws KeyNotFoundException, PersistenceException
  {
    deleteByCommentId(commentId, null);
  }

  public void persist(final Id entityId, final Comment comment, final DbObjectMap map, Connection con) throws ValidationException,
    PersistenceException
  {
    DatabaseTransaction dt = new DatabaseTransaction(getClass().getName())
    {
      public void run(Connection con) throws PersistenceException, ValidationException
      {
        // The create check is taken before doPersist, because the save can set the comment's id,
        // and a check made afterwards could then no longer report a new comment.
        boolean isCreate = PersistUtil.willRequireInsert(comment.getId());
        
        doPersist(CommentDbMap.MAP, comment, con);

        if(isCreate)
        {
          EntityComment ec = new EntityComment();
          ec.setEntityId(entityId);
          // The id is read after the save, so the link row points at the stored comment.
          ec.setCommentId(comment.getId());

          doPersist(map, ec, con);
        }
      }
    };

    ConnectionManager.getDefaultInstance().performTransaction(dt, con);
  }

  public void persist(Id entityId, Comment comment, DbObjectMap map) throws ValidationException, PersistenceException
  {
    persist(entityId, comment, map, null);
  }
}
