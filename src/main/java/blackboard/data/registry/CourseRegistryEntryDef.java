package blackboard.data.registry;

/**
 * Used for data definition of CourseRegistryEntry
 * 
 */
public interface CourseRegistryEntryDef extends RegistryEntryDef
{
  static final String COURSE_ID = "CourseId"; // type Id
  /**
   * Set to 0 by the CourseRegistryEntry constructor, which exposes no accessor.
   */
  static final String ROW_STATUS = "RowStatus"; // type integer
}
