/*
 * Loads comments by joining the user_comment table from CommentDbMap to a join map supplied by the
 * caller, matching the join's commentId to the comment id. The caller's map decides which entity's
 * link table is used, for example ContentAreaDbMap.CONTENT_AREA_COMMENT_MAP. The two-argument
 * overloads pass a null connection.
 */
package blackboard.platform.contentarea.service.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.contentarea.service.CommentDbLoader;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.OrderBy;

import java.sql.Connection;
import java.util.List;

/**
 * Implementation of the {@link CommentDbLoader}.
 * 
 */
public class CommentDbLoaderImpl extends NewBaseDbLoader<Comment> implements CommentDbLoader
{
  /**
   * The criterion is built on the join alias "m", so entityId is matched in the link table.
   * Results come oldest first, ordered by createdDate ascending on the comment alias "c".
   */
  public List<Comment> loadByEntityId(Id entityId, DbObjectMap map, Connection con) throws PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(CommentDbMap.MAP, "c");
    query.addJoin(SimpleJoinQuery.JoinType.Inner, map, "m", "commentId", "id", false);
    Criteria c = query.getCriteria();
    CriterionBuilder cb = c.createBuilder("m");
    c.add(cb.equal("entityId", entityId));
    OrderBy or = query.getOrderBy();
    or.add(or.createBuilder("c").ascending("createdDate"));
    query.setSingleObject(true);
    return loadList(query, con);
  }

  public List<Comment> loadByEntityId(Id entityId, DbObjectMap map) throws PersistenceException
  {
    return loadByEntityId(entityId, map, null);
  }

  /**
   * Loads one comment by id through the same inner join. A comment with no row in the given join
   * map is therefore not returned.
   */
  public Comment loadByCommentId(Id commentId, DbObjectMap map, Connection con) throws PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(CommentDbMap.MAP, "f");
    query.addJoin(SimpleJoinQuery.JoinType.Inner, map, "m", "commentId", "id", false);
    Criteria c = query.getCriteria();
    c.add(c.equal("id", commentId));
    query.setSingleObject(true);
    return loadObject(query, con);
  }

  public Comment loadByCommentId(Id commentId, DbObjectMap map) throws PersistenceException
  {
    return loadByCommentId(commentId, map, null);
  }
}
