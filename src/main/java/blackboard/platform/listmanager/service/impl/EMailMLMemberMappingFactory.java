package blackboard.platform.listmanager.service.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.listmanager.EMailMLMember;
import blackboard.platform.listmanager.MaterializedList;

/**
 * Maps EMailMLMember to email_list_member; the email column has no extra flag like the criterion
 * value mapping.
 */
public class EMailMLMemberMappingFactory implements MappingStrategy<DbObjectMap>
{

  /**
   * Defines fields to be mapped to the database by the persistence layer
   * @param map defines the fields to be mapped
   */
  @SuppressWarnings("boxing")
  public DbObjectMap buildMapping(DbObjectMap map)
  {
    // Internal identifier (primary key for the table email_list_member)
    map.addMapping(new DbIdMapping(EMailMLMemberDef.ID, EMailMLMember.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // Identifier for MaterializedList to which this member is associated
    map.addMapping(new DbIdMapping(EMailMLMemberDef.ML_ID, MaterializedList.DATA_TYPE, "materialized_list_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Email Address of member of ML
    map.addMapping(new DbStringMapping(EMailMLMemberDef.EMAIL_ADDRESS, "email_address", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    return map;
  }
  
  /**
   * Built once when the class loads and shared by every caller.
   */
  private static final DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(EMailMLMember.class, "email_list_member"), new EMailMLMemberMappingFactory());

  public static final DbObjectMap getMap()
  {
    return MAP;
  }

}
