package blackboard.data.registry;

/**
 * Used for data definition of SystemRegistryEntry
 * 
 */
public interface SystemRegistryEntryDef extends RegistryEntryDef
{
  // attributes...
  static final String CAN_BE_MODIFIED = "CanBeModified"; // type boolean
  static final String DESCRIPTION     = "Description";   // type String
  /**
   * Alternative to VALUE; setting either on the entry clears the other.
   */
  static final String LONG_VALUE      = "longValue";  // type String
}
