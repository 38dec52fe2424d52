/*
 * Loads one UploadedFile by id through UploadedFileDbMap, which reads the same files table as
 * ContentFileDbMap but maps fewer columns and uses a different action enum.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.UploadedFile;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.UploadedFileDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;

/**
 * Loads uploaded files from the files table.
 */
public class UploadedFileDbLoaderImpl extends NewBaseDbLoader<UploadedFile> implements UploadedFileDbLoader
{
  public UploadedFile loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(UploadedFileDbMap.MAP);
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }
}
