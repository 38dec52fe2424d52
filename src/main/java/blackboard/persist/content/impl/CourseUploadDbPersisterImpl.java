/*
 * Saves a CourseUpload by first persisting its UploadedFile through the UploadedFileDbPersister,
 * then calling syncFileId, then writing the upload row with CourseUploadDbMap.MAP. Both writes use
 * the caller's connection.
 */
package blackboard.persist.content.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.data.content.CourseUpload;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.CourseUploadDbPersister;
import blackboard.persist.content.UploadedFileDbPersister;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;

/**
 * A db persister for the CourseUpload object.
 * 
 * @see blackboard.persist.impl.NewBaseDbPersister
 */
public class CourseUploadDbPersisterImpl extends NewBaseDbPersister<Identifiable>
    implements CourseUploadDbPersister
{
  public CourseUploadDbPersisterImpl()
  {
  }

  /**
   * @see blackboard.persist.content.CourseUploadDbPersister#persist(blackboard
   *      .data.content.CourseUpload, java.sql.Connection)
   */
  public void persist(CourseUpload courseUpload, Connection con)
      throws PersistenceException, ValidationException
  {
    // The file must be persisted before the upload row so that the synced file id exists when
    // doPersist writes files_pk1.
    persistFile(courseUpload, con);
    super.doPersist(CourseUploadDbMap.MAP, courseUpload, con);
  }

  private void persistFile(CourseUpload courseUpload, Connection con)
      throws PersistenceException, ValidationException
  {
    final UploadedFileDbPersister persister = (UploadedFileDbPersister) getPersister("UploadedFileDbPersister");
    // The upload's file is saved on the same connection as the upload row.
    persister.persist(courseUpload.getFile(), con);

    // We have to sync the file id
    courseUpload.syncFileId();
  }
}
