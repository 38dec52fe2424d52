package blackboard.platform.gradebook2;

import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Table;

@Table("gradebook_symbol")
public class GradingSchemaSymbol extends BaseGradingSchemaSymbol
{
  public static final DataType DATA_TYPE = new DataType( GradingSchemaSymbol.class );
}
