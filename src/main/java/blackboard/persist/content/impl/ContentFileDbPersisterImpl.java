/*
 * Saves a content file's files row and then its dependent rows, and deletes them in the opposite
 * order. persist writes the file through ContentFileDbMap, copies the file id into each registry
 * entry and child file, and writes those through the registry persister and ChildFileDbMap on the
 * same connection. deleteById removes the registry rows and child rows keyed by the file id before
 * removing the files row.
 */
package blackboard.persist.content.impl;

import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.content.ChildFile;
import blackboard.data.content.ContentFile;
import blackboard.data.registry.FileRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentFileDbPersister;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.registry.FileRegistryEntryDbPersister;
import blackboard.persist.registry.impl.FileRegistryEntryDbMap;

import java.sql.Connection;

/**
 * Writes the files row of a ContentFile with its registry entries and child files, and deletes
 * them together.
 */
public class ContentFileDbPersisterImpl extends NewBaseDbPersister<BbObject> implements ContentFileDbPersister
{
  public void persist(ContentFile contentFile) throws ValidationException, PersistenceException
  {
    persist(contentFile, null);
  }

  /**
   * The files row is saved first, so its id is there for the registry entries and child files.
   */
  public void persist(ContentFile contentFile, Connection con) throws ValidationException, PersistenceException
  {
    super.doPersist(ContentFileDbMap.MAP, contentFile, con);

    if (contentFile.getRegistry() != null)
    {
      FileRegistryEntryDbPersister regPersister = (FileRegistryEntryDbPersister) getPersister("FileRegistryEntryDbPersister");
      for (Object entry : contentFile.getRegistry().entries())
      {
        FileRegistryEntry regEntry = (FileRegistryEntry) entry;
        // Each entry is pointed at this file just before it is saved, even if it already carried
        // another file id.
        regEntry.setFileId(contentFile.getId());
        regPersister.persist(regEntry, con);
      }
    }

    for (ChildFile child : contentFile.getChildFiles())
    {
      child.setParentId(contentFile.getId());
      // Child files go through the same base doPersist as the parent, only with ChildFileDbMap,
      // and on the same connection.
      super.doPersist(ChildFileDbMap.MAP, child, con);
    }
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Registry and child rows refer to the file by its id, so they are deleted first and the files
    // row last.
    SimpleDeleteQuery regQuery = new SimpleDeleteQuery(FileRegistryEntryDbMap.MAP);
    regQuery.addWhere("FileId", id);
    runQuery(regQuery, con);

    SimpleDeleteQuery childQuery = new SimpleDeleteQuery(ChildFileDbMap.MAP);
    childQuery.addWhere("ParentId", id);
    runQuery(childQuery, con);

    SimpleDeleteQuery query = new SimpleDeleteQuery(ContentFileDbMap.MAP);
    query.addWhere("id", id);
    runQuery(query, con);
  }
}
