/*
 * Maps Entitlement objects to the entitlement table with two columns: pk1 as the id and
 * entitlement_uid.
 */
package blackboard.platform.security.persist.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.security.Entitlement;

public class EntitlementDbMap {

  public static final DbObjectMap MAP;

  static {
    MAP = new ReflectionObjectMap(Entitlement.class, "entitlement");

    MAP.addMapping(new DbIdMapping("id", Entitlement.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // The hand-written selects in EntitlementDbLoaderImpl fetch exactly e.pk1 and
    // e.entitlement_uid, so their rows fill both mapped properties.
    MAP.addMapping(new DbStringMapping("entitlementUid", "entitlement_uid", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }

}
