/*
 * Builds one shared DbObjectMap for DataSource on table data_source. pk1 is the id column,
 * batch_uid and description are string columns marked Use.INPUT, and dtmodified is a calendar
 * mapping marked Use.NONE.
 */
package blackboard.platform.integration.service.impl;

import blackboard.data.datasource.DataSource;
import blackboard.data.datasource.DataSourceDef;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * Maps DataSource objects to the data_source table.
 */
public class DataSourceDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(DataSource.class, "data_source");
  /**
   * The static block runs when the class loads, so MAP holds every mapping before any outside code
   * reads it.
   */
  static
  {
    MAP.addMapping(new DbIdMapping("id", DataSource.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new DbStringMapping(DataSourceDef.BATCH_UID, "batch_uid", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping(DataSourceDef.DESCRIPTION, "description", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", Use.NONE, Use.NONE, false));
  }
}
