/*
 * Records one parent-to-child link between two courses by id, along with the data source id, in
 * the inherited attribute map. The constructor starts all three ids at Id.UNSET_ID and RowStatus
 * at 0. This class has no getter or setter for RowStatus, so it stays at the value the constructor
 * set.
 */
package blackboard.data.course;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class CourseCourse extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(CourseCourse.class);

  public CourseCourse()
  {
    _bbAttributes.setId(CourseCourseDef.PARENT_COURSE_ID, Id.UNSET_ID);
    _bbAttributes.setId(CourseCourseDef.CHILD_COURSE_ID, Id.UNSET_ID);
    _bbAttributes.setId(CourseCourseDef.DATA_SOURCE_ID, Id.UNSET_ID);
    _bbAttributes.setInteger(CourseCourseDef.ROW_STATUS, 0);
  }

  public Id getParentCourseId()
  {
    return _bbAttributes.getSafeId(CourseCourseDef.PARENT_COURSE_ID);
  }

  public Id getChildCourseId()
  {
    return _bbAttributes.getSafeId(CourseCourseDef.CHILD_COURSE_ID);
  }

  public Id getDataSourceId()
  {
    return _bbAttributes.getSafeId(CourseCourseDef.DATA_SOURCE_ID);
  }

  public void setParentCourseId(Id parentCourseId)
  {
    _bbAttributes.setId(CourseCourseDef.PARENT_COURSE_ID, parentCourseId);
  }

  public void setChildCourseId(Id childCourseId)
  {
    _bbAttributes.setId(CourseCourseDef.CHILD_COURSE_ID, childCourseId);
  }

  public void setDataSourceId(Id dataSourceId)
  {
    _bbAttributes.setId(CourseCourseDef.DATA_SOURCE_ID, dataSourceId);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
