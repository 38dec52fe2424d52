/*
 * Models a table's primary key as read from schema XML: parse reads a primary-key element's name,
 * reverse flag, database types and columnref children, builds the constraint and sets its extra
 * state through setters. Attaching it to a table definition makes it that table's primary key
 * rather than adding it to a collection.
 */
package blackboard.db.schema;

import blackboard.util.StringUtil;

import java.util.List;

import org.w3c.dom.Element;

/**
 * This represents a primary key constraint definition within the XML. It extends
 * {@link Constraint}.
 *
 */
public class PrimaryKeyConstraint extends Constraint
{
  protected static final String XML_PRIMARY_KEY = "primary-key";
  
  private static final String XML_COLUMN_NAME = "name";
  private static final String XML_NAME = "name";
  private static final String XML_REVERSE = "reverse";
  private static final String XML_TRUE = "true";

  @Override
  public String getElementName()
  {
    return XML_PRIMARY_KEY;
  }
  
  
  protected static PrimaryKeyConstraint parse(Element element, TableDefinition tableDef)
  {
    String constraintName = element.getAttribute(XML_NAME);
    boolean isNameGenerated = StringUtil.isEmpty(constraintName);
    // Only a reverse attribute equal to "true" ignoring case turns on the reverse index; any other
    // value or none leaves it off.
    boolean useReverseIndex = XML_TRUE.equalsIgnoreCase(element.getAttribute(XML_REVERSE));
    DatabaseType[] types = DatabaseType.parse(element);
    
    List<ColumnReference> columnRefs = ColumnReference.parse(element, "columnref", XML_COLUMN_NAME);
    
    if(tableDef.isDefaultsTable()) {
      constraintName = tableDef.getDefaultsTableName(constraintName);
    }
    
    PrimaryKeyConstraint pkConst = new PrimaryKeyConstraint(constraintName, tableDef.getTableName(),
        columnRefs, isNameGenerated);
    pkConst.setUseReverseIndex(useReverseIndex);
    pkConst.setAvailability(types);
    pkConst.setComment(element);
    
    return pkConst;
  }
  
  /**
   * Not set by any constructor, so it stays false unless setUseReverseIndex is called, as parse
   * does.
   */
  private boolean _useReverseIndex;
  
  public PrimaryKeyConstraint(String constraintName, String tableName, List<ColumnReference> columnRefs, boolean isNameGenerated)
  {
    super(constraintName, tableName, columnRefs, isNameGenerated);
  }
  
  @Override
  protected void doAttachToTableDefinition(TableDefinition tableDef)
  {
    tableDef.setPrimaryKeyConstraint(this);
  }
  
  public void setUseReverseIndex(boolean useReverseIndex)
  {
    _useReverseIndex = useReverseIndex;
  }
  
  public boolean getUseReverseIndex()
  {
    return _useReverseIndex;
  }
  
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("PrimaryKeyConstraint [");
    sb.append("constraintName=").append(_constraintName);
    sb.append(", columnRefs=").append(_columnRefs);
    // The reverse flag is printed so two constraints with the same columns but different index
    // style show differently.
    sb.append(", useReverseIndex=").append(_useReverseIndex);
    sb.append("]");
    return sb.toString();
  }

}
