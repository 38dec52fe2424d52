/*
 * Reads file registry entries, which are key/value rows tied to a file id, through the column map
 * in FileRegistryEntryDbMap. Each lookup has a short form that passes a null connection to its
 * overload. The overload builds a SimpleSelectQuery on the map, adds where clauses by mapped
 * property name and hands the query to the base loader. Single-entry lookups return one entry,
 * while the file-id lookup gathers all of a file's rows into a Registry.
 */
package blackboard.persist.registry.impl;

import blackboard.data.registry.FileRegistryEntry;
import blackboard.data.registry.Registry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.registry.FileRegistryEntryDbLoader;

import java.sql.Connection;

public class FileRegistryEntryDbLoaderImpl extends NewBaseDbLoader<FileRegistryEntry> implements FileRegistryEntryDbLoader
{

  /* load queries */
  public final FileRegistryEntry loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    // Null is forwarded unchanged to loadObject in the overload, so the base loader decides which
    // connection to use.
    return this.loadById(id, null);
  }

  public final FileRegistryEntry loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(FileRegistryEntryDbMap.MAP);
    // "id" is the map's property name for column pk1, not the column name itself.
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  public final FileRegistryEntry loadByKeyAndFileId(String strKey, Id fileId) throws KeyNotFoundException,
      PersistenceException
  {
    return this.loadByKeyAndFileId(strKey, fileId, null);
  }

  public final FileRegistryEntry loadByKeyAndFileId(String strKey, Id fileId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(FileRegistryEntryDbMap.MAP);
    // Key and FileId together pick the entry, and loadObject is asked for one object.
    query.addWhere("Key", strKey);
    query.addWhere("FileId", fileId);
    return super.loadObject(query, con);
  }

  public final Registry loadRegistryByFileId(Id fileId) throws KeyNotFoundException, PersistenceException
  {
    return this.loadRegistryByFileId(fileId, null);
  }

  public final Registry loadRegistryByFileId(Id fileId, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(FileRegistryEntryDbMap.MAP);
    query.addWhere("FileId", fileId);

    // Every row for the file goes into a single Registry, which callers can then search by key.
    return new Registry(super.loadList(query, con));
  }
}
