/*
 * A staff information entry flagged as a folder that keeps its child entries in memory, in the
 * order they were added.
 */
package blackboard.data.content;

import blackboard.persist.DataType;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the staff information area, holding contacts and further folders.
 */
public class StaffInfoFolder extends StaffInfo
{
  public static final DataType DATA_TYPE = new DataType(StaffInfoFolder.class);

  private List<StaffInfo> _children = new ArrayList<StaffInfo>();

  public StaffInfoFolder()
  {
    _bbAttributes.setBoolean("IsFolder", true);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public List<StaffInfo> getChildren()
  {
    // Returns the folder's own list, so adding to or removing from it changes this folder.
    return _children;
  }

  public void addChild(StaffInfo child)
  {
    _children.add(child);
  }
}
