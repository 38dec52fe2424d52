/*
 * Builds the column map for the application_label table once, at class load, and keeps it in a
 * static field. The loader filters it by its "id" property, and the persister passes it to
 * doPersist and to its delete query.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.ApplicationLabel;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class ApplicationLabelDbMap
{

  public static DbObjectMap MAP = null;

  static
  {
    MAP = new DbBbObjectMap(ApplicationLabel.class, "application_label");
    // Loaders address these mappings by the property names given here, such as "id", so renaming
    // one also means changing the matching addWhere calls.
    MAP.addMapping(new DbIdMapping("id", ApplicationLabel.DATA_TYPE, "pk1",
        DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbStringMapping("Application", "application", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Label", "label", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
        false, true));

  }
}
