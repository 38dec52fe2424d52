package blackboard.db.schema;

import blackboard.util.StringUtil;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Describes a unique constraint for a table.
 */
public class UniqueConstraint extends Constraint {

	protected static final String XML_UNIQUE_CONSTRAINT = "unique-constraint";
	
	/**
	 * Both keys are "name": this one is read on each columnref child element, while XML_NAME is
	 * read on the unique-constraint element itself.
	 */
	private static final String XML_COLUMN_NAME = "name";
	private static final String XML_NAME = "name";

	@Override
	public String getElementName() {
		return XML_UNIQUE_CONSTRAINT;
	}
	
	/**
	 * Builds a constraint from a unique-constraint element. A missing or empty name attribute
	 * marks the name as generated. The add-constraint SQL then leaves out the constraint clause,
	 * so the database picks the name.
	 */
	protected static UniqueConstraint parse(Element element, TableDefinition tableDef) {
  	String constName = element.getAttribute(XML_NAME);
  	boolean isNameGenerated = StringUtil.isEmpty(constName);
  	DatabaseType[] types = DatabaseType.parse(element);
  	
  	List<ColumnReference> columnRefs = ColumnReference.parse(element, "columnref", XML_COLUMN_NAME);
    // isNameGenerated is fixed before the defaults-table renaming, so it reflects only the XML
    // attribute.
    if (tableDef.isDefaultsTable()) {
      constName = tableDef.getDefaultsTableName(constName);
    }
    UniqueConstraint uqConst = new UniqueConstraint(constName, tableDef.getTableName(), columnRefs, isNameGenerated);
    uqConst.setAvailability(types);
  	uqConst.setComment(element);
  	return uqConst;
	}
	
	/**
	 * Standard constructor.
	 * 
	 * @param constraintName constraint name
	 * @param tableName database name of the table
	 * @param columnRefs has one or more columns that make up the constraint
	 * @param isNameGenerated indicates whether the constraint name was generated
	 */
	public UniqueConstraint(String constraintName, String tableName, List<ColumnReference> columnRefs, boolean isNameGenerated) {
		super(constraintName, tableName, columnRefs, isNameGenerated);
	}
	
	/**
   * Adds this unique constraint to the given <code>tableDef</code> definition.
   * 
	 * @param tableDef the table definition
	 * 
	 * @see blackboard.db.schema.Constraint#doAttachToTableDefinition(blackboard.db.schema.TableDefinition)
	 */
	@Override
	protected void doAttachToTableDefinition(TableDefinition tableDef) {
		tableDef.getUniqueConstraints().add(this);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("UniqueConstraint [");
		sb.append("constraintName=").append(_constraintName);
		sb.append(", columnRefs=").append(_columnRefs);
		sb.append("]");
		return sb.toString();
	}

}
