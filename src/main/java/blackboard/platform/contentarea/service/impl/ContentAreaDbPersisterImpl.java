/*
 * Writes content areas, their attached files and their comments to the database. Content area rows
 * go through the base persister with ContentAreaDbMap.MAP, while attachment and comment rows go to
 * their own persisters with the content-area file and comment maps. Each method without a
 * Connection passes null to its overload. Deleting removes the attachment rows before the content
 * area row, inside one transaction. Copying saves the content area as a new row, registers an
 * attachment row for each source file against it, then copies the files on disk from the source's
 * root directory to the new one.
 */
package blackboard.platform.contentarea.service.impl;

import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.contentarea.ContentArea;
import blackboard.platform.contentarea.service.AttachmentDbPersister;
import blackboard.platform.contentarea.service.CommentDbPersister;
import blackboard.platform.contentarea.service.ContentAreaDbLoader;
import blackboard.platform.contentarea.service.ContentAreaDbPersister;
import blackboard.platform.filesystem.FileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.List;

public class ContentAreaDbPersisterImpl
extends NewBaseDbPersister<ContentArea> 
    implements ContentAreaDbPersister
{
  
    public ContentAreaDbPersisterImpl()
    {
      super(false);
    } 

  public void persist(ContentArea contentArea)
      throws ValidationException, PersistenceException 
  {
    persist(contentArea, null);
  }

  public void persist(ContentArea contentArea, Connection con)
      throws ValidationException, PersistenceException 
  {
    doPersist(ContentAreaDbMap.MAP, contentArea, con);
  }
  
  

  public void deleteById(final Id id)
      throws KeyNotFoundException, PersistenceException 
  {
    this.deleteById(id, null);
  }

  public void deleteById(final Id id, Connection con) throws KeyNotFoundException, PersistenceException 
  {
      // The anonymous transaction captures id from the enclosing method; its run receives the
      // connection picked by performTransaction, whose parameter shadows the outer con.
      DatabaseTransaction dt = new DatabaseTransaction(getClass().getName())
      {
          // Both deletes share the transaction's connection, so the attachment rows and the
          // content area row are removed as one unit of work.
          @Override
          public void run(Connection con) 
              throws PersistenceException
          {             
        	  // first delete the content area files
              AttachmentDbPersister.Default.getInstance().deleteByEntityId(id, ContentAreaDbMap.CONTENT_AREA_FILE_MAP, con); 
              // delete the ContentArea object itself
              runQuery(new DeleteByIdQuery(ContentAreaDbMap.MAP, "id", id), con);  
          }
      };
      try
      {
          // Handing over the caller's con lets the delete join a transaction the caller already
          // has open. A ValidationException from performTransaction is rewrapped because this
          // method declares only persistence failures.
          ConnectionManager.getDefaultInstance().performTransaction(dt, con);
      }
      catch(ValidationException e)
      {
          throw new PersistenceException(e);
      }
  }
  
  
  /**
   * Copies the ContentArea and it's files, (not the Comments).
   * 
   * @see blackboard.platform.contentarea.service.ContentAreaDbPersister#copy(blackboard.platform.contentarea.ContentArea)
   */
  public ContentArea copy(ContentArea source) throws ValidationException, PersistenceException
  {
      return copy(source, null);
  }
  
  

  
  /**
   * Copies the ContentArea and it's files, (not the Comments).
   * 
   * @see blackboard.platform.contentarea.service.ContentAreaDbPersister#copy(blackboard.platform.contentarea.ContentArea, java.sql.Connection)
   */
  public ContentArea copy(final ContentArea source, Connection existing) throws ValidationException, PersistenceException
  {
      // A named local class is used so run can store the copy in _result, which is read back
      // through getResult once performTransaction returns.
      final class CopyTransaction
      extends DatabaseTransaction
      {
          
          CopyTransaction()
          {
              super(CopyTransaction.class.getName());
          }
          
          
          /**
           * target is the same object as source, so the setParentId and setId calls below change
           * the object the caller passed in; the copy and the caller's reference end up being one
           * instance.
           */
          @Override
          public void run(Connection con)
              throws PersistenceException, ValidationException
          {
              //copy ContentArea with files
              
              ContentArea target = source;
              
              // Both ids are read before the id is reset below: sourceId is still needed
              // afterwards to find the source's file directory.
              Id sourceId = source.getId();
              Id parentId = source.getParentId();
              
              // A top-level content area, with no parent id, becomes the parent of its copy. A
              // copy of a copy keeps the parent it already has, so every copy points back to the
              // first source.
              if (parentId==null || !parentId.isSet())
              {
                  target.setParentId(sourceId);
              }

              //load files using the transaction's connection
              List<Attachment> attachments = ContentAreaDbLoader.Default.getInstance().loadFiles(target.getId(),con);
              
              // The files must be loaded before this reset, because loadFiles is keyed by the id
              // cleared here; doPersist is then called with the unset id.
              target.setId(Id.UNSET_ID);
              
              //copy db table data-fk in the same connection first
              doPersist(ContentAreaDbMap.MAP, target, con);

              ////////////////////////////////////////////////
              //copy the physical files
              ////////////////////////////////////////////////
              FileManager fm = FileSystemServiceFactory.getInstance().getFileManager(ContentArea.DATA_TYPE);

              // Both file-system and I/O failures are rethrown as PersistenceException, so any
              // failure while copying files fails the whole transaction together with the rows
              // already written.
              try
              {
                  File sourceRoot = fm.getRootDirectory(sourceId);

                  // With no attachments, no attachment rows are added, but the directory copy
                  // below still runs.
                  if (attachments!=null && !attachments.isEmpty())
                  {
                      for (Attachment fileAttachment : attachments)
                      {
                          // The file name goes through getSafeFile before it is resolved under the
                          // source root. The copy made next is told not to copy the local file,
                          // because the whole directory is copied afterwards.
                          fileAttachment.setFile(new File(sourceRoot, FileUtil.getSafeFile(fileAttachment.getFileName())));

                          //create virtual copy of the attachment
                          Attachment newAttachment = Attachment.copy(fileAttachment, Attachment.CopyMode.DO_NOT_COPY_LOCAL_FILE);

                          //create db table record entry for the virtual attachment itself
                          addFile(target.getId(), newAttachment, con);                
                      }
                  }
                  //copy physical file from source FS dir to target FS dir
                  FileUtil.copyDirectoryFiles(sourceRoot, fm.getRootDirectory(target.getId()));
              } catch (FileSystemException e)
              {
                  throw new PersistenceException(e);
              } catch (IOException e)
              {
                  throw new PersistenceException(e);
              }
              //return the new (target) content area
              _result = target;
          }
          
      }

      CopyTransaction dt = new CopyTransaction();
      
      // existing may be null; the copy then runs on whatever connection performTransaction
      // provides.
      ConnectionManager.getDefaultInstance().performTransaction(dt, existing);
      
      // getResult returns Object, so it is cast back; it holds the target set at the end of run.
      ContentArea target = (ContentArea)dt.getResult();
      return target;
  }


  /**
   * 
   * @see blackboard.platform.contentarea.service.ContentAreaDbPersister#persistComment(blackboard.persist.Id, blackboard.platform.contentarea.Comment, java.sql.Connection)
   */
  public void persistComment(Id caId, Comment comment, Connection con) 
      throws PersistenceException, ValidationException
  {
      // caId ties the comment to its content area, and the content-area comment map selects the
      // comment table.
      CommentDbPersister.Default.getInstance().persist(caId, comment, ContentAreaDbMap.CONTENT_AREA_COMMENT_MAP, con);
  }


  /**
   * 
   * @see blackboard.platform.contentarea.service.ContentAreaDbPersister#persistComment(blackboard.persist.Id, blackboard.platform.contentarea.Comment)
   */
  public void persistComment(Id caId, Comment comment)
      throws PersistenceException, ValidationException 
  {
      this.persistComment(caId, comment, null);
  }


  /**
   * 
   * @see blackboard.platform.contentarea.service.ContentAreaDbPersister#deleteComment(blackboard.persist.Id, java.sql.Connection)
   */
  public void deleteComment(Id commentId, Connection con)
      throws PersistenceException 
  {
      // Deleting needs only the comment's own id; no content-area map is passed.
      CommentDbPersister.Default.getInstance().deleteByCommentId(commentId, con);
  }


  /**
   * 
   * @see blackboard.platform.contentarea.service.ContentAreaDbPersister#deleteComment(blackboard.persist.Id)
   */
  public void deleteComment(Id commentId)
      throws PersistenceException 
  {
      this.deleteComment(commentId, null);
  }

 
  
  /**
   * 
   * @see blackboard.platform.contentarea.service.ContentAreaDbPersister#addFile(blackboard.persist.Id, blackboard.platform.contentarea.Attachment, java.sql.Connection)
   */
  public void addFile(Id caId, Attachment attachment, Connection con)
      throws PersistenceException, ValidationException 
  {
      // The copy transaction also calls this, with its own connection, so that new attachment rows
      // join the copy.
      AttachmentDbPersister.Default.getInstance().persist(caId, attachment, ContentAreaDbMap.CONTENT_AREA_FILE_MAP, con);
  }

  
  
  /**
   * 
   * @see blackboard.platform.contentarea.service.ContentAreaDbPersister#addFile(blackboard.persist.Id, blackboard.platform.contentarea.Attachment)
   */
  public void addFile(Id caId, Attachment attachment)
      throws PersistenceException, ValidationException 
  {
      this.addFile(caId, attachment, null);
  }

  
  
  /**
   * 
   * @see blackboard.platform.contentarea.service.ContentAreaDbPersister#removeFile(blackboard.persist.Id, java.sql.Connection)
   */
  public void removeFile(Id fileId, Connection con)
      throws PersistenceException 
  {
      // The file row is removed by its own id through the content-area file map; files on disk are
      // not touched here.
      AttachmentDbPersister.Default.getInstance().deleteByFileId(fileId, ContentAreaDbMap.CONTENT_AREA_FILE_MAP, con);
  }



  /**
   * 
   * @see blackboard.platform.contentarea.service.ContentAreaDbPersister#removeFile(blackboard.persist.Id)
   */
  public void removeFile(Id fileId)
      throws PersistenceException 
  {
      removeFile(fileId, null);
  }

}
