package blackboard.platform.contentarea;

import blackboard.data.BbFile;
import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Calendar;

/**
 * Attachment is a class that represents an object that can be attached to a content area component.
 */
public class Attachment implements Identifiable, Serializable
{
  private static final long serialVersionUID = -4618290485294091764L;

  /**
   * Data type for Attachment. Part of the implementation of Identifiable interface.
   */
  public static final DataType DATA_TYPE = new DataType(Attachment.class);
  
  /**
   * Gets the DATA_TYPE for Attachment. Part of the implementation of Identifiable interface.
   * @return The DATA_TYPE for Attachment
   */
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  private Id _parentId = Id.UNSET_ID;

  /**
   * When an attachment is created, this is set by persist layer.
   */
  public Calendar getCreatedDate()
  {
    return _createdDate;
  }

  /**
   * An attachment is stored as a file object or as link to the CS webdav file location.
   * This object allows access to the local copy of the file.
   */
  public File getFile()
  {
    return _file;
  }

  /**
   * Set the File attachment for the local object.
   * @param file The local file.
   */
  public void setFile(File file)
  {
    _file = file;
  }

  public FileAction getFileAction()
  {
    return _fileAction;
  }

  public void setFileAction(FileAction fileAction)
  {
    _fileAction = fileAction;
  }

  /**
   * 
   * @return If the file name was set explicitly, the filename. Otherwise, the filename from the last part of the link name
   */
  public String getFileName()
  {
    // A null or empty explicit name falls back to the link name, so CS attachments get a name even
    // when none was set.
    if((_fileName == null) || (_fileName.length() == 0))
    {
      return getFileNameFronLinkName();
    }

    return _fileName;
  }

  /**
   * Gets the file name string part from the full link name.
   * @return The part of the link name after the last slash, or the file name if there is no link name
   */
  private String getFileNameFronLinkName()
  {
    // Without a link name this returns the raw field, which may be null or empty.
    if(_linkName == null)
    {
      return _fileName;
    }
    // With no slash, lastIndexOf gives -1 and the increment makes it 0, so the whole link name is
    // returned; "/bbcswebdav/a/b.pdf" gives "b.pdf".
    int slash = _linkName.lastIndexOf('/');
    String fileNameFromLinkName = _linkName.substring(++slash);

    return fileNameFromLinkName;
  }

  public void setFileName(String fileName)
  {
    _fileName = fileName;
  }

  public long getFileSize()
  {
    return _fileSize;
  }

  public void setFileSize(long fileSize)
  {
    _fileSize = fileSize;
  }

  public String getLinkName()
  {
    return _linkName;
  }

  public void setLinkName(String linkName)
  {
    _linkName = linkName;
  }

  public Id getParentId()
  {
    return _parentId;
  }

  public void setParentId(Id parentId)
  {
    _parentId = parentId;
  }

  public boolean isRecycled()
  {
    return _recycled;
  }

  public void setRecycled(boolean recycled)
  {
    _recycled = recycled;
  }

  /**
   * 
   * @return The kind of storage system being used.
   */
  public StorageType getStorageType()
  {
    return _storageType;
  }

  public void setStorageType(StorageType storageType)
  {
    _storageType = storageType;
  }

  /**
   * You shouldn't call this unless you understand how the persistence layer handles created dates.
   * @param createdDate A date.
   */
  public void setCreatedDate(Calendar createdDate)
  {
    _createdDate = createdDate;
  }

  public Calendar getModifiedDate()
  {
    return _modifiedDate;
  }

  /**
   * You shouldn't call this unless you understand how the persistence layer handles modified dates.
   * @param modifiedDate A date.
   */
  public void setModifiedDate(Calendar modifiedDate)
  {
    _modifiedDate = modifiedDate;
  }

  /**
   * {@inheritDoc}
   */
  public Id getId()
  {
    return _id;
  }

  /**
   * {@inheritDoc}
   * Normally set by the persistence layer.
   */
  public void setId(Id id)
  {
    _id = id;
  }

  private Id _id = Id.UNSET_ID;
  private Calendar _createdDate;
  private Calendar _modifiedDate;
  private boolean _recycled = false;
  private StorageType _storageType = StorageType.LOCAL;
  private FileAction _fileAction = FileAction.LINK;
  private String _fileName;
  /**
   * Stays -1 until set by a factory method, copy or setFileSize.
   */
  private long _fileSize = -1;
  private String _linkName;
  private File _file;

  /**
   * Defines the values for a file's storage type.
   */
  public static enum StorageType
  {
      LOCAL, CS;

      /**
       * Returns the list of values in this enumeration suitable for storing in the database.
       * @return The list of values in this enumeration suitable for storing in the database.
       */
      public static final String[] dbValues()
      {
          // Returns the same array instance on every call.
          return DB_VALUES;
      }

      /**
       * Holds the constant names in declaration order; reordering or renaming constants changes
       * these stored values.
       */
      private static final String DB_VALUES[];

