/*
 * Describes how a RubricEvaluation object is stored in the rubric_eval table: buildMapping pairs
 * each property name with its column and a typed converter. The result is built once into the
 * static MAP, and getMap hands out that same instance to every caller.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.RubricEvaluation;
import blackboard.data.rubric.RubricLink;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.BooleanMapping;
import blackboard.persist.impl.mapping.CalendarMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FloatMapping;
import blackboard.persist.impl.mapping.FormattedTextClobMapping;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.persist.impl.mapping.StringMapping;

/**
 * This class facilitates the mapping of instances of {@link blackboard.data.rubric.RubricEvaluation}
 * to database table fields.
 *
 */
public class RubricEvaluationMappingFactory implements MappingStrategy<DbObjectMap>
{

  /**
   * Built during class initialization. A fresh factory is passed to MappingBuilder together with a
   * ReflectionObjectMap for RubricEvaluation and table rubric_eval, and the factory's buildMapping
   * fills it in.
   */
  private static final DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(RubricEvaluation.class,
      "rubric_eval"), new RubricEvaluationMappingFactory());

  @Override
  public DbObjectMap buildMapping(DbObjectMap map)
  {
    // The id is the only property given OUTPUT then NONE as its use flags and true in the next
    // position. Every other property here uses INPUT twice and false in that position.
    map.addMapping(new IdMapping("id", RubricEvaluation.DATA_TYPE, "pk1", Mapping.Use.OUTPUT,
        Mapping.Use.NONE, true));
    // Each IdMapping names the data type of the object whose key is stored in that column, next to
    // the property and column names.
    map.addMapping(new IdMapping("rubricLinkId", RubricLink.DATA_TYPE, "rubric_link_pk1", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false));
    map.addMapping(new IdMapping("rubricAssociationId", RubricLink.DATA_TYPE,
        "rubric_association_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    map.addMapping(new IdMapping("reviewerUserId", User.DATA_TYPE, "reviewer_user_pk1", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false));
    map.addMapping(new IdMapping("respondentUserId", User.DATA_TYPE, "respondent_user_pk1", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false));
    map.addMapping(new BooleanMapping("editable", "editable_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    map.addMapping(new CalendarMapping("submissionDate", "submission_date", Mapping.Use.INPUT, Mapping.Use.INPUT,
        false));
    // Comments span two columns: the text goes in comments and its format type in
    // comments_format_type.
    map.addMapping(new FormattedTextClobMapping("comments", "comments", "comments_format_type", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false, true));
    // The four score values each map to their own float column. Nothing in this mapping derives
    // calculatedPercent from totalValue and maxValue, so it is stored as set on the object.
    map.addMapping(new FloatMapping("totalValue", "total_value", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    map.addMapping(new FloatMapping("maxValue", "max_value", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    map.addMapping(new FloatMapping("calculatedPercent", "calculated_percent", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false));
    map.addMapping(new FloatMapping("overrideValue", "override_value", Mapping.Use.INPUT, Mapping.Use.INPUT,
        false));
    map.addMapping(new BooleanMapping("published", "published_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    map.addMapping(new StringMapping("reviewerUserName", "reviewer_user_name", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false, true));
    map.addMapping(new StringMapping("respondentUserName", "respondent_user_name", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false, true));
    map.addMapping(new BooleanMapping("completed", "completed_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));

    return map;
  }

  public static final DbObjectMap getMap()
  {
    return MAP;
  }
}
