package blackboard.data.gradebook.impl;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class OutcomeDefinitionScale extends BbObject
{
  public static final DataType DATA_TYPE = new DataType( OutcomeDefinitionScale.class );

  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
