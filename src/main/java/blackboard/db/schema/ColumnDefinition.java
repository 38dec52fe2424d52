package blackboard.db.schema;

import blackboard.util.UuidFactory;

import org.w3c.dom.Element;

/**
 * Column parsed from a "column" element. Names, types, nullability and identity have no setter
 * once built; the check constraint, sequence and default constraint name can change.
 */
public class ColumnDefinition extends AbstractSchemaElement
{

  protected static final String XML_COLUMN = "column";

  /**
   * XML string for "data-type" attribute
   */
  private static final String XML_DATA_TYPE = "data-type";

  /**
   * Default value of the column
   */
  private static final String XML_DEFAULT = "default";

  /**
   * XML String for false.
   */
  private static final String XML_FALSE = "false";

  /**
   * Name of the identity attribute
   */
  private static final String XML_IDENTITY = "identity";

  /**
   * Name of the attribute
   */
  private static final String XML_NAME = "name";

  /**
   * Nullable attribute
   */
  private static final String XML_NULLABLE = "nullable";

  /**
   * XML String for true.
   */
  private static final String XML_TRUE = "true";

  /**
   * Contains the name of the table that this column belongs to.
   */
  private final String _tableName;

  /**
   * Contains the name of the column.
   */
  private final String _columnName;

  /**
   * The database agnostic data type.
   */
  private final String _dataType;

  /**
   * Oracle or MSSql specific data type.
   */
  private final String _implDataType;

  /**
   * This value indicates whether the column can be null.
   */
  private boolean _isNullable = true;

  /**
   * The value with which to populate the column.
   */
  private final String _defaultValue;

  /**
   * The constraint name of the default value.
   */
  private String _defaultConstraintName;

  /**
   * Indicates this column is an identity column.
   */
  private boolean _isIdentity = false;

  /**
   * The sequence for the column.
   */
  private SequenceDefinition _sequence;

  /**
   * The check value constraint for values which this column may contain.
   */
  private CheckValueConstraint _checkValueConstraint = null;

  @Override
  public String getElementName()
  {
    return XML_COLUMN;
  }

  /**
   * Parses the column definition from an element
   * 
   * @param element
   *          Must be a "column" element
   * @param tableDef
   *          The table the column belongs to
   * @return Parsed ColumnDefinition
   */
  protected static ColumnDefinition parse(Element element,
      TableDefinition tableDef)
  {
    String colName = element.getAttribute(XML_NAME);
    String dataType = element.getAttribute(XML_DATA_TYPE);
    // Nothing in the XML sets an implementation type, so it stays null here.
    String implDataType = null;
    String defaultValue = null;

    // The default is set only when the attribute exists. An absent attribute gives null, while
    // default="" gives an empty string.
    if(element.hasAttribute(XML_DEFAULT))
      defaultValue = element.getAttribute(XML_DEFAULT);

    // Any value other than "false" (case ignored), including a missing attribute, leaves the
    // column nullable.
    boolean isNullable = !XML_FALSE.equalsIgnoreCase(element
        .getAttribute(XML_NULLABLE));
    // Only "true" (case ignored) marks an identity column. A missing attribute means false.
    boolean isIdentity = XML_TRUE.equalsIgnoreCase(element
        .getAttribute(XML_IDENTITY));

    // The sequence is parsed before construction because the constructor takes it. The identity
    // flag is passed along to the parser.
    SequenceDefinition seqDef = SequenceDefinition.parse(element, tableDef,
        isIdentity);

    ColumnDefinition colDefinition = new ColumnDefinition(
        tableDef.getTableName(), colName, dataType, implDataType, isNullable,
        defaultValue, isIdentity, seqDef);

    colDefinition.setComment(element); // Set comments

    // Get the check value constraint, only the first one is used
    Element valueConstElement = (Element) element.getElementsByTagName(
        CheckValueConstraint.XML_VALUE_CONSTRAINT).item(0);
    // item(0) is null when no value-constraint exists anywhere beneath the column. The match may
    // come from a nested element.
    if(null != valueConstElement)
    {
      // The constraint's column reference is built from this column's own name.
      CheckValueConstraint cvConst = CheckValueConstraint.parse(
          valueConstElement, tableDef, new ColumnReference(colName));
      colDefinition.setCheckValueConstraint(cvConst);
    }

    return colDefinition;
  }

  public ColumnDefinition(String tableName, String columnName, String dataType,
      String implDataType, boolean isNullable, String defaultValue,
      boolean isIdentity, SequenceDefinition sequence)
  {
    _tableName = tableName;
    _columnName = columnName;
    _dataType = dataType;
    _implDataType = implDataType;
    _isNullable = isNullable;
    _defaultValue = defaultValue;
    _isIdentity = isIdentity;
    _sequence = sequence;
  }

