package blackboard.data.registry;

/**
 * Used for data definition of SystemConfigRegistry
 * 
 */
public interface SystemConfigRegistryDef extends RegistryEntryDef
{
  // attributes...
  static final String BB_CONFIG_PROPS = "BbConfigProps"; // type String
  /**
   * Attribute names behind SystemConfigRegistry's host name and config text accessors.
   */
  static final String HOSTNAME = "HostName"; // type String
}
