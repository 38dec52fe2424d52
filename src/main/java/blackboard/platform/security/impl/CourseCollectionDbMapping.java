package blackboard.platform.security.impl;

import blackboard.persist.course.impl.CourseDbMap;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.platform.security.DomainCollection;

/**
 * Provides a mapping for CourseCollection. 
 */
public class CourseCollectionDbMapping
  extends AdminObjectCollectionDbMapping
{


  /**
   * Extends the admin object mapping with enrollment and category filter columns.
   */
  public CourseCollectionDbMapping(String name,
                                      DomainCollection.Type type)

  {
    super(name, type);

    // check if the object has enrollment that matches the requested enrollment value
    _mappingList.add(new DbBooleanMapping("checkEnrollment", _prefix + "_check_enrollment_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // value to check for if the enrollment ind is true
    DbBbEnumMapping enrollmentMapping = (DbBbEnumMapping)CourseDbMap.ENROLLMENT_TYPE_MAPPING.clone();
    enrollmentMapping.setName("enrollmentValue");
    enrollmentMapping.setColumnName(_prefix + "_check_enrollment_val");
    _mappingList.add(enrollmentMapping);
    
    // check if the object has categories
    _mappingList.add(new DbBooleanMapping("checkCategories", _prefix + "_check_categories_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));    
  }

}
