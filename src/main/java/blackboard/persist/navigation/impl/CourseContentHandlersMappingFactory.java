/*
 * Builds the column map for course_content_handlers rows. MappingBuilder is handed a
 * ReflectionObjectMap and an instance of this class, whose buildMapping adds four property
 * mappings and returns that same map. The result is stored once in a static field, and getMap
 * returns it. The course content handler loader and persister use it for every select, insert and
 * delete.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.course.Course;
import blackboard.data.navigation.CourseContentHandler;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.plugin.ContentHandler;

public class CourseContentHandlersMappingFactory implements MappingStrategy<DbObjectMap>
{

  /**
   * Database mapping for CourseContentHandlers.
   */
  private static final DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(
      CourseContentHandler.class, "course_content_handlers"), new CourseContentHandlersMappingFactory());

  public DbObjectMap buildMapping(DbObjectMap map)
  {
    map.addMapping(new DbIdMapping("id", CourseContentHandler.DATA_TYPE, "pk1",
        DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // loadByHandleAndCourseId filters on contentHandlerId and courseId.
    // populateCourseContentHandlers sets both of them, plus isAvailable, before persisting a new
    // row.
    map.addMapping(new DbIdMapping("contentHandlerId", ContentHandler.DATA_TYPE,
        "content_handlers_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbIdMapping("courseId", Course.DATA_TYPE, "crsmain_pk1",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbBooleanMapping("isAvailable", "available_ind", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false));

    return map;
  }

  /**
   * @return CourseContentHandlers mapping
   */
  public static final DbObjectMap getMap()
  {
    return MAP;
  }
}
