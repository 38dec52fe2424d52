package blackboard.platform.gradebook2;

import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Table;

@Table("gradebook_translator")
public class GradingSchema extends BaseGradingSchema
{
  public static final DataType DATA_TYPE = new DataType( GradingSchema.class );
}
