package blackboard.platform.institutionalhierarchy.service.impl;

import blackboard.data.course.Course;
import blackboard.data.course.Organization;
import blackboard.data.navigation.Tab;
import blackboard.data.navigation.TabGroup;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.platform.security.Domain;
import blackboard.portal.data.Module;

import java.util.HashMap;
import java.util.Map;

/**
 * Construct DbIdMappings for persistence related classes.
 *
 */
public class NodeAssociationDbMapping
{
  public static final DbIdMapping DOMAIN_ID_MAPPING =
    new DbIdMapping("domain_pk1",
                    Domain.DATA_TYPE, "domain_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE, false);

  public static final DbIdMapping PARENT_DOMAIN_ID_MAPPING =
      new DbIdMapping("parent_domain_pk1",
                      Domain.DATA_TYPE, "parent_domain_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE, false);


  /**
   * Gets the DbIdMapping for an object type's associated id.
   *
   * @param clss
   *          The object type for which to return the DbIdMapping.
   * @return DbIdMapping
   *          The mapping to return, or null if the type is unknown.
   */
  public static DbIdMapping getObjectIdMapping(Class<?> clss)
  {
    // The lookup uses the exact class, so a subclass of a mapped type gets null.
    return _objectIdMappings.get(clss);
  }
  
  /**
   * A structure to hold any known superclass of Associationable objects that are needed for this mapping structure.
   */
  private static final Map<Class<?>, DbIdMapping> _objectIdMappings = new HashMap<Class<?>, DbIdMapping>(6);

  /**
   * Static initializers run in textual order, so the map declared above already exists when this
   * block runs.
   */
  static
  {
    _objectIdMappings.put(Course.class,
      new DbIdMapping("course_main_pk1", Course.DATA_TYPE, "course_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE,
                      false));
    // Organization uses the same first argument and Course.DATA_TYPE as Course, so organization
    // ids are treated as Course ids. Only the third argument differs.
    _objectIdMappings.put(Organization.class,
      new DbIdMapping("course_main_pk1", Course.DATA_TYPE, "organization_pk1", DbMapping.Use.INPUT,
                      DbMapping.Use.NONE, false));
    _objectIdMappings.put(User.class,
      new DbIdMapping("user_pk1", User.DATA_TYPE, "user_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE, false));
    _objectIdMappings.put(Tab.class,
      new DbIdMapping("tab_pk1", Tab.DATA_TYPE, "tab_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE, false));
    _objectIdMappings.put(TabGroup.class,
      new DbIdMapping("tabgroup_pk1", TabGroup.DATA_TYPE, "tabgroup_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE,
                      false));
    _objectIdMappings.put(Module.class,
      new DbIdMapping("module_pk1", Module.DATA_TYPE, "module_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE, false));
  }
}
