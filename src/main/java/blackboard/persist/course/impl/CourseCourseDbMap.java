/*
 * Maps CourseCourse objects to the course_course table, where each row links a parent course to a
 * child course by their primary keys.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.Course;
import blackboard.data.course.CourseCourse;
import blackboard.data.datasource.DataSource;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

/**
 * The database Map class for the CourseCourse database table.
 */
public class CourseCourseDbMap 
{
    /**
     * Non-final and null until the static block runs at class initialization; the loader's
     * constructor reads it, which runs that block.
     */
    public static DbObjectMap MAP = null;
    static
    {
        MAP = new DbBbObjectMap(CourseCourse.class, "course_course");
        MAP.addMapping(new DbIdMapping("id",CourseCourse.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true ) );
        MAP.addMapping( new DbCalendarMapping( "createdDate", "dtcreated", DbMapping.Use.NONE, DbMapping.Use.NONE, false ) );
        MAP.addMapping( new DbCalendarMapping( "modifiedDate", "dtmodified", DbMapping.Use.NONE, DbMapping.Use.NONE, false ) );
        // ParentCourseId and ChildCourseId are the property names CourseCourseDbLoaderImpl filters
        // on. Both hold Course ids, stored in crsmain_parent_pk1 and crsmain_pk1 respectively.
        MAP.addMapping( new DbIdMapping( "ParentCourseId",Course.DATA_TYPE, "crsmain_parent_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );
        MAP.addMapping( new DbIdMapping( "ChildCourseId",Course.DATA_TYPE, "crsmain_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );
        MAP.addMapping( new DbIdMapping( "DataSourceId",DataSource.DATA_TYPE, "data_src_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );
        // RowStatus is mapped, yet CourseCourseDbLoaderImpl adds no condition on it.
        MAP.addMapping( new DbIntegerMapping( "RowStatus", "row_status", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    }
}
