/*
 * Writes and deletes file registry entries using the same column map as the loader. Every
 * operation has a short form that passes a null connection to its overload. Saving goes through
 * the base doPersist with the map. Deleting by id runs a DeleteProcedureQuery with an "id"
 * parameter, while deleting by key and file id builds a SimpleDeleteQuery with where clauses on
 * mapped properties, so the two delete paths reach the table differently.
 */
package blackboard.persist.registry.impl;

import blackboard.data.ValidationException;
import blackboard.data.registry.FileRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.registry.FileRegistryEntryDbPersister;

import java.sql.Connection;

public class FileRegistryEntryDbPersisterImpl extends NewBaseDbPersister<FileRegistryEntry> implements
    FileRegistryEntryDbPersister
{

  /* persist queries */
  public void persist(FileRegistryEntry target) throws ValidationException, PersistenceException
  {
    this.persist(target, null);
  }

  public void persist(FileRegistryEntry target, Connection con) throws ValidationException, PersistenceException
  {
    super.doPersist(FileRegistryEntryDbMap.MAP, target, con);
  }

  /* delete queries */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    this.deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Deletion by id binds a named parameter on a procedure-style query instead of adding a where
    // clause.
    DeleteProcedureQuery query = new DeleteProcedureQuery(FileRegistryEntryDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
  }

  public void deleteByKeyAndFileId(String strKey, Id fileId) throws KeyNotFoundException, PersistenceException
  {
    this.deleteByKeyAndFileId(strKey, fileId, null);
  }

  public void deleteByKeyAndFileId(String strKey, Id fileId, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(FileRegistryEntryDbMap.MAP);
    // Both clauses apply, so only this key's entry on this file is removed and the file's other
    // keys stay.
    query.addWhere("Key", strKey);
    query.addWhere("FileId", fileId);
    super.runQuery(query, con);
  }

}
