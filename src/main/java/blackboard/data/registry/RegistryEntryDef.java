package blackboard.data.registry;

import blackboard.data.BbObjectDef;

/**
 * Used for data definition of RegistryEntry
 * 
 */
public interface RegistryEntryDef extends BbObjectDef
{
  // attributes...
  static final String KEY = "Key"; // type String
  /**
   * Stored text; the entry's getValue localizes it through the bundle.
   */
  static final String VALUE = "Value"; // type String
}
