/*
 * Writes and deletes file attachments for an owning entity, keeping three things in step: the
 * attachment row in the files table, the owning entity's link record, and the physical file under
 * the entity's root directory. Each public operation wraps its work in a DatabaseTransaction run
 * by the default ConnectionManager, and each has an overload that passes a null connection.
 * Deletes remove database rows first and files last, then prune emptied directories. The
 * EntityPersister variants let the caller save its own entity inside the same transaction, before
 * files are moved or deleted.
 */
package blackboard.platform.contentarea.service.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.contentarea.service.AttachmentDbLoader;
import blackboard.platform.contentarea.service.AttachmentDbPersister;
import blackboard.platform.filesystem.FileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.util.FileUtil;
import blackboard.util.FileUtilEx;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.List;

/**
 * Implementation of the {@link AttachmentDbPersister}.
 * 
 */
public class AttachmentDbPersisterImpl extends NewBaseDbPersister<Identifiable> implements AttachmentDbPersister
{
  /**
   * The persister holds no state of its own; every public method receives its map or entity
   * persister per call.
   */
  public AttachmentDbPersisterImpl()
  {
    super(false);
  }

  /**
   * Deletes every attachment row linked to entityId through the given join map, then clears the
   * entity's attachment directory, all inside one DatabaseTransaction. A ValidationException from
   * the transaction reaches the caller wrapped in PersistenceException.
   */
  public void deleteByEntityId(final Id entityId, final DbObjectMap map, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    DatabaseTransaction dt = new DatabaseTransaction(getClass().getName())
    {
      public void run(Connection con) throws PersistenceException
      {
        // load up all the attachments
        List<List<Object>> objects = AttachmentDbLoader.Default.getInstance().loadObjectsByEntityId(entityId, map, con);
        for (List<Object> object : objects)
        {
          // Each loaded row is a list whose element at index 1 is the EntityAttachment link
          // record; its attachment id selects the files row to delete.
          EntityAttachment ea = (EntityAttachment) object.get(1);
          runQuery(new DeleteByIdQuery(AttachmentDbMap.MAP, "id", ea.getAttachmentId()), con);
        }

        // Make sure that there is no file remaining.
        deleteAllEntityFiles(entityId);
      }
    };

    try
    {
      ConnectionManager.getDefaultInstance().performTransaction(dt, con);
    }
    catch (ValidationException e)
    {
      throw new PersistenceException(e);
    }
  }

  public void deleteByEntityId(Id entityId, DbObjectMap map) throws KeyNotFoundException, PersistenceException
  {
    // Same as the three-argument form, with null handed to performTransaction as the connection.
    deleteByEntityId(entityId, map, null);
  }

  /**
   * Deletes one attachment by its files id, together with its file on disk. The loader returns a
   * pair: index 0 is the Attachment, needed for its file name, and index 1 is the
   * EntityAttachment, needed for the owning entity's directory. Both are read before the row is
   * removed, so the file can still be located afterwards.
   */
  public void deleteByFileId(final Id fileId, final DbObjectMap map, Connection con) throws KeyNotFoundException,
    PersistenceException
  {
    DatabaseTransaction dt = new DatabaseTransaction(getClass().getName())
    {
      public void run(Connection con) throws PersistenceException
      {
        // load up the attachment
        List<Object> objects = AttachmentDbLoader.Default.getInstance().loadObjectByFileId(fileId, map, con);
        Attachment attachment = (Attachment) objects.get(0);
        EntityAttachment ea = (EntityAttachment) objects.get(1);

        // Unlike the other deletes, this one removes the files row through a DeleteProcedureQuery
        // with an id parameter rather than a DeleteByIdQuery.
        DeleteProcedureQuery query = new DeleteProcedureQuery(AttachmentDbMap.MAP);
        query.addParameter("id", fileId);
        runQuery(query, con);
        // The file is removed only after the database delete returns; a failure here is thrown as
        // PersistenceException from inside the transaction.
        deleteEntityFile(attachment, ea.getEntityId());
      }
    };

    try
    {
      ConnectionManager.getDefaultInstance().performTransaction(dt, con);
    }
    catch (ValidationException e)
    {
      throw new PersistenceException(e);
    }
  }

  public void deleteByFileId(Id fileId, DbObjectMap map) throws KeyNotFoundException, PersistenceException
  {
    deleteByFileId(fileId, map, null);
  }
  
