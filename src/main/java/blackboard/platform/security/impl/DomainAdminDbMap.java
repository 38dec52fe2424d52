/*
 * Defines how DomainAdmin objects map onto rows of the domain_admin table. The single static
 * DbObjectMap is filled in by a static block when the class loads, pairing each bean property with
 * its column. A row links a domain id and a user id to a system role string.
 */
package blackboard.platform.security.impl;

import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.security.Domain;
import blackboard.platform.security.DomainAdmin;

/**
 * Mapping of the domain_admin table: which system role a user holds in a domain.
 */
public class DomainAdminDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(DomainAdmin.class, "domain_admin");

  static
  {
    // pk1 is the only mapping here with OUTPUT use, so its value comes from the database side;
    // domain, user and role are INPUT, taken from the object.
    MAP.addMapping(new DbIdMapping("id", DomainAdmin.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbIdMapping("domainId", Domain.DATA_TYPE, "domain_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("userId", User.DATA_TYPE, "user_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("role", "system_role", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
  }
}
