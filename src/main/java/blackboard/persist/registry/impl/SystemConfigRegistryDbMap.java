/*
 * Declares how SystemConfigRegistry fields map to columns of bb_config_registry: the pk1 id, the
 * host name used for lookups, and the configuration properties. The static block builds the shared
 * MAP once for the config loader and persister.
 */
package blackboard.persist.registry.impl;

import blackboard.data.registry.SystemConfigRegistry;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class SystemConfigRegistryDbMap
{
  public static DbObjectMap MAP = null;

  /* initialize the map */
  static
  {
    MAP = new DbBbObjectMap(SystemConfigRegistry.class, "bb_config_registry");

    MAP.addMapping(new DbIdMapping("id", SystemConfigRegistry.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbStringMapping("HostName", "hostname", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The properties are mapped as a CLOB, unlike hostname, which is an ordinary string mapping.
    MAP.addMapping(new DbClobMapping("BbConfigProps", "bb_config_props", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
  }
}
