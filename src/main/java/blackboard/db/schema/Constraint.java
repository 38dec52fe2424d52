package blackboard.db.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a database constraint to table. Each constraint must
 * minimally have a name, a table and a set of columns involved in the
 * constraint.
 */
public abstract class Constraint extends AbstractSchemaElement
{

  /**
   * Keeps track of which type of database this constraint is available
   * for.
   * <p>
   * By default, this is set to all database types. However, a constraint
   * can set this using the availability attribute of the constraint's
   * XML definition:
   * 
   * <pre>
   * &lt;pk columns="pk1" name="pk_someTable" availability="Oracle"/&gt;
   * or
   * &lt;pk columns="pk1" name="pk_someTable" availability="Oracle, SqlServer"/&gt;
   * </pre>
   */
  protected DatabaseType[] _databaseTypes;

  /**
   * Contains the name of the constraint.
   */
  protected String _constraintName;

  /**
   * The name of the table which contains this column.
   */
  protected String _tableName;

  /**
   * The name(s) of the column(s) involved in the constraint.
   */
  protected List<ColumnReference> _columnRefs;

  /**
   * Indicates whether the constraint name was generated, or explicitly listed
   * in the XML.
   */
  protected boolean _isNameGenerated;

  /**
   * Constructor for a constraint.
   * 
   * @param constraintName
   *          String name of this constraint (e.g., "pk_users")
   * @param tableName
   *          String name of the table this constraint belongs to
   * @param columnRefs
   *          List of column references involved in the constraint, or null
   *          for an empty list
   * @param isNameGenerated
   *          Boolean indicating whether the xml value for the constraint name
   *          is empty
   */
  public Constraint(String constraintName, String tableName,
      List<ColumnReference> columnRefs, boolean isNameGenerated)
  {
    // Every constraint starts available for all database types; setAvailability narrows this.
    _databaseTypes = DatabaseType.values(); // Active for all types

    _constraintName = constraintName;
    _tableName = tableName;
    _isNameGenerated = isNameGenerated;

    // Keeps the caller's list itself, not a copy. A null becomes a new empty list, so _columnRefs
    // is not null after construction.
    if(null != columnRefs)
      _columnRefs = columnRefs;
    else
      _columnRefs = new ArrayList<ColumnReference>();
  }

  /**
   * Indicates whether the constraint is available or not based on this
   * constraint's availability setting and the provided database type.
   * <p>
   * If this constraint's availability setting includes this database type, then
   * this method returns true. If this constraint does not include the provided
   * type this method returns false.
   * 
   * @param type
   *          Either "Oracle" or "SqlServer" to identify the database type being
   *          used
   * @return true if the provided type is in this constraint's availability
   *         setting. Otherwise return false.
   */
  public boolean isAvailable(DatabaseType type)
  {
    // With an empty availability array, every type is unavailable.
    for(DatabaseType dbType : _databaseTypes)
    {
      if(dbType == type)
        return true;
    }
    return false;
  }

  /**
   * Sets the availability of this constraint.
   * 
   * @param types
   *          Database types indicating Oracle, SqlServer or both
   */
  public void setAvailability(DatabaseType[] types)
  {
    // Stores a copy, so later changes to the caller's array do not alter availability. A null
    // array throws NullPointerException.
    _databaseTypes = types.clone();
  }

  /**
   * Returns the name of this constraint.
   * 
   * @return String name of the constraint
   */
  public String getConstraintName()
  {
    return _constraintName;
  }

  /**
   * Returns the name of the table that this constraint was created for.
   * 
   * @return String name of the table
   */
  public String getTableName()
  {
    return _tableName;
  }

  /**
   * Returns a list of references to the columns included in this constraint.
   * 
   * @return List of column references.
   */
  public List<ColumnReference> getColumnReferences()
  {
    return _columnRefs;
  }

  /**
   * Returns whether the name of this Constraint was auto generated.
   * 
   * @return True if the name was generated false if not
   */
  public boolean isNameGenerated()
  {
    return _isNameGenerated;
  }

  public void attachToTableDefinition(TableDefinition tableDef)
  {
    // Validates before attaching. Table names must match ignoring case and every referenced column
    // must exist; otherwise a RuntimeException is thrown and nothing is attached.
    if(!tableDef.getTableName().equalsIgnoreCase(this._tableName))
    {
      throw new RuntimeException(
          "This constraint does not match the table of provided TableDefinition.");
    }
    for(ColumnReference columnRef : this._columnRefs)
    {
      if(null == tableDef.getColumnDefinition(columnRef.getName()))
      {
        throw new RuntimeException(
            "A column in this constraint does not match the columns in the provided TableDefinition ("
                + tableDef.getTableName() + "." + columnRef.getName() + ")");
      }
    }

    // Subclasses may rely on the checks above having passed.
    doAttachToTableDefinition(tableDef);
  }

  /**
   * Called by attachToTableDefinition after data validation has occurred.
   * 
   * @param tableDef
   *          The table definition to attach to
   */
  protected abstract void doAttachToTableDefinition(TableDefinition tableDef);
}
