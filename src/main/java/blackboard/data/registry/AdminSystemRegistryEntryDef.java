package blackboard.data.registry;

/**
 * Used for data definition of AdminSystemRegistryEntry
 * 
 */
public interface AdminSystemRegistryEntryDef extends RegistryEntryDef
{
  // attributes...
  static final String CAN_BE_MODIFIED = "CanBeModified"; // type boolean
}
