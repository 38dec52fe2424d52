package blackboard.persist.course.impl;

import blackboard.data.course.Group;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;

/**
 * The Group DAO mapping object.
 *
 */
public class GroupDbMap
{

  /**
   * The DB mapping object for the Group VO.
   */
  public static DbObjectMap MAP = null;

  static
  {
    // Built once at class load from the annotations on Group.
    MAP = AnnotationMappingFactory.getMap(Group.class);
  }
}
