/*
 * Maps ListDefRecord properties to the list_definition_vw view, the map that loadById and loadAll
 * read through. Beyond the table's columns, it reads versions and the current materialized list's
 * id, name, description and timestamp; the record passes those into its MaterializedList through
 * the ML accessors. type, versions, MLId and MLTimestamp carry NONE for both Use settings, and the
 * other mappings carry INPUT.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.impl.mapping.DateCreatedMapping;
import blackboard.persist.impl.mapping.DateModifiedMapping;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.listmanager.MaterializedList;

public class ListDefRecordViewDbMap extends ReflectionObjectMap
{
  /**
   * Assigned before the static block runs, because static initialisers execute in textual order.
   */
  public static final DbObjectMap MAP = new ListDefRecordViewDbMap(ListDefRecord.class, "list_definition_vw");

  public ListDefRecordViewDbMap(Class<?> objectClass, String strTableName) {
    super(objectClass, strTableName);
  }

  static
  {
    MAP.addMapping(new DbIdMapping("id", ListDefRecord.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbStringMapping("name", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("description", "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Marked NONE for both uses here, while the table map marks type INPUT for both.
    MAP.addMapping(new DbJavaEnumMapping("type", "type", DbMapping.Use.NONE, DbMapping.Use.NONE, ListDefRecord.ListType.values()));
    MAP.addMapping(new DbJavaEnumMapping("contextAvailability", "context_avail_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, ListDefRecord.Availability.values()));
    MAP.addMapping(new DbStringMapping("typeKey", "type_key", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("isAvailable", "available_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("isRefreshable", "refreshable_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // versions exists only in this map, so getVersions reflects the view's value and the table map
    // has nothing to write it to.
    MAP.addMapping(new DbIntegerMapping("versions", "versions", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbStringMapping("pointOfContact", "point_of_contact", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DateCreatedMapping());
    MAP.addMapping(new DateModifiedMapping());
    // ml_pk1 is also the column the recipient count query joins on against the member count view's
    // materialized_list_pk1.
    MAP.addMapping(new DbIdMapping("MLId", MaterializedList.DATA_TYPE, "ml_pk1", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    // MLName and MLDescription carry INPUT for both uses, unlike MLId and MLTimestamp.
    MAP.addMapping(new DbStringMapping("MLName", "ml_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("MLDescription", "ml_description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping("MLTimestamp", "ml_timestamp", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
  }
}
