package blackboard.data.registry;

/**
 * Used for DataManager definition of FileRegistryEntry
 * 
 */

public interface FileRegistryEntryDef extends RegistryEntryDef
{
  // attributes...
  static final String FILE_ID = "FileId"; // type Id
}
