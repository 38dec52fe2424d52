/*
 * Maps ListDefRecord properties to the list_definition table; the persister uses this map for
 * writes. Each mapping names the bean property, its column and two DbMapping.Use settings, and
 * enum mappings also take the constants whose codes are stored. Only the definition's own columns
 * are mapped, so the record's materialized-list properties and versions are not written.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.impl.mapping.DateCreatedMapping;
import blackboard.persist.impl.mapping.DateModifiedMapping;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;

public class ListDefRecordDbMap extends ReflectionObjectMap
{
  /**
   * Assigned before the static block below runs, since static initialisers run in textual order;
   * the block then adds its mappings to this instance.
   */
  public static final DbObjectMap MAP = new ListDefRecordDbMap(ListDefRecord.class, "list_definition");

  public ListDefRecordDbMap(Class<?> objectClass, String strTableName) {
    super(objectClass, strTableName);
  }

  static
  {
    // pk1 is the only column here whose Use settings are OUTPUT and NONE; every other mapping uses
    // INPUT for both.
    MAP.addMapping(new DbIdMapping("id", ListDefRecord.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbStringMapping("name", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("description", "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // type is mapped through ListType with INPUT for both uses, while the view map marks it NONE
    // for both.
    MAP.addMapping(new DbJavaEnumMapping("type", "type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, ListDefRecord.ListType.values()));
    MAP.addMapping(new DbJavaEnumMapping("contextAvailability", "context_avail_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, ListDefRecord.Availability.values()));
    MAP.addMapping(new DbStringMapping("typeKey", "type_key", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("isAvailable", "available_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("isRefreshable", "refreshable_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("pointOfContact", "point_of_contact", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DateCreatedMapping());
    MAP.addMapping(new DateModifiedMapping());
  }
}
