/*
 * Holds an uploaded file's name, link name, size, presentation action and recycled flag.
 * CourseUpload and GroupUpload each hold one of these and copy its id into their FileId. A new
 * file starts with no names, size 0, action LINK, and is not recycled.
 */
package blackboard.data.content;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;

/**
 * A file uploaded by a user (to the digital drop box, a group or an attempt), stored in the files
 * table.
 */
public class UploadedFile extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(UploadedFile.class);

  public UploadedFile()
  {
    _bbAttributes.setString("FileName", null);
    _bbAttributes.setString("LinkName", null);
    _bbAttributes.setLong("FileSize", 0);
    _bbAttributes.setBbEnum("FileAction", Action.DEFAULT);
    _bbAttributes.setBoolean("Recycled", false);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public String getFileName()
  {
    return _bbAttributes.getSafeString("FileName");
  }

  public void setFileName(String fileName)
  {
    _bbAttributes.setString("FileName", fileName);
  }

  public String getLinkName()
  {
    return _bbAttributes.getSafeString("LinkName");
  }

  public void setLinkName(String linkName)
  {
    _bbAttributes.setString("LinkName", linkName);
  }

  public long getFileSize()
  {
    // The size is kept as a long, so files too large for an int still fit.
    return _bbAttributes.getSafeLong("FileSize");
  }

  public void setFileSize(long fileSize)
  {
    _bbAttributes.setLong("FileSize", fileSize);
  }

  public Action getFileAction()
  {
    return (Action) _bbAttributes.getBbEnum("FileAction");
  }

  public void setFileAction(Action fileAction)
  {
    _bbAttributes.setBbEnum("FileAction", fileAction);
  }

  public void setRecycled(boolean recycled)
  {
    _bbAttributes.setBoolean("Recycled", recycled);
  }

  /**
   * How an uploaded file is presented.
   */
  public static final class Action extends BbEnum
  {
    public static final Action LINK = new Action("LINK");
    public static final Action EMBED = new Action("EMBED");
    public static final Action PACKAGE = new Action("PACKAGE");
    /**
     * LINK is what every new file starts with, as set in the constructor.
     */
    public static final Action DEFAULT = (Action) defineDefault(LINK);

    private Action(String name)
    {
      super(name);
    }
  }
}