  /**
   * Determines if a column is identity or not.
   * 
   * @param columnName
   *          The name of the column.
   * @param tableName
   *          The name of the table.
   * @param isNullable
   *          Indicates whether the column is nullable.
   * @return A value indicating whether the column is an identity column.
   */
  public static boolean isIdentity(String columnName, String tableName,
      boolean isNullable)
  {
    // check for the session_id of the sessions table
    boolean isSessionId = columnName.equalsIgnoreCase("session_id")
        && tableName.equalsIgnoreCase("sessions");

    // check for a non-nullable pk1 column of a regular bb table
    boolean isPk1 = columnName.equalsIgnoreCase("pk1") && isNullable == false
        && !tableName.regionMatches(true, 0, "tmp_", 0, 4);

    // For example, pk1 on a non-nullable users column is identity, but pk1 on tmp_users is not.
    // The tmp_ prefix test ignores case, like the name checks.
    return isPk1 || isSessionId;
  }

  /**
   * Returns the Table name of this column.
   * 
   * @return String representing the table name of this column.
   */
  public String getTableName()
  {
    return _tableName;
  }

  /**
   * Returns the column's name.
   * 
   * @return String representing the Column Name.
   */
  public String getColumnName()
  {
    return _columnName;
  }

  /**
   * Returns the Database agnostic data type of this column.
   * 
   * @return String representing the data type of this column.
   */
  public String getDataType()
  {
    return _dataType;
  }

  /**
   * Returns the Implementation specific data type of this column.
   * 
   * @return String representing the Database Implementation specific data type
   */
  public String getImplDataType()
  {
    return _implDataType;
  }

  /**
   * Returns a value indicating whether the column is allowed to be null.
   * 
   * @return A value indicating whether the column is allowed to be null
   */
  public boolean isNullable()
  {
    return _isNullable;
  }

  /**
   * Returns the default value for the column.
   * <p>
   * If the default value is surrounded by parenthesis, for example:
   * <p>
   * <pre>
   * (0)
   * </pre>
   * 
   * the outer parenthesis are stripped off before the default value is
   * returned.
   * 
   * @return String representing the default value of column
   */
  public String getDefaultValue()
  {
    if(null == _defaultValue)
    {
      return null;
    }
    // Strips one pair only: "(0)" gives "0", and "((0))" gives "(0)". The stored value is left as
    // is.
    if(_defaultValue.startsWith("(") && _defaultValue.endsWith(")"))
    {
      return _defaultValue.substring(1, _defaultValue.length() - 1);
    }
    return _defaultValue;
  }

  /**
   * Gets the constraint name of the default value.
   * 
   * @return The constraint name of the default value
   */
  public String getDefaultConstraintName()
  {
    return _defaultConstraintName;
  }

  /**
   * Sets the constraint name of the default value.
   */
  public void setDefaultConstraintName(String defaultConstraintName)
  {
    _defaultConstraintName = defaultConstraintName;
  }

  /**
   * Returns a value indicating whether the column is an identity column.
   * 
   * @return A value indicating whether the column is an identity column
   */
  public boolean isIdentity()
  {
    return _isIdentity;
  }

  /**
   * This method generates a unique default constraint name. Currently, this
   * method will return a name with the following format:
   * <p>
   * def_&lt;uuid&gt;
   * <p>
   * 
   * @return A unique default constraint name
   */
  public String generateDefaultConstraintName()
  {
    // Returns a fresh UUID-based name on each call. The result is not stored; callers must pass it
    // to setDefaultConstraintName to keep it.
    return "def_" + UuidFactory.createUuid();
  }

  public CheckValueConstraint getCheckValueConstraint()
  {
    return _checkValueConstraint;
  }

  /**
   * Sets the check value constraint. If there already is a check value
   * constraint on this column, the constraint is overwritten.
   * 
   * @param valueConstraint
   *          The check value constraint for this column
   */
  public void setCheckValueConstraint(CheckValueConstraint valueConstraint)
  {
    _checkValueConstraint = valueConstraint;
  }

  /**
   * Sets the sequence for the column
   * 
   * @param sequence
   *          The sequence for this column
   */
  public void setSequence(SequenceDefinition sequence)
  {
    _sequence = sequence;
  }

  public SequenceDefinition getSequence()
  {
    return _sequence;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("ColumnDefinition [");
    sb.append("columnName=").append(_columnName);
    sb.append(", tableName=").append(_tableName);
    sb.append("]");
    return sb.toString();
  }
}
