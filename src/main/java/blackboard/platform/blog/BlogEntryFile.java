/*
 * Reads one attachment row from the blog_entry_files_vw view, which links an entry to a content
 * file. It derives a kilobyte size, a display name preferring the link name, and a web URL. The
 * URL is built from the blog file manager's web root for the current context's course and the
 * parent entry's blog id.
 */
package blackboard.platform.blog;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.content.ContentFile;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.blog.impl.BlogEntryDAO;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.BlogFileManager;
import blackboard.platform.log.LogServiceFactory;

import java.util.Calendar;

@Table("blog_entry_files_vw")
public class BlogEntryFile extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(BlogEntryFile.class);

  @Column("blog_entry_pk1")
  @RefersTo(BlogEntry.class)
  private Id blogEntryId;

  @Column("file_name")
  private String name;

  @Column("link_name")
  private String linkName;

  @Column("file_size")
  private long size;

  @Column("dtmodified")
  private Calendar modifiedDate;

  @Column("files_pk1")
  @RefersTo(ContentFile.class)
  private Id fileId;

  private BlogEntry entry;

  /**
   * Loads the parent entry by id on each call. A missing key yields null, and a
   * PersistenceRuntimeException is rethrown wrapped in RuntimeException.
   */
  private BlogEntry getEntry()
  {
    if (entry != null)
    {
      return entry;
    }

    try
    {
      return BlogEntryDAO.get().loadById(blogEntryId);
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
    catch (PersistenceRuntimeException e)
    {
      throw new RuntimeException(e);
    }
  }

  public Id getBlogEntryId()
  {
    return blogEntryId;
  }

  public void setBlogEntryId(Id blogEntryId)
  {
    this.blogEntryId = blogEntryId;
  }

  public Id getFileId()
  {
    return fileId;
  }

  public void setFileId(Id fileId)
  {
    this.fileId = fileId;
  }

  public Calendar getModifiedDate()
  {
    return modifiedDate;
  }

  public void setModifiedDate(Calendar modifiedDate)
  {
    this.modifiedDate = modifiedDate;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public long getSize()
  {
    return size;
  }

  public void setSize(long size)
  {
    this.size = size;
  }

  /**
   * Returns the size of the Attachment file in Kilobytes rounded to one decimal,
   * or 0.1 if it rounds to zero.
   *
   * @return float
   */
  public float getSizeKB()
  {
    // Gives tenths of a KB: 1536 bytes / 102.4 = 15, rounds to 15, and 15 / 10 = 1.5. A 20-byte
    // file gives 0.195, which rounds to 0 and is shown as 0.1; a zero size also becomes 0.1.
    float kbSize = (float) (this.size / 102.4);
    kbSize = Math.round(kbSize);
    if (kbSize == 0.0)
    {
      // file size rounds to 0.0 KB.
      kbSize = 0.1f;
    }
    else
    {
      kbSize /= 10;
    }
    return kbSize;
  }

  public String getLinkName()
  {
    return linkName;
  }

  public void setLinkName(String linkName)
  {
    this.linkName = linkName;
  }

  /**
   * Gets the display name of the entry. Display name is link_name if not null
   * otherwise its the name.
   *
   * @return display name
   */
  public String getDisplayName()
  {
    // A null or empty link name falls back to the file name.
    if (linkName != null && linkName.length() > 0)
    {
      return linkName;
    }
    else
    {
      return name;
    }
  }

  /**
   * The URL is the web root plus "post/", the entry's external id, "/" and the file name. A
   * FileSystemException is logged and an empty string is returned.
   */
  public String getUrl()
  {
    Context ctx = ContextManagerFactory.getInstance().getContext();
    try
    {
      BlogFileManager bMgr = (BlogFileManager) FileSystemServiceFactory.getInstance().getFileManager(
          Blog.DATA_TYPE);
      String path = bMgr.getWebRootDirectory(ctx.getCourseId(), this.getEntry().getBlogId())
          + "post";
      path = path + "/" + this.getBlogEntryId().toExternalString() + "/" + this.name;

      return path;
    }
    catch (FileSystemException e)
    {
      LogServiceFactory.getInstance().logError(
          "could not create ur; path for blog entry file id:" + this.getId().toExternalString(), e);
      return "";
    }
  }

}
