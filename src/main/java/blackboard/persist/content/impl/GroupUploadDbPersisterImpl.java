/*
 * Saves a group upload in two steps on the given connection: first its uploaded file, through the
 * persister registered as UploadedFileDbPersister, then the group_uploads row.
 */
package blackboard.persist.content.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.data.content.GroupUpload;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.GroupUploadDbPersister;
import blackboard.persist.content.UploadedFileDbPersister;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;

public class GroupUploadDbPersisterImpl extends NewBaseDbPersister<Identifiable> implements GroupUploadDbPersister
{

  public GroupUploadDbPersisterImpl()
  {
    super();
  }

  public void persist(GroupUpload groupUpload, Connection con) throws PersistenceException, ValidationException
  {
    // The file is saved first so that syncFileId has already run by the time doPersist reads
    // FileId into files_pk1.
    persistFile(groupUpload, con);
    
    super.doPersist(GroupUploadDbMap.MAP, groupUpload, con);
  }

  private void persistFile(GroupUpload groupUpload, Connection con) throws PersistenceException, ValidationException
  {
    UploadedFileDbPersister persister = (UploadedFileDbPersister)getPersister("UploadedFileDbPersister");
    persister.persist(groupUpload.getFile(), con);
    groupUpload.syncFileId();
  }
}