  /**
   * Deletes an attachment whose owner is saved by the caller's EntityPersister. The entity is
   * persisted with null as the attachment before the files row goes, and the id it returns locates
   * the directory holding the file.
   */
  public void deleteByFileId(final EntityPersister entityPersister, final Id fileId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    DatabaseTransaction dt = new DatabaseTransaction(getClass().getName())
    {
      public void run(Connection con) throws PersistenceException, ValidationException
      {
        // load up the attachment
        Attachment attachment = AttachmentDbLoader.Default.getInstance().loadById(fileId);

        // Persist and get Id of entityPersister before deleting the attachment host.
        Identifiable identifiable = entityPersister.persistEntity(null, con);
        Id id = identifiable.getId();

        runQuery(new DeleteByIdQuery(AttachmentDbMap.MAP, "id", fileId), con);
        deleteEntityFile(attachment, id);
      }
    };

    try
    {
      ConnectionManager.getDefaultInstance().performTransaction(dt, con);
    }
    catch (ValidationException e)
    {
      throw new PersistenceException(e);
    }
  }

  public void deleteByFileId(EntityPersister entityPersister, Id fileId) throws KeyNotFoundException, PersistenceException
  {
    deleteByFileId(entityPersister, fileId, null);
  }

  /**
   * Removes the file under both names it may carry on disk: FileUtil.getSafeFile(name), the form
   * that persist writes, and FileUtil.encodeFileName(name). Any exception, including one from the
   * directory lookup, is wrapped in PersistenceException.
   */
  private void deleteEntityFile(final Attachment attachment, final Id entityId) throws PersistenceException
  {
    try
    {
      File attachmentDir = getEntityAttachmentDir(entityId);

      // Delete the linked file under both its safe and its encoded name
      FileUtil.delete(new File(attachmentDir, FileUtil.getSafeFile(attachment.getFileName())));
      FileUtil.delete(new File(attachmentDir, FileUtil.encodeFileName(attachment.getFileName())));

      // Delete parent directories if empty
      deleteAttachmentParentDirs(attachmentDir);
    }
    catch (Exception e)
    {
      throw new PersistenceException(e);
    }
  }
  
  /**
   * Deletes every entry listed in the entity's directory, not only the files known to the
   * database, then prunes empty directories.
   */
  private void deleteAllEntityFiles(final Id entityId) throws PersistenceException
  {
    try
    {
      File attachmentDir = getEntityAttachmentDir(entityId);
      
     File[] attachments = attachmentDir.listFiles();
     // listFiles returns null when the directory is missing or unreadable, so in that case the
     // method skips straight to pruning.
     if (attachments != null)
     {
      for (File attachment : attachments)
      {
       FileUtil.delete(attachment);
      }
     }
      
      // Delete parent directories if empty
      deleteAttachmentParentDirs(attachmentDir);
    }
    catch (Exception e)
    {
      throw new PersistenceException(e);
    }
  }
  
  /**
   * Resolves the entity's on-disk root through the FileManager registered for the id's data type;
   * persist uses the same lookup, so writes and deletes agree on the location.
   */
  private File getEntityAttachmentDir(final Id entityId) throws FileSystemException
  {
    FileManager fm = FileSystemServiceFactory.getInstance().getFileManager(entityId.getDataType());
    return fm.getRootDirectory(entityId);
  }

  /**
   * Both delete helpers end here, passing the VI data directory from FileSystemServiceFactory as
   * the second argument to FileUtilEx.deleteEmptyDirectories.
   */
  private void deleteAttachmentParentDirs(File attachmentDir) throws FileSystemException
  {
    File viRootDir = FileSystemServiceFactory.getInstance().getVIDataDirectory();
    FileUtilEx.deleteEmptyDirectories(attachmentDir, viRootDir);
  }

