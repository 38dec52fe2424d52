/*
 * Holds the static mapping from AvailabilityRule onto the avl_rule table, built once in the static
 * initializer. The rule loader uses it for its simple selects and for the column list and
 * unmarshalling of its course join query.
 */
package blackboard.persist.content.avlrule.impl;

import blackboard.data.content.Content;
import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * Maps the AvailabilityRule data object to the avl_rule table
 * 
 * @see blackboard.data.content.avlrule.AvailabilityRule
 */
public class AvailabilityRuleDbMap
{
  
  /**
   * DbMap for AvailabilityRule.
   */
  public static DbObjectMap MAP = null;

  static
  {
    // A plain DbBbObjectMap is enough because every row becomes an AvailabilityRule, with no
    // subclass chosen per row as criteria need.
    MAP = new DbBbObjectMap(AvailabilityRule.class, "avl_rule");

    MAP.addMapping(new DbIdMapping("id", AvailabilityRule.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, 
                                   DbMapping.Use.NONE, true));
    MAP.addMapping(new DbStringMapping("Title", "title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // loadByContentId filters on this mapping, and the hand-written joins compare against its
    // column course_contents_pk1 by name.
    MAP.addMapping(new DbIdMapping("ContentId", Content.DATA_TYPE, "course_contents_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
