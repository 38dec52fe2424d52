package blackboard.db.schema;

import java.sql.SQLException;

/**
 * Describes the functionality necessary for XSchema to add constraints, columns
 * and indexes to the database.
 * 
 */
public interface ExtendableSchema
{

  /**
   * Adds a column to an existing table.
   * 
   * @param column
   *          object representing the column to add.
   * @throws SQLException
   */
  public void addColumn(ColumnDefinition column) throws SQLException;

  /**
   * Adds the provided constraint and performs any necessary logic (i.e. a trigger
   * for "Set Null" foreign keys).
   * 
   * @param constraint
   *          The constraint to add
   * @throws SQLException
   */
  public void addConstraint(Constraint constraint) throws SQLException;

  /**
   * Adds the provided constraint and performs any necessary logic (i.e. a trigger
   * for "Set Null" foreign keys).
   * 
   * @param constraint
   *          The constraint to add
   * @param isValidated
   *          Indicates whether the constraint needs validation.
   * @throws SQLException
   */
  public void addConstraint(Constraint constraint, boolean isValidated)
      throws SQLException;

  /**
   * Creates an index based on the provided index definition.
   * 
   * @param indexDef
   * @throws SQLException
   */
  public void createIndex(IndexDefinition indexDef) throws SQLException;

  /**
   * Closes any resources this object needs to close.
   * 
   * @throws SQLException
   */
  public void close() throws SQLException;
}