  /**
   * Saves an attachment and links it to entityId through the caller's join map, in one
   * transaction. The files row must be saved first: attachment.getId() is read only after that
   * save, so the link row carries the attachment's id as it stands then.
   */
  public void persist(final Id entityId, final Attachment attachment, final DbObjectMap map, Connection con)
    throws ValidationException, PersistenceException
  {
    DatabaseTransaction dt = new DatabaseTransaction(getClass().getName())
    {
      public void run(Connection con) throws PersistenceException, ValidationException
      {
        try
        {
          // For LOCAL storage, the link name is the entity's web root directory with the file name
          // appended by plain concatenation, for example a web root ending in "/" followed by
          // "notes.pdf".
          if (attachment.getStorageType() == Attachment.StorageType.LOCAL)
          {
            FileManager fm = FileSystemServiceFactory.getInstance().getFileManager(entityId.getDataType());
            attachment.setLinkName(fm.getWebRootDirectory(entityId) + attachment.getFileName());
  
            doPersist(AttachmentDbMap.MAP, attachment, con);
  
            EntityAttachment ea = new EntityAttachment();
            ea.setEntityId(entityId);
            ea.setAttachmentId(attachment.getId());
  
            doPersist(map, ea, con);
  
            // move file
            File dir = fm.getRootDirectory(entityId);
            // The directory is created before the move. The target name uses FileUtil.getSafeFile,
            // matching the first name deleteEntityFile removes. When getFile() is null, only the
            // rows are saved.
            FileUtilEx.mkdirs(dir);
            if (attachment.getFile() != null)
            {
              FileUtil.moveFile(attachment.getFile(), new File(dir, FileUtil.getSafeFile(attachment.getFileName())));
            }
          }
          else
          {
            // Non-LOCAL attachments get the same two rows, but no link name, no directory and no
            // file move.
            doPersist(AttachmentDbMap.MAP, attachment, con);
  
            EntityAttachment ea = new EntityAttachment();
            ea.setEntityId(entityId);
            ea.setAttachmentId(attachment.getId());
  
            doPersist(map, ea, con);
          }
        }
        catch (IOException e)
        {
          // I/O and filesystem failures from the LOCAL branch reach the caller as
          // PersistenceException, thrown from inside the transaction.
          throw new PersistenceException(e);
        }
        catch (FileSystemException e)
        {
          throw new PersistenceException(e);
        }
      }
    };

    // Unlike the delete methods, this does not catch ValidationException; it propagates to the
    // caller as declared.
    ConnectionManager.getDefaultInstance().performTransaction(dt, con);
  }

  public void persist(Id entityId, Attachment attachment, DbObjectMap map) throws ValidationException, PersistenceException
  {
    persist(entityId, attachment, map, null);
  }

  /**
   * Persist file attachment for entity which requires entity to be saved before creating attachment. Creates attachment
   * and calls persist on entity persist (allowing persist entity to set file attachment on entity) before creating
   * attachment files.
   * 
   * @param entityPersister persist method for entity receiving attachment
   * @param attachment attachment object to be saved
   * @param con database connection
   * @throws ValidationException
   * @throws PersistenceException
   * 
   * @see AttachmentDbPersister.EntityPersister#persistEntity(Attachment, Connection)
   */
  public void persist(final EntityPersister entityPersister, final Attachment attachment, Connection con) throws ValidationException, PersistenceException
  {
    // The files row is saved before persistEntity, so the attachment already has its id when the
    // caller's persister receives it. The entity id that comes back names the directory for the
    // file. No EntityAttachment row is written in this variant.
    DatabaseTransaction dt = new DatabaseTransaction(getClass().getName())
    {
      public void run(Connection con) throws PersistenceException, ValidationException
      {
        if (attachment.getStorageType() == Attachment.StorageType.LOCAL)
        {
          doPersist(AttachmentDbMap.MAP, attachment, con);

          Identifiable identifiable = entityPersister.persistEntity(attachment, con);
          Id entityId = identifiable.getId();
          
          // Without a source file, nothing is moved, but the attachment row and the entity remain
          // saved.
          if (attachment.getFile() != null)
          {
            try
            {
              // move file
              File dir = FileSystemServiceFactory.getInstance().getFileManager(entityId.getDataType()).getRootDirectory(entityId);
              FileUtilEx.mkdirs(dir);
                FileUtil.moveFile(attachment.getFile(), new File(dir, FileUtil.getSafeFile(attachment.getFileName())));
            }
            catch (IOException e)
            {
              throw new PersistenceException(e);
            }
            catch (FileSystemException e)
            {
              throw new PersistenceException(e);
            }
          }
        }
        else
        {
          // Non-LOCAL storage saves the same two records and ignores the returned entity, because
          // no directory is needed.
          doPersist(AttachmentDbMap.MAP, attachment, con);

          entityPersister.persistEntity(attachment, con);
        }
      }
    };

    ConnectionManager.getDefaultInstance().performTransaction(dt, con);
  }
  
  /**
   * Persist file attachment for entity which requires entity to be saved before creating attachment. Creates attachment
   * and calls persist on entity persist (allowing persist entity to set file attachment on entity) before creating
   * attachment files.
   * 
   * @param entityPersister persist method for entity receiving attachment
   * @param attachment attachment object to be saved
   * @throws ValidationException
   * @throws PersistenceException
   * 
   * @see AttachmentDbPersister.EntityPersister#persistEntity(Attachment, Connection)
   */
  public void persist(EntityPersister entityPersister, Attachment attachment) throws ValidationException, PersistenceException
  {
    persist(entityPersister, attachment, null);
  }
}
