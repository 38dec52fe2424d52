/*
 * Loads entity content files either by their own id from the files table or by owning entity
 * through the entity_contents_files link table. The overloads without a connection pass a null
 * connection to the two-argument versions.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.EntityContentFile;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.EntityContentFileDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;
import java.util.List;

public class EntityContentFileDbLoaderImpl extends NewBaseDbLoader<EntityContentFile> implements EntityContentFileDbLoader
{

  public EntityContentFileDbLoaderImpl()
  {
    super();
  }

  public EntityContentFile loadById(Id id) throws KeyNotFoundException, PersistenceException
  {    
    return loadById(id, null);
  }

  public EntityContentFile loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(EntityContentFileDbMap.MAP);
    query.addWhere("id", id);
    EntityContentFile contentFile = super.loadObject(query, con);
    return contentFile;
  }

  public List<EntityContentFile> loadByEntityId(Id entityId) throws KeyNotFoundException, PersistenceException
  {
    return loadByEntityId(entityId, null);
  }

  public List<EntityContentFile> loadByEntityId(Id entityId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Files are selected under alias f and inner-joined to link rows under alias l on the id
    // attribute of each map, which in the link map is the files_pk1 column.
    SimpleJoinQuery query = new SimpleJoinQuery(EntityContentFileDbMap.MAP, FILE_ALIAS);
    query.setSingleObject(true);

    // Join entity_contents_files on id=id
    query.addJoin(SimpleJoinQuery.JoinType.Inner, EntityContentFileDbMap.ENTITY_CONTENTS_FILES_MAP, FILES_LINK_ALIAS, "id", "id", false);
 
    // Add where entityId=:entityId
    Criteria criteria = query.getCriteria();
    // The builder uses the link alias because entityId exists only in the link map, where it is
    // stored as entity_data_pk1 and entity_data_type.
    CriterionBuilder builder = criteria.createBuilder(FILES_LINK_ALIAS);
    Criterion entityFilter = builder.equal("entityId", entityId);
    criteria.add(entityFilter);

    // The selected columns come from the files map, which has no entityId mapping, so the loaded
    // objects do not carry their owning entity until the loop below sets it. An entity with no
    // linked files gives an empty list.
    List<EntityContentFile> retList = super.loadList(query, con);

    // Set the entityId on each loaded file; every file found through the link table belongs to it.
    for(EntityContentFile cFile : retList)
    {
      cFile.setEntityId(entityId);
    }
    
    return retList;
  }

  // Table alias
  private static final String FILE_ALIAS = "f";
  /**
   * The two aliases must differ so that columns of the files table and the link table can be told
   * apart in the join.
   */
  private static final String FILES_LINK_ALIAS = "l";
}
