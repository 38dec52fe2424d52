/*
 * Maps Rubric objects to the rubric table: buildMapping pairs each property with its column and
 * converter. The result is built once at class load into MAP, which getMap returns to every
 * caller. Besides ids, strings, numbers and flags, it stores two enums through their dbValues
 * tables and two timestamps whose use flags differ from the rest.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.course.Course;
import blackboard.data.rubric.Rubric;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.BooleanMapping;
import blackboard.persist.impl.mapping.CalendarMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FloatMapping;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.IntegerMapping;
import blackboard.persist.impl.mapping.JavaEnumMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.persist.impl.mapping.StringMapping;
import blackboard.platform.workctx.WorkContext;

/**
 * This class facilitates the mapping of instances of {@link blackboard.data.rubric.Rubric} to
 * database table fields.
 * 
 */
public class RubricMappingFactory implements MappingStrategy<DbObjectMap>
{

  /**
   * Initialized once when the class loads. The factory instance created here is passed to
   * MappingBuilder, which calls its buildMapping on the ReflectionObjectMap for Rubric and table
   * rubric.
   */
  private static final DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(Rubric.class,
      "rubric"), new RubricMappingFactory());

  @Override
  public DbObjectMap buildMapping(DbObjectMap map)
  {
    map.addMapping(new IdMapping("id", Rubric.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    map.addMapping(new IdMapping("workContextId", WorkContext.DATA_TYPE, "work_ctx_pk1", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false));
    map.addMapping(new IdMapping("courseId", Course.DATA_TYPE, "course_pk1", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false));
    // parentId is typed as another Rubric, so a rubric row refers to a parent row of the same data
    // type.
    map.addMapping(new IdMapping("parentId", Rubric.DATA_TYPE, "parent_pk1", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false));
    map.addMapping(new StringMapping("title", "title", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    map.addMapping(new StringMapping("description", "rubric_desc", Mapping.Use.INPUT, Mapping.Use.INPUT, false,
        true));
    map.addMapping(new StringMapping("contactName", "contact", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    map.addMapping(new IntegerMapping("version", "version", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    map.addMapping(new IdMapping("creatorId", User.DATA_TYPE, "creator_user_pk1", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false));
    // type and status are enums. Each mapping receives the enum's constants together with its
    // dbValues array, which between them govern what is written to and read from the column.
    map.addMapping(new JavaEnumMapping("type", "type", Mapping.Use.INPUT, Mapping.Use.INPUT, Rubric.Type.values(),
        Rubric.Type.dbValues));
    map.addMapping(new JavaEnumMapping("status", "status", Mapping.Use.INPUT, Mapping.Use.INPUT,
        Rubric.Status.values(), Rubric.Status.dbValues));
    map.addMapping(new BooleanMapping("public", "public_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    map.addMapping(new BooleanMapping("deleted", "deleted_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    map.addMapping(new FloatMapping("maxValue", "max_value", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    map.addMapping(new StringMapping("keywords", "keywords", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));

    // creationDate uses NONE for both use flags, unlike every other property here.
    map.addMapping(new CalendarMapping("creationDate", "dtcreated", Mapping.Use.NONE, Mapping.Use.NONE, false));

    // modifiedDate uses NONE then INPUT. Apart from id, it is the only property whose two use
    // flags differ from each other.
    map.addMapping(new CalendarMapping("modifiedDate", "dtmodified", Mapping.Use.NONE, Mapping.Use.INPUT, false));

    return map;
  }

  public static final DbObjectMap getMap()
  {
    return MAP;
  }
}
