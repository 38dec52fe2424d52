package blackboard.portal.persist.impl;

import blackboard.data.role.PortalRole;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.portal.data.BrandAssociation;
import blackboard.portal.data.PortalBranding;

/**
 * The BrandAssociation DB Mapping class maps portal data to database data.
 */
public class BrandAssociationDbMap {

  /**
   * The mapping of BrandAssociation fields to columns of the brands table.
   * It is used by the loader to build queries and by the persister to do its job.
   */
  public static DbObjectMap MAP = new DbBbObjectMap(BrandAssociation.class, "brands");

  /*
   * Setup the mapping maps.
   */
  static {
    // The primary key is output only and never written as input, so the database supplies it on
    // insert.
    MAP.addMapping(new DbIdMapping("id", BrandAssociation.DATA_TYPE, "pk1",
        Use.OUTPUT, Use.NONE, true));
    // These column names are the field names the loader passes to addWhere and addOrderBy;
    // renaming a mapping breaks those queries.
    MAP.addMapping(new DbIdMapping("PortalBranding", PortalBranding.DATA_TYPE, "virtual_hosts_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("PortalRole", PortalRole.DATA_TYPE, "institution_roles_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Hostname", "hostname", Use.INPUT, Use.INPUT,
        false));
    MAP.addMapping(new DbBooleanMapping("AvailableInd", "available_ind", Use.INPUT, Use.INPUT,
    		false));
  }
}
