package blackboard.platform.attributelist;

import blackboard.persist.impl.mapping.EnumValueMapping;

/**
 * Types and enums related to the AttributeList object.
 * 
 */
public class AttributeListTypes
{

  /**
   * The column type. Really, where the list gets its columns. <br>
   * <br>
   * <b>Default</b>: A column belonging to a list, stored and managed by the
   * staff. These are the columns which appear first in the LIST_COLUMN_ONTOLOGY
   * join table.<br>
   * <br>
   * <b>Customized</b>: A column belonging to a list, configured by a user (of
   * some sort). These are the columns which appear after the default columns in
   * the LIST_COLUMN_ONTOLOGY join table.<br>
   * <br>
   * <b>ContextCustomized</b>: A column belonging to a list, configured by a user
   * and containing data which is bound to that user (such as performance data in
   * a gradebook). These are the columns which appear after the default columns in
   * the LIST_COLUMN_ONTOLOGY join table. These columns tend to be associated with
   * one of the lists' base datatypes.<br>
   * <br>
   * NOTE: If we commit to supporting multiple base datatypes, the above
   * description will no longer be valid for context customized columns.
   */
  @EnumValueMapping(values = { "SD", "CU", "CC" })
  public static enum ColumnType {
    // The order of the constants must match the order of the codes in the mapping: Default is
    // "SD", Customized is "CU" and ContextCustomized is "CC".
    Default, Customized, ContextCustomized;
  }

  /**
   * An enum which defines the behavior of an ontological position whose lock has
   * been set.
   * 
   */
  @EnumValueMapping(values = { "B", "N", "E" })
  public static enum LockType {
    // The order of the constants must match the mapping: beginning is "B", none is "N" and end is
    // "E".
    beginning, none, end;
  }

}
