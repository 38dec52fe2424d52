/*
 * Maps one symbol row of table gradebook_symbol. It adds to the inherited symbol fields only the
 * link to the schema that owns it.
 */
package blackboard.platform.gradebook2;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * One symbol of a course grading schema, with the score range it stands for.
 */
@Table("gradebook_symbol")
public class GradingSchemaSymbol extends BaseGradingSchemaSymbol
{
  public static final DataType DATA_TYPE = new DataType( GradingSchemaSymbol.class );

  /**
   * Points at the gradebook_translator row of the owning GradingSchema, which holds its symbols in
   * an unmapped list.
   */
  @Column("gradebook_translator_pk1")
  @RefersTo(GradingSchema.class)
  private Id _gradingSchemaId;

  public Id getGradingSchemaId()
  {
    return _gradingSchemaId;
  }

  public void setGradingSchemaId( Id gradingSchemaId )
  {
    _gradingSchemaId = gradingSchemaId;
  }
}