      static
      {
          StorageType ats[] = values();
          DB_VALUES = new String[ats.length];
          for(int i = 0; i < DB_VALUES.length; i++)
          {
              DB_VALUES[i] = ats[i].name();
          }
      }
  }

  /**
   * Defines the values for a file's action.
   */
  public static enum FileAction
  {
      BRKIMG, LINK, EMBED, PACKAGE;

      /**
       * Returns the list of values in this enumeration suitable for storing in the database.
       * @return The list of values in this enumeration suitable for storing in the database.
       */
      public static final String[] dbValues()
      {
          return DB_VALUES;
      }

      private static final String DB_VALUES[];

      static
      {
          FileAction fileAction[] = values();
          DB_VALUES = new String[fileAction.length];
          for(int index = 0; index < DB_VALUES.length; index++)
          {
              DB_VALUES[index] = fileAction[index].name();
          }
      }
  }
  
  /**
   * Determines how the source files are copied.
   */
  public static enum CopyMode
  {
    COPY_LOCAL_FILE, 
    DO_NOT_COPY_LOCAL_FILE
  }
  
  /**
   * Needs a BbFile with a File; otherwise IllegalArgumentException. The link name stays null, so
   * getFileName relies on the BbFile name.
   */
  public static final Attachment newLocalInstance(BbFile bbFile)
  {
    Attachment attachment = new Attachment();
    attachment._storageType = StorageType.LOCAL;
    attachment._fileName = bbFile.getFilename();
    attachment._fileSize = bbFile.getSize();
    attachment._file = bbFile.getFile();
    if(attachment._file == null)
      throw new IllegalArgumentException();
    else
      return attachment;
  }

  /**
   * Stores the content system's relative WebDAV URI as the link name and never sets a local File;
   * a null URI raises IllegalArgumentException.
   */
  public static final Attachment newCSInstance(BbFile bbFile)
  {
    Attachment attachment = new Attachment();
    attachment._storageType = StorageType.CS;
    attachment._fileName = bbFile.getFilename();
    attachment._fileSize = bbFile.getSize();
    attachment._linkName = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().getRelativeWebDAVURI(bbFile.getPath());
    if(attachment._linkName == null)
      throw new IllegalArgumentException();
    else
      return attachment;
  }
  
  /**
   * Creates a copy on the Local FileSystem from the source Attachment.
   * In case the source is stored on the CMS, the file gets copied from the CMS to a local temp location.
   * In case of source is stored on the Local FileSystem, if the copyMode is COPY_LOCAL_FILE, then the source file gets copied.
   * 
   * @param source The attachment to copy
   * @param copyMode The Files copy mode
   * @return The Copy of the source Attachment
   * @throws IOException If the local file copy fails
   */
  public static final Attachment copy(Attachment source, CopyMode copyMode) throws IOException
  {
    // The copy keeps name, size, action and link name, but always gets LOCAL storage and a fresh
    // UNSET_ID id, parent id and null dates.
    Attachment copy = new Attachment();  
    // The copy is always stored locally
    copy._storageType = StorageType.LOCAL;
    copy._fileName = source._fileName;
    copy._fileSize = source._fileSize;
    copy._fileAction = source._fileAction;
    copy._linkName = source._linkName;
    if(source._storageType == StorageType.LOCAL)
    {
      // With DO_NOT_COPY_LOCAL_FILE the copy's File stays null rather than sharing the source
      // File.
      if(copyMode == Attachment.CopyMode.COPY_LOCAL_FILE)
      {
        if (source._file == null)
        {
          throw new NullPointerException("source file cannot be null");
        }
        
        // File.createTempFile rejects a name shorter than three characters with
        // IllegalArgumentException and a null name with NullPointerException; the null suffix
        // gives ".tmp".
        copy._file = File.createTempFile(copy._fileName,null);
        FileUtil.copyFile(source._file, copy._file);
      }
    } 
    else if(source._storageType == StorageType.CS)
    {
      if(source._linkName == null)
      {
        throw new NullPointerException("source linkname cannot be null");
      }
      
      String fileName = extractFileName(source);
      // Expects the link to start with "/bbcswebdav" and drops those 11 characters;
      // "/bbcswebdav/courses/x/a.pdf" gives "/courses/x/a.pdf". A shorter link throws
      // StringIndexOutOfBoundsException.
      String pathName = source._linkName.substring("/bbcswebdav".length());
      
      try
      {
        copy._file = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().writeToLocalTempDir(pathName,fileName);
      } 
      catch (FileSystemException e)
      {
        // Wrapped unchecked because the method declares only IOException, for the local copy.
        throw new RuntimeException("Attachment File could not be copied from CMS to Local File System",e);
      }
    } 
    else
    {
      // Reached when the source storage type is null.
      throw new IllegalArgumentException();
    }
    
    return copy;
  }
  
  private static String extractFileName(Attachment source)
  {
    // The file name is the last part of the link name
    int pos = source._linkName.lastIndexOf("/");
    if (pos == -1)
    {
      return source._linkName;
    }
    return source._linkName.substring((pos + 1));
  }  
}
