/*
 * Registry entry scoped to one course, holding the inherited key and value plus a course Id in the
 * shared attribute map. CourseRegistryUtil builds one from a key and value, sets the course Id and
 * persists it, and loads entries back by key and course Id.
 */
package blackboard.data.registry;

import blackboard.persist.DataType;
import blackboard.persist.Id;

public class CourseRegistryEntry extends RegistryEntry
{

  private static final long serialVersionUID = -1136041724927692342L;
  public static final DataType DATA_TYPE = new DataType(CourseRegistryEntry.class);

  public CourseRegistryEntry()
  {
    this(null, null);
  }

  /**
   * Constructs with initial values.
   * 
   * @param strKey
   * @param strValue
   */
  public CourseRegistryEntry(String strKey, String strValue)
  {
    super(strKey, strValue);
    // The course Id stays UNSET_ID until setCourseId assigns one, and the row status starts at 0.
    _bbAttributes.setId(CourseRegistryEntryDef.COURSE_ID, Id.UNSET_ID);
    _bbAttributes.setInteger(CourseRegistryEntryDef.ROW_STATUS, 0);
  }

  /**
   * getCourseId.
   * 
   * @return Id
   */
  public Id getCourseId()
  {
    return _bbAttributes.getSafeId(CourseRegistryEntryDef.COURSE_ID);
  }

  /**
   * setCourseId.
   * 
   * @param iCourseId Id
   */
  public void setCourseId(Id iCourseId)
  {
    _bbAttributes.setId(CourseRegistryEntryDef.COURSE_ID, iCourseId);
  }

  /**
   * getDataType.
   * 
   * @return DataType
   */
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

}
