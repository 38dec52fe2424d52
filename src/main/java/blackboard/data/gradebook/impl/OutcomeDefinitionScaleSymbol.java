package blackboard.data.gradebook.impl;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class OutcomeDefinitionScaleSymbol extends BbObject
{
  public static final DataType DATA_TYPE = new DataType( OutcomeDefinitionScaleSymbol.class );

  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
