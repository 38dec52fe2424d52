package blackboard.collab.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

/**
 * A kind of container (course, group) that collaboration tools can be offered in.
 */
public class CollabToolContainerType extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(CollabToolContainerType.class);

  public CollabToolContainerType()
  {
    super();

    // Set attribute defaults
    _bbAttributes.setString("Name", null);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public String getName()
  {
    return _bbAttributes.getSafeString("Name");
  }

  public void setName(String name)
  {
    _bbAttributes.setString("Name", name);
  }
}
