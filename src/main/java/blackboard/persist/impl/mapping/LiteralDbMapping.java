package blackboard.persist.impl.mapping;

import blackboard.db.BbDatabase;

/**
 * This interface should be implemented by mappings that can render literal
 * values to a sql statement. When a sql statement is generated that needs
 * literal values to be inlined (as opposed to bind-variables, prepared
 * statements, etc.) we can use the implementation of this interface
 * to inline values for that mapping.
 */
public interface LiteralDbMapping
{
  /**
   * Given a database, return the column values to write in for this mapping.
   * Generally this will return '5' for an integer of 5 and ''foo'' for a 
   * string of foo.
   *
   * @param db the type of db type
   *
   * @return a string array containing literal values, generally size=1
   */
  public String[] getLiteralValues(BbDatabase db);
}
