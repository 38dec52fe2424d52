/*
 * Stored record holding only an event class name under EventClassName. The name starts as null and
 * is read through the safe string accessor, and this class has no setter for it.
 */
package blackboard.collab.vc.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class ArchiveEventType extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(ArchiveEventType.class);

  public ArchiveEventType()
  {
    super();

    // Set attribute defaults
    _bbAttributes.setString("EventClassName", null);
  }

  public String getEventClassName()
  {
    return _bbAttributes.getSafeString("EventClassName");
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
