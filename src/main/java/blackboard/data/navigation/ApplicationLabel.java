package blackboard.data.navigation;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

/**
 * A label of an application as stored in the application_label table.
 */
public class ApplicationLabel extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(ApplicationLabel.class);

  public ApplicationLabel()
  {
    _bbAttributes.setString("Application", null);
    _bbAttributes.setString("Label", null);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

}
