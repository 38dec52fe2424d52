/*
 * Holds the single mapping of Tag to the tag table, built once when the class loads.
 * TagDbLoaderImpl selects through it and TagDbPersisterImpl writes through it.
 */
package blackboard.platform.tagging.service;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.tagging.Tag;

/**
 * Maps Tag to the tag table; the link tables refer to it through tag_pk1.
 */
public class TagDbMap
{
  public static DbObjectMap MAP = null;

  static
  {
    MAP = new DbBbObjectMap(Tag.class, "tag");
    MAP.addMapping(new DbIdMapping("id", Tag.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // The attribute name "value" is the one TagDbLoaderImpl passes to addWhere, so renaming it
    // breaks loadByTagValue.
    MAP.addMapping(new DbStringMapping("value", "tag_value", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
  }
}
