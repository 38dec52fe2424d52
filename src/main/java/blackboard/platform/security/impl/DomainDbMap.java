/*
 * Builds three DbObjectMaps over the same domain table, all filled by a static block at class
 * load. All three share the id, name, batch uid and description mappings. The full map and the
 * statistics map add the default and manual flags. Only the full map adds the five collection
 * mappings, each of which spreads one collection over its own group of columns.
 */
package blackboard.platform.security.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.security.Domain;
import blackboard.platform.security.DomainCollection;
import blackboard.platform.security.DomainStatistics;

/**
 * Mappings of the domain table: MAP with the settings of the domain's collections,
 * LIGHTWEIGHT_MAP with the descriptive columns only, STATISTICS_MAP for DomainStatistics.
 */
public class DomainDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(Domain.class, "domain");
  public static final DbObjectMap LIGHTWEIGHT_MAP = new DbBbObjectMap(Domain.class, "domain");
  public static final DbObjectMap STATISTICS_MAP = new DbBbObjectMap(DomainStatistics.class, "domain");

  static
  {
    // The mappings common to all three maps are added in one loop, so they are added in the same
    // order in each map.
    for (DbObjectMap map : new DbObjectMap[] { MAP, LIGHTWEIGHT_MAP, STATISTICS_MAP })
    {
      map.addMapping(new DbIdMapping("id", Domain.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
      map.addMapping(new DbStringMapping("name", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
      map.addMapping(new DbStringMapping("batchUid", "batch_uid", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
      map.addMapping(new DbStringMapping("description", "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    }

    // LIGHTWEIGHT_MAP is left out here, so it carries no flags.
    for (DbObjectMap map : new DbObjectMap[] { MAP, STATISTICS_MAP })
    {
      map.addMapping(new DbBooleanMapping("isDefault", "default_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
      map.addMapping(new DbBooleanMapping("isManual", "manual_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    }

    // The first argument of each collection mapping names the Domain property that receives the
    // collection.
    MAP.addMapping(new CourseCollectionDbMapping("courseCollection", DomainCollection.Type.Course));
    MAP.addMapping(new CourseCollectionDbMapping("orgCollection", DomainCollection.Type.Organization));
    MAP.addMapping(new AdminObjectCollectionDbMapping("userCollection", DomainCollection.Type.User) {});
    MAP.addMapping(new DomainCollectionDbMapping("moduleCollection", DomainCollection.Type.Module));
    MAP.addMapping(new DomainCollectionDbMapping("tabCollection", DomainCollection.Type.Tab));
  }
}
