package blackboard.platform.portfolio.service.impl;

import blackboard.base.FormattedText;
import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.contentarea.service.AttachmentDbPersister;
import blackboard.platform.filesystem.FileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.PortfolioStyleFileManager;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.portfolio.PortfolioStyle;
import blackboard.platform.portfolio.service.PortfolioStyleDbLoader;
import blackboard.platform.portfolio.service.PortfolioStyleDbPersister;
import blackboard.util.ExceptionUtil;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;

public class PortfolioStyleDbPersisterImpl extends NewBaseDbPersister<PortfolioStyle> implements
    PortfolioStyleDbPersister
{

  public PortfolioStyleDbPersisterImpl()
  {
    super(false);
  }

  public void persist(final PortfolioStyle style) throws ValidationException, PersistenceException
  {
    persist(style, (Connection) null);
  }

  /**
   * Persist the first argument, using the connection that is passed in, if any.
   * 
   * Operations inside this method:
   * 1. if an old attachment exists, remove it and its background image file.
   * 2. if there is no new background image, clear the image reference on the style and persist it.
   * 3. persist the new attachment and backfill its id to the background image id of the style object.
   * 4. do the persist. 
   */
  // If removing an orphaned background image file fails, a warning is logged instead of throwing an exception.
  public void persist(final PortfolioStyle style, Connection con) throws ValidationException,
      PersistenceException
  {
    // Once the attachment has been handled, only the style row is written and the background image
    // is left alone. The flag is set at the end of the transaction below, so a repeated persist of
    // the same object skips attachment work.
    if (style.isAttachmentPersisted())
    {
      doPersist(PortfolioStyleDbMap.MAP, style, con);
      return;
    }
    // Run in a transaction; the given Connection, if any, is used by the transaction.
    DatabaseTransaction dt = new DatabaseTransaction(PortfolioStyleDbPersisterImpl.this.getClass()
        .getName())
    {
      @Override
      public void run(Connection con) throws PersistenceException, ValidationException
      {
        final Attachment backgroundImage = style.getBackgroundImage();
        // Read before anything changes. At this point the style still points at the old
        // attachment.
        Id oldImageId = style.getBackgroundImageId();
        // 1. if old attachment entry exists, delete it and its background image file.
        if (oldImageId != null && oldImageId.isSet())
        {
          try
          {
            // The callback writes the style only when no new image is given. With a new image, the
            // row is rewritten in step 3 with the new attachment id.
            AttachmentDbPersister.Default.getInstance().deleteByFileId(new AttachmentDbPersister.EntityPersister()
            {
              public Identifiable persistEntity(Attachment attachment, Connection con)
                  throws PersistenceException, ValidationException
              {
                // 2. Remove the old background image file reference from the style object 
                // when no new background image has been provided.
                if (backgroundImage == null)
                {
                  style.setBackgroundImage(null);
                  style.setBackgroundImageId(Id.UNSET_ID);
                  doPersist(PortfolioStyleDbMap.MAP, style, con);
                }

                return style;
              }
            }, oldImageId);
          }
          catch (Throwable t)
          {
            // do nothing here just log a warning and proceed with orphaned file.
            ExceptionUtil.checkForThreadDeath(t);
            // A failed delete of the old attachment does not abort the transaction. Any remaining
            // work still runs.
            LogServiceFactory.getInstance().logWarning("orphaned background image file", t);
          }
        }
        if (backgroundImage != null)
        {
          // 3. persist the new image file and save the attachment entry in the database.
          AttachmentDbPersister.Default.getInstance().persist(new AttachmentDbPersister.EntityPersister()
          {
            public Identifiable persistEntity(Attachment attachment, Connection con)
                throws PersistenceException, ValidationException
            {
              // save the new attachment id to the background image id of the style object.
              style.setBackgroundImageId(attachment.getId());
              // 4. Now we are safe to persist the style object.
              doPersist(PortfolioStyleDbMap.MAP, style, con);
              return style;
            }
          }, backgroundImage, con);
        }
        else
        {
          // No new background image: write the style row itself.
          doPersist(PortfolioStyleDbMap.MAP, style, con);
        }

        // Set last, so an exception thrown earlier leaves the flag false and the next persist
        // repeats the attachment steps.
        style.setAttachmentPersisted(true);
      }
    };
    ConnectionManager.getDefaultInstance().performTransaction(dt, con);
  }

  /**
   * Copies a PortfolioStyle and associated folder.
   * 
   * @param sourceId
   *          The portfolio style id of the PortfolioStyle object to be copied
   * @return a PortfolioStyle object that corresponds of a copy of the input parameter.
   * @throws ValidationException 
   * @throws PersistenceException 
   */
  public PortfolioStyle copy(Id sourceId, Connection con)
      throws ValidationException, PersistenceException
  {
    class CopyTransaction extends DatabaseTransaction
    {
      CopyTransaction()
      {
        super(CopyTransaction.class.getName());
      }

      public void run(Connection con) throws PersistenceException, ValidationException
      {
        // The loaded source object is changed in place to become the copy.
        PortfolioStyle target = PortfolioStyleDbLoader.Default.getInstance().loadById(sourceId, con);

        Attachment sourceAttachment = target.getBackgroundImage();
        // The id and image are cleared so doPersist inserts a new row instead of updating the
        // source. The image is attached again once the new id exists.
        target.setId(Id.UNSET_ID);
        target.setBackgroundImage(null);
        target.setBackgroundImageId(Id.UNSET_ID);

        // persist style so we can generate an id for the target.
        doPersist(PortfolioStyleDbMap.MAP, target, con);

        if (sourceAttachment != null)
        {
          FileManager fm = FileSystemServiceFactory.getInstance().getFileManager(
              PortfolioStyle.DATA_TYPE);
          try
          {
            // The source file is found under the source style's root directory, by the stored file
            // name passed through getSafeFile.
            sourceAttachment.setFile(new File(fm.getRootDirectory(sourceId), FileUtil
                .getSafeFile(sourceAttachment.getFileName())));
            // Only the attachment entry is copied here. The files themselves are copied with the
            // whole folder by copyFileContentFolder.
            target.setBackgroundImage(Attachment.copy(sourceAttachment,
                Attachment.CopyMode.DO_NOT_COPY_LOCAL_FILE));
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

        // update any local URL references in text content
        FormattedText newHeader = replaceSourceFolderByTarget(target.getHeader(), sourceId,
            target.getId());
        FormattedText newFooter = replaceSourceFolderByTarget(target.getFooter(), sourceId,
            target.getId());
        target.setHeader(newHeader);
        target.setFooter(newFooter);

        // save style again since parts of it changed
        persist(target, con);

        try
        {
          // The folder copy runs after the database writes. A failure is wrapped so the whole copy
          // transaction fails.
          PortfolioStyleFileManager.copyFileContentFolder(sourceId, target.getId());
        }
        catch (FileSystemException e)
        {
          throw new PersistenceException(e);
        }
        catch (IOException e)
        {
          throw new PersistenceException(e);
        }

        // copy reads this through getResult after the transaction completes.
        _result = target;
      }

      private FormattedText replaceSourceFolderByTarget(FormattedText sourceFormattedText,
          Id sourceId, Id id)
      {
        // For example, with source external id S and target T, "portfolio/style/S/bg.png" becomes
        // "portfolio/style/T/bg.png". Null text, or text without the prefix, is returned
        // unchanged.
        String prefix = "portfolio/style/" + sourceId.toExternalString();
        if (sourceFormattedText != null && sourceFormattedText.getText().indexOf(prefix) != -1)
        {
          String targetPrefix = "portfolio/style/" + id.toExternalString();
          String newText = sourceFormattedText.getText().replace(prefix, targetPrefix);
          return new FormattedText(newText, sourceFormattedText.getType());
        }
        else
        {
          return sourceFormattedText;
        }
      }
    }
    CopyTransaction ct = new CopyTransaction();
    ConnectionManager.getDefaultInstance().performTransaction(ct, con);
    PortfolioStyle target = (PortfolioStyle) ct.getResult();
    return target;
  }

  /**
   * Copies a PortfolioStyle and associated folder.
   * 
   * @param id
   *          The portfolio style id of the PortfolioStyle object to be copied
   * @return a PortfolioStyle object that corresponds of a copy of the input parameter.
   * @throws ValidationException 
   * @throws PersistenceException 
   */
  public PortfolioStyle copy(Id id) throws PersistenceException, ValidationException
  {
    return copy(id, null);
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  /**
   * If there is an orphaned background image file, log a warning instead of throwing an exception.
   */
  public void deleteById(final Id id, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    // valid option to have the id not found
    PortfolioStyle s;
    try
    {
      s = PortfolioStyleDbLoader.Default.getInstance().loadById(id, con);
    }
    catch (KeyNotFoundException e)
    {
      // A style that does not exist is treated as already deleted.
      return;
    }
    final PortfolioStyle style = s;
    Id imageId = style.getBackgroundImageId();
    // With an image, the attachment and the style row are deleted in one transaction. If the
    // attachment delete fails, it is logged and the row is still deleted.
    if (imageId != null && imageId.isSet())
    {
      DatabaseTransaction dt = new DatabaseTransaction(PortfolioStyleDbPersisterImpl.this.getClass()
          .getName())
      {
        @Override
        public void run(Connection con) throws PersistenceException
        {
          try
          {
            AttachmentDbPersister.Default.getInstance().deleteByFileId(new AttachmentDbPersister.EntityPersister()
            {
              public Identifiable persistEntity(Attachment attachment, Connection con)
              {
                // Nothing is written here; the callback only returns the loaded style.
                return style;
              }
            }, imageId);
          }
          catch (Throwable t)
          {
            ExceptionUtil.checkForThreadDeath(t);
            LogServiceFactory.getInstance().logWarning("orphaned background image file", t);
          }
          runQuery(new DeleteByIdQuery(PortfolioStyleDbMap.MAP, "id", id), con);
        }
      };
      try
      {
        ConnectionManager.getDefaultInstance().performTransaction(dt, con);
      }
      catch (ValidationException e)
      {
        // performTransaction declares ValidationException, but this method cannot, so it is
        // wrapped.
        throw new PersistenceException(e);
      }
    }
    else
    {
      // Without an image, the row is deleted directly with no transaction of its own.
      runQuery(new DeleteByIdQuery(PortfolioStyleDbMap.MAP, "id", id), con);
    }
  }

}
