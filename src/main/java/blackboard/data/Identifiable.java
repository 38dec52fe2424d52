package blackboard.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * An object that has a primary key Id and a data type.
 */
public interface Identifiable
{
  public Id getId();

  public void setId(Id id);

  public DataType getDataType();
}
