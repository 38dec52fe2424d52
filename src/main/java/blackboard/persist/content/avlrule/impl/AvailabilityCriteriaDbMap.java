/*
 * Describes how availability criteria map onto the avl_crit table and which criteria subclass is
 * built for each row. The static initializer builds MAP with its column mappings, the crit_type
 * enum mapping RULE_TYPE_MAPPING, and _ruleTypeMap, which links each rule type to a concrete
 * class. The loader's count query also uses RULE_TYPE_MAPPING to turn a type into its string. When
 * a row is unmarshalled, newObjectInstance reads crit_type first, looks up the class and creates
 * it through its no-argument constructor.
 */
package blackboard.persist.content.avlrule.impl;

import blackboard.data.content.Content;
import blackboard.data.content.avlrule.ACLCriteria;
import blackboard.data.content.avlrule.AvailabilityCriteria;
import blackboard.data.content.avlrule.AvailabilityCriteria.RuleType;
import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.data.content.avlrule.ContentReviewedCriteria;
import blackboard.data.content.avlrule.DateRangeCriteria;
import blackboard.data.content.avlrule.GradeCompletedCriteria;
import blackboard.data.content.avlrule.GradeRangeCriteria;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbFloatMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps the AvailabilityCriteria data object to the avl_crit table
 * 
 * @see blackboard.data.content.avlrule.AvailabilityCriteria
 */
public class AvailabilityCriteriaDbMap extends DbBbObjectMap
{
  
  /**
   * Both fields start as null and are assigned in the static block, so they are ready once the
   * class is initialised.
   */
  public static DbObjectMap MAP = null;
  public static DbBbEnumMapping RULE_TYPE_MAPPING = null;
  
  /**
   * Holds five entries, one for each bound type; RuleType.DEFAULT has no entry.
   */
  public static Map<RuleType, Class<?>> _ruleTypeMap;

  static
  {
    MAP = new AvailabilityCriteriaDbMap("avl_crit");
    // pk1 is the key column; the remaining columns use INPUT in both use positions.
    MAP.addMapping(new DbIdMapping("id", AvailabilityCriteria.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbCalendarMapping("StartDate", "start_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping("EndDate", "end_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbFloatMapping("MaxScore", "max_score", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbFloatMapping("MinScore", "min_score", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("RuleId", AvailabilityRule.DATA_TYPE, "avl_rule_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("ReviewedContentId", Content.DATA_TYPE, "reviewed_content_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("OutcomeDefinitionId", OutcomeDefinition.DATA_TYPE, "gradebook_main_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    //
    // Enum -- RuleType
    //
    RULE_TYPE_MAPPING = 
      new DbBbEnumMapping("RuleType", "crit_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false );

    // Each stored crit_type string equals the enum constant's name, which is what the literal
    // 'CONTENT_REVIEWED' in the loader's count query depends on.
    RULE_TYPE_MAPPING.bind(RuleType.ACL, "ACL");
    RULE_TYPE_MAPPING.bind(RuleType.CONTENT_REVIEWED, "CONTENT_REVIEWED");
    RULE_TYPE_MAPPING.bind(RuleType.DATE_RANGE, "DATE_RANGE");
    RULE_TYPE_MAPPING.bind(RuleType.GRADE_COMPLETED, "GRADE_COMPLETED");
    RULE_TYPE_MAPPING.bind(RuleType.GRADE_RANGE, "GRADE_RANGE");
    // Because RuleType.DEFAULT is absent from _ruleTypeMap, a row that resolves to it fails in
    // newObjectInstance with "Unable to determine rule type."
    RULE_TYPE_MAPPING.setDefault(RuleType.DEFAULT);

    // The enum mapping is added only after every binding is in place, and newObjectInstance later
    // finds it again under the name "RuleType".
    MAP.addMapping(RULE_TYPE_MAPPING);
    
    
    _ruleTypeMap = new HashMap<RuleType, Class<?>>();
    _ruleTypeMap.put(RuleType.ACL, ACLCriteria.class);
    _ruleTypeMap.put(RuleType.CONTENT_REVIEWED, ContentReviewedCriteria.class);
    _ruleTypeMap.put(RuleType.GRADE_COMPLETED, GradeCompletedCriteria.class);
    _ruleTypeMap.put(RuleType.GRADE_RANGE, GradeRangeCriteria.class);
    _ruleTypeMap.put(RuleType.DATE_RANGE, DateRangeCriteria.class);
    
  }
  
  public AvailabilityCriteriaDbMap(String strTableName)
  {
    super(AvailabilityCriteria.class, strTableName );
  }
  
  @Override
  public Object newObjectInstance(ResultSet rst, String strTableAlias) throws SQLException, PersistenceException
  {
    // get rule type
    DbMapping map = this.getMapping("RuleType");
    // The mapping is unmarshalled with a null target just to read the enum value, and the alias is
    // passed through so aliased joins read the right column.
    AvailabilityCriteria.RuleType ruleType = (AvailabilityCriteria.RuleType)map.unmarshall(null, rst, strTableAlias);
    
    // get the class associated with the rule type
    Class<?> objectClass = _ruleTypeMap.get(ruleType);
    
    if (objectClass != null) {
      try
      {
        // Each mapped class needs an accessible no-argument constructor; any reflective failure is
        // wrapped in a PersistenceException with the cause kept.
        return objectClass.newInstance();
      }
      catch (Exception err)
      {
        throw new PersistenceException(err.getMessage(), err);
      }
    } else {
      // Reached when crit_type resolves to a type with no class in _ruleTypeMap.
      throw new PersistenceException("Unable to determine rule type.");
    }
  }
  
}
