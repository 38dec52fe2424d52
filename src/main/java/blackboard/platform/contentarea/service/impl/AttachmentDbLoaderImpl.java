/*
 * Loads attachment records through the shared attachment mapping, either alone by id or
 * inner-joined to a caller-supplied link table that relates attachments to an owning entity. Each
 * query-building method has a twin without a connection that delegates with a null connection. The
 * typed methods return Attachment objects through the base loader. The "Objects" variants return
 * one List<Object> per matched row through a separate QueryLoader.
 */
package blackboard.platform.contentarea.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.contentarea.service.AttachmentDbLoader;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.List;

/**
 * Provides database access for attachment retrieval.
 * Use {link AttachmentDbLoader#Default}to obtain an instance of this class.
 */
public class AttachmentDbLoaderImpl extends NewBaseDbLoader<Attachment> implements AttachmentDbLoader
{
  @Override
  public Attachment loadById(Id fileId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Plain select on the attachment mapping with no join, so only the attachment's own id is
    // matched.
    SimpleSelectQuery query = new SimpleSelectQuery(AttachmentDbMap.MAP);
    Criteria c = query.getCriteria();
    c.add(c.equal("id", fileId));
    return loadObject(query, con);
  }

  @Override
  public Attachment loadById(Id fileId) throws KeyNotFoundException, PersistenceException
  {
    // The cast passes null to the Connection parameter of the three-argument method.
    return loadById(fileId, (Connection)null);
  }

  @Override
  public List<Attachment> loadByEntityId(Id entityId, DbObjectMap map, Connection con)
    throws PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(AttachmentDbMap.MAP, "f");
    // Inner join keeps only attachments that have a row in the supplied map, pairing
    // m.attachmentId with f.id; an attachment linked to the entity twice would appear twice.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, map, "m", "attachmentId", "id", false);
    Criteria c = query.getCriteria();
    c.add(c.equal("entityId", entityId));
    // Asks the query to build a single object per row, the attachment, so the list is typed as
    // Attachment even though two tables are joined.
    query.setSingleObject(true);
    return loadList(query, con);
  }

  @Override
  public List<Attachment> loadByEntityId(Id entityId, DbObjectMap map) throws PersistenceException
  {
    return loadByEntityId(entityId, map, (Connection)null);
  }

  @Override
  public Attachment loadByFileId(Id fileId, DbObjectMap map, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(AttachmentDbMap.MAP, "f");
    query.addJoin(SimpleJoinQuery.JoinType.Inner, map, "m", "attachmentId", "id", false);
    Criteria c = query.getCriteria();
    // The filter is on the file's id, but the join still drops a file that the given map does not
    // reference.
    c.add(c.equal("id", fileId));
    query.setSingleObject(true);
    return loadObject(query, con);
  }

  @Override
  public Attachment loadByFileId(Id fileId, DbObjectMap map) throws KeyNotFoundException, PersistenceException
  {
    return loadByFileId(fileId, map, (Connection)null);
  }

  @Override
  public List<List<Object>> loadObjectsByEntityId(Id entityId, DbObjectMap map, Connection con) 
      throws KeyNotFoundException, PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(AttachmentDbMap.MAP, "f");
    // Unlike the typed variants, this join passes true and no single-object flag is set, matching
    // the List<Object> per row that this method returns.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, map, "m", "attachmentId", "id", true);
    Criteria c = query.getCriteria();
    c.add(c.equal("entityId", entityId));
    // A separate QueryLoader is used because the base loader's list methods are typed to
    // Attachment, while each row here is a List<Object>.
    QueryLoader<List<Object>> loader = new QueryLoader<List<Object>>();
    return loader.loadList(this, query, con);
  }

  @Override
  public List<List<Object>> loadObjectsByEntityId(Id entityId, DbObjectMap map)
    throws KeyNotFoundException, PersistenceException
  {
    return loadObjectsByEntityId(entityId, map, (Connection)null);
  }

  @Override
  public List<Object> loadObjectByFileId(Id fileId, DbObjectMap map, Connection con)
    throws PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(AttachmentDbMap.MAP, "f");
    query.addJoin(SimpleJoinQuery.JoinType.Inner, map, "m", "attachmentId", "id", true);
    Criteria c = query.getCriteria();
    c.add(c.equal("id", fileId));
    QueryLoader<Object> loader = new QueryLoader<Object>();
    // The loader's single result is a row, cast through a raw List to fit the declared return
    // type.
    return (List)loader.loadObject(this, query, con);
  }

  @Override
  public List<Object> loadObjectByFileId(Id fileId, DbObjectMap map) throws PersistenceException
  {
    return loadObjectByFileId(fileId, map, (Connection)null);
  }

 }
