package blackboard.db.schema;

import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * This represents a foreign key constraint definition within the XML. It extends
 * {@link Constraint}.
 */
public class ForeignKeyConstraint extends Constraint
{
  /**
   * The possible values of the on-delete attributes. 
   */
  public static enum OnDelete
  {
    /**
     * Delete cascades from parent to child
     */
    Cascade,
    
    /**
     * Child key is set to null when parent is deleted
     */
    SetNull,
    
    /**
     * Nothing happens when parent is deleted
     */
    None;
    
    private static final String XML_ON_DELETE = "on-delete";
    
    /**
     * Attempt to parse the provided element for the on-delete value. If 
     * nothing is defined then the default, {@link #None}, will be used.
     * 
     * @param element the element within the schema
     * @return the OnDelete value
     */
    public static OnDelete parse(Element element)
    {
      // An absent attribute matches no constant below, so it yields None.
      return fromString(element.getAttribute(XML_ON_DELETE));
    }
    
    /**
     * Converts the String value to OnDelete, defaulting to {@link #None} if
     * the string can not be converted.
     * 
     * @param value the value to convert
     * @return the OnDelete value
     */
    public final static OnDelete fromString(String value)
    {
      for(OnDelete constant : OnDelete.values())
      {
        // Matching is against the constant name and ignores case, so "cascade" and "SETNULL"
        // match, while "set-null" does not and falls through to None. A null value matches
        // nothing.
        if(constant.toString().equalsIgnoreCase(value))
          return constant;
      }
      // Unknown text is never rejected here. It quietly becomes None, so a misspelled on-delete
      // value means no delete action.
      return OnDelete.None;
    }
  };
  
  protected static final String XML_FOREIGN_KEY = "foreign-key";
  
  private static final String XML_COLUMN_NAME = "name";
  private static final String XML_FK_COLUMN_NAME = "name";
  private static final String XML_NAME = "name";
  private static final String XML_REFERENCE_TABLE = "reference-table";
  private static final String XML_NO_VALIDATE = "no-validate";
  

  @Override
  public String getElementName()
  {
    return XML_FOREIGN_KEY;
  }

  protected static ForeignKeyConstraint parse(Element element, TableDefinition tableDef)
  {
    String constraintName = element.getAttribute(XML_NAME);
    // This flag records only whether the XML gave a name. It is taken before the defaults-table
    // rename below, so the rename does not change it.
    boolean isNameGenerated = StringUtil.isEmpty(constraintName);
    String referenceTableName = element.getAttribute(XML_REFERENCE_TABLE);
    OnDelete cascadeDeletes = OnDelete.parse(element);
    DatabaseType[] types = DatabaseType.parse(element);
    
    List<ColumnReference> columnRefs = ColumnReference.parse(element, "columnref", XML_COLUMN_NAME);
    // fk-columnref entries are read through the same "name" attribute as columnref entries.
    List<ForeignKeyColumnReference> fkColumnRefs = ForeignKeyColumnReference.convert(
        ColumnReference.parse(element, "fk-columnref", XML_FK_COLUMN_NAME));
    
    if(tableDef.isDefaultsTable()) {
      constraintName = tableDef.getDefaultsTableName(constraintName);
    }
    
    ForeignKeyConstraint fkConst = new ForeignKeyConstraint(constraintName, tableDef.getTableName(), 
        columnRefs, fkColumnRefs, isNameGenerated, cascadeDeletes);
    fkConst.setReferencedTableName(referenceTableName);
    fkConst.setAvailability(types);
    fkConst.setComment(element);
    // Only "true" in any case gives true. An absent attribute or any other text gives false.
    fkConst.setNoValidate(Boolean.parseBoolean(element.getAttribute(XML_NO_VALIDATE)));
    
    return fkConst;
  }
  
  
  /**
   * The constructors only ever replace this with a non-null list, so callers get an empty list
   * rather than null when no FK columns were given.
   */
  protected List<ForeignKeyColumnReference> _fkColumnRefs = new ArrayList<ForeignKeyColumnReference>();
  private String _referencedTableName;
  private OnDelete _onDelete = OnDelete.None;
  private boolean _novalidate = false;
  
  public ForeignKeyConstraint(String constraintName, String tableName, List<ColumnReference> columnRefs, boolean isNameGenerated)
  {
    this(constraintName, tableName, columnRefs, isNameGenerated, OnDelete.None);
  }
  
  public ForeignKeyConstraint(String constraintName, String tableName, List<ColumnReference> columnRefs, 
      List<ForeignKeyColumnReference> fkColumnRefs, boolean isNameGenerated, OnDelete onDeleteDeletes)
  {
    // Delegates first so the on-delete value and base fields are set before the FK column list is
    // swapped in.
    this(constraintName, tableName, columnRefs, isNameGenerated, onDeleteDeletes);
    
    // A null list keeps the empty default. A non-null list is stored as given, so later changes to
    // it show through getFKColumnReferences.
    if(fkColumnRefs != null)
      _fkColumnRefs = fkColumnRefs;
  }

  public ForeignKeyConstraint(String constraintName, String tableName, List<ColumnReference> columnRefs,
      boolean isNameGenerated, OnDelete onDeleteDeletes)
  {
    // Use the regular superclass constructor
    super(constraintName, tableName, columnRefs, isNameGenerated);
    _onDelete = onDeleteDeletes;
  }
  
  public String getReferencedTableName()
  {
    return _referencedTableName;
  }
  
  public List<ForeignKeyColumnReference> getFKColumnReferences()
  {
    // Returns the live list, not a copy.
    return _fkColumnRefs;
  }

  /**
   * Set the name of the table being referenced (the parent table)
   * 
   * @param tableName the table name
   */
  public void setReferencedTableName(String tableName)
  {
    _referencedTableName = tableName;
  }
  
  /**
   * Get the delete behavior
   * 
   * @return the value of the on-delete attribute
   */
  public OnDelete getOnDelete()
  {
    return _onDelete;
  }
  
  /**
   * Determine whether or not the no-validate flag has been set.
   * 
   * @return the value of the novalidate flag
   */
  public boolean isNoValidate()
  {
    return _novalidate;
  }
  
  private void setNoValidate(boolean novalidate)
  {
    _novalidate = novalidate;
  }
  
  @Override
  protected void doAttachToTableDefinition(TableDefinition tableDef)
  {
    tableDef.getForeignKeyConstraints().add(this);
  }
  
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("ForeignKeyConstraint [");
    sb.append("constraintName=").append(_constraintName);
    sb.append(", columnRefs=").append(_columnRefs);
    // FK column references and the on-delete value are not included.
    sb.append(", referencedTableName=").append(_referencedTableName);
    sb.append("]");
    return sb.toString();
  }

}
