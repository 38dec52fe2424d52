package blackboard.data.registry;

/**
 * Used for DataManager definition of ForumRegistryEntry
 * 
 */

public interface ForumRegistryEntryDef extends RegistryEntryDef
{
  // attributes...
  static final String FORUM_ID = "ForumId"; // type Id
}
