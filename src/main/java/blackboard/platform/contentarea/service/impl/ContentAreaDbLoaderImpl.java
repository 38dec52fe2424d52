/*
 * Loads content areas from the database, along with their comments and attached files. Each
 * operation comes in pairs: an overload without a connection passes null to one that takes a
 * Connection, and only that one does the work. Content-area reads build a SimpleSelectQuery over
 * ContentAreaDbMap.MAP and hand it to the inherited loadObject or loadList. Search runs the query
 * already prepared inside a ContentAreaViewQuery through a QueryLoader. Comments and files go to
 * the default CommentDbLoader and AttachmentDbLoader instances, along with content-area link maps.
 * The class declares no fields of its own.
 */
package blackboard.platform.contentarea.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.contentarea.ContentArea;
import blackboard.platform.contentarea.service.AttachmentDbLoader;
import blackboard.platform.contentarea.service.CommentDbLoader;
import blackboard.platform.contentarea.service.ContentAreaDbLoaderEx;
import blackboard.platform.contentarea.service.ContentAreaView;
import blackboard.platform.contentarea.service.ContentAreaViewQuery;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.List;

/**
 * Database loader implementation for content areas.
 */
public class ContentAreaDbLoaderImpl extends NewBaseDbLoader<ContentArea> implements ContentAreaDbLoaderEx
{
  /* (non-Javadoc)
   * @see blackboard.platform.contentarea.service.ContentAreaDbLoader#loadById(blackboard.persist.Id)
   */
  public ContentArea loadById(Id id) throws KeyNotFoundException, PersistenceException {
    // Passes a null connection, so the two-argument overload is the only place the query is built.
    return loadById(id, null);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.contentarea.service.ContentAreaDbLoader#loadById(blackboard.persist.Id, java.sql.Connection)
   */
  public ContentArea loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(ContentAreaDbMap.MAP);
    // Filters through the query's Criteria object, while loadAllByUserId uses addWhere instead.
    // Both end up as a where condition on the same map.
    Criteria c = query.getCriteria();
    c.add(c.equal("id", id));

    // Uses loadObject rather than loadList because an id match is expected to give a single
    // content area.
    return loadObject(query, con);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.contentarea.service.ContentAreaDbLoader#loadAll()
   */
  public List<ContentArea> loadAll() throws KeyNotFoundException, PersistenceException {
    return loadAll(null);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.contentarea.service.ContentAreaDbLoader#loadAll(java.sql.Connection)
   */
  public List<ContentArea> loadAll(Connection con) throws KeyNotFoundException, PersistenceException {
    // Adds no criteria, so every row reachable through ContentAreaDbMap.MAP is selected.
    SimpleSelectQuery query = new SimpleSelectQuery(ContentAreaDbMap.MAP);
    return loadList(query, con);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.contentarea.service.ContentAreaDbLoader#loadAllByUserId(blackboard.persist.Id)
   */
  public List<ContentArea> loadAllByUserId(Id userId) throws KeyNotFoundException, PersistenceException {
    return loadAllByUserId(userId, null);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.contentarea.service.ContentAreaDbLoader#loadAllByUserId(blackboard.persist.Id, java.sql.Connection)
   */
  public List<ContentArea> loadAllByUserId(Id userId, Connection con) throws KeyNotFoundException, PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(ContentAreaDbMap.MAP);
    // The property name "userId" must match the name the map uses. A mismatch breaks the filter,
    // not the compile.
    query.addWhere("userId", userId);
    return loadList(query, con);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.contentarea.service.ContentAreaDbLoaderEx#search(blackboard.platform.contentarea.service.ContentAreaViewQuery, java.sql.Connection)
   */
  public List<ContentAreaView> search(ContentAreaViewQuery query, Connection con) throws KeyNotFoundException, PersistenceException {
    // The query to be run has been setup.
    // We now use the loader to handle the search in custom query object.
    return new QueryLoader<ContentAreaView>().loadList(this, query.getQuery(), con);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.contentarea.service.ContentAreaDbLoaderEx#search(blackboard.platform.contentarea.service.ContentAreaViewQuery)
   */
  public List<ContentAreaView> search(ContentAreaViewQuery query) throws KeyNotFoundException, PersistenceException {
    // Same pattern as the other overloads: null connection, with the work done in search(query,
    // con).
    return search(query, null);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.contentarea.service.ContentAreaDbLoader#loadComments(blackboard.persist.Id, java.sql.Connection)
   */
  public List<Comment> loadComments(Id caId, Connection con) throws PersistenceException {
    // Passes the content-area id together with CONTENT_AREA_COMMENT_MAP, so the shared comment
    // loader reads the content-area link records rather than those of another entity type.
    return CommentDbLoader.Default.getInstance().loadByEntityId(caId, ContentAreaDbMap.CONTENT_AREA_COMMENT_MAP, con);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.contentarea.service.ContentAreaDbLoader#loadComments(blackboard.persist.Id)
   */
  public List<Comment> loadComments(Id caId) throws PersistenceException {
    return loadComments(caId, null);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.contentarea.service.ContentAreaDbLoader#loadFiles(blackboard.persist.Id, java.sql.Connection)
   */
  public List<Attachment> loadFiles(Id caId, Connection con) throws PersistenceException {
    // Mirrors loadComments, but uses the file link map and the shared attachment loader.
    return AttachmentDbLoader.Default.getInstance().loadByEntityId(caId, ContentAreaDbMap.CONTENT_AREA_FILE_MAP, con);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.contentarea.service.ContentAreaDbLoader#loadFiles(blackboard.persist.Id)
   */
  public List<Attachment> loadFiles(Id caId) throws PersistenceException {
    return loadFiles(caId, null);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.contentarea.service.ContentAreaDbLoader#loadFile(blackboard.persist.Id, java.sql.Connection)
   */
  public List<Object> loadFile(Id fileId, Connection con) throws PersistenceException {
    // Looks up by file id, not by content-area id. It uses the same CONTENT_AREA_FILE_MAP as
    // loadFiles, so both methods read the same link mapping. The result is returned as a list of
    // plain Objects.
    return AttachmentDbLoader.Default.getInstance().loadObjectByFileId(fileId, ContentAreaDbMap.CONTENT_AREA_FILE_MAP, con);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.contentarea.service.ContentAreaDbLoader#loadFile(blackboard.persist.Id)
   */
  public List<Object> loadFile(Id fileId) throws PersistenceException {
    // Delegates with a null connection to the overload above.
    return loadFile(fileId, null);
  }

}
