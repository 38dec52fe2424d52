package blackboard.persist.course.impl;

import blackboard.data.course.GroupMembership;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;

/**
 * Database mapping for GroupMembership, built from the annotations on the bean class.
 */
public class GroupMembershipDbMap 
{
  /**
   * Filled once at class load from the GroupMembership annotations.
   */
  public static DbObjectMap MAP = null;
  
	static
	{
    MAP = AnnotationMappingFactory.getMap(GroupMembership.class);
	}
}//GroupMembershipDbMap
