/*
 * Maps one predefined grading-schema symbol to the predefined_gb_symbol table, taking all its
 * fields from the base symbol class.
 */
package blackboard.platform.gradebook2;

import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * One symbol in a grading schema
 *
 */
@Table("predefined_gb_symbol")
public class DefaultGradingSchemaSymbol extends BaseGradingSchemaSymbol {
	  public static final DataType DATA_TYPE = new DataType (DefaultGradingSchemaSymbol.class);
}
