/*
 * Defines the column mapping that the recipient loader and persister use for the
 * deployment_recipient table. It binds RecipientImpl properties to the row id, its materialized
 * list, user, course and email address.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.listmanager.service.RecipientImpl;

/**
 * Mapping for deployment_recipient table
 */
public class RecipientDbMap extends ReflectionObjectMap
{
  public static final DbObjectMap MAP = new RecipientDbMap(RecipientImpl.class, "deployment_recipient");

  /**
   * Runs once after MAP is assigned; the property names come from RecipientDef, and parentListId
   * is typed with RecipientListImpl.DATA_TYPE while its column holds a materialized_list key.
   */
  static
  {
    MAP.addMapping(new DbIdMapping("id", RecipientImpl.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new DbIdMapping(RecipientDef.RECIPIENT_LIST_PK1, RecipientListImpl.DATA_TYPE, "materialized_list_pk1", Use.INPUT, Use.NONE, false));
    MAP.addMapping(new DbIdMapping(RecipientDef.USER_PK1, User.DATA_TYPE, "user_pk1", Use.INPUT, Use.NONE, false));
    MAP.addMapping(new DbIdMapping(RecipientDef.COURSE_PK1, Course.DATA_TYPE, "course_pk1", Use.INPUT, Use.NONE, false));
    // Unlike the id columns above, email_address is mapped as a plain string.
    MAP.addMapping(new DbStringMapping(RecipientDef.EMAIL_ADDRESS_PK1, "email_address", Use.INPUT, Use.INPUT, false));
  }

  public RecipientDbMap(Class<?> objectClass, String strTableName)
  {
    super(objectClass, strTableName);
  }
}
