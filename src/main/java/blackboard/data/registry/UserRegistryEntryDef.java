package blackboard.data.registry;

/**
 * Used for data definition of UserRegistryEntry
 * 
 */
public interface UserRegistryEntryDef extends RegistryEntryDef
{
  /**
   * Alternative to VALUE; UserRegistryEntry clears one whenever the other is set.
   */
  static final String LONG_VALUE  = "longValue";  // type String
  static final String IS_REQUIRED = "isRequired"; // type boolean
  static final String ROW_STATUS  = "RowStatus";  // type int

  // attributes...
  static final String USER_ID = "UserId"; // type Id
}
