/*
 * Writes and deletes forum registry entries against ForumRegistryEntryDbMap, following the same
 * pattern as the file registry persister. Each short form forwards a null connection to its
 * overload. Saving uses the base doPersist. Deleting by id runs a DeleteProcedureQuery with an
 * "id" parameter, and deleting by key and forum builds a SimpleDeleteQuery on the Key and ForumId
 * properties.
 */
package blackboard.persist.registry.impl;

import blackboard.data.ValidationException;
import blackboard.data.registry.ForumRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.registry.ForumRegistryEntryDbPersister;

import java.sql.Connection;

public class ForumRegistryEntryDbPersisterImpl extends NewBaseDbPersister<ForumRegistryEntry> implements
    ForumRegistryEntryDbPersister
{

  /* persist queries */
  public void persist(ForumRegistryEntry target) throws ValidationException, PersistenceException
  {
    this.persist(target, null);
  }

  public void persist(ForumRegistryEntry target, Connection con) throws ValidationException, PersistenceException
  {
    super.doPersist(ForumRegistryEntryDbMap.MAP, target, con);
  }

  /* delete queries */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    this.deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(ForumRegistryEntryDbMap.MAP);
    // "id" is the map's property for pk1.
    query.addParameter("id", id);
    super.runQuery(query, con);
  }

  public void deleteByKeyAndForumId(String strKey, String forumId) throws KeyNotFoundException, PersistenceException
  {
    this.deleteByKeyAndForumId(strKey, forumId, null);
  }

  public void deleteByKeyAndForumId(String strKey, String forumId, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(ForumRegistryEntryDbMap.MAP);
    // Both clauses apply, so only this forum's entry for the key is removed, and other forums with
    // the same key keep theirs.
    query.addWhere("Key", strKey);
    query.addWhere("ForumId", forumId);
    super.runQuery(query, con);
  }

}
