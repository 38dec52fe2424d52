/*
 * Holds the single column mapping for Response objects, shared by ResponseDbLoaderImpl and
 * ResponseDbPersisterImpl. MAP is built over ResponseImpl and "deployment_response", and the
 * static block fills it once, when the class is first initialized. The property names used here,
 * such as deploymentId and receivedDate, are the names the loader and persister pass to addWhere
 * and to criteria, so renaming one means renaming its users too.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.Response;
import blackboard.platform.listmanager.service.impl.RecipientListImpl;

public class ResponseDbMap extends ReflectionObjectMap {
  /**
   * Declared before the static block, so Java's textual order of static initialization makes MAP
   * non-null by the time the block adds mappings to it.
   */
  public static final DbObjectMap MAP = new ResponseDbMap(ResponseImpl.class, "deployment_response");

  static {
    // Only the id mapping uses OUTPUT and NONE usages and a true flag; it binds to pk1 and is
    // typed with ResponseImpl.DATA_TYPE.
    MAP.addMapping(new DbIdMapping("id", ResponseImpl.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbIdMapping("deploymentId", Deployment.DATA_TYPE, "deployment_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The materialized list key is typed with RecipientListImpl.DATA_TYPE rather than with a
    // deployment or response type.
    MAP.addMapping(new DbIdMapping("parentMaterializedListId", RecipientListImpl.DATA_TYPE, "materialized_list_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("emailAddress", "email", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("token", "token", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbJavaEnumMapping("status", "status", DbMapping.Use.INPUT, DbMapping.Use.INPUT, Response.Status.values()));

    MAP.addMapping(new DbCalendarMapping("receivedDate", "received_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("includeInReports", "include_in_reports", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("userId", User.DATA_TYPE, "user_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }

  /**
   * Public, but the mappings live only on MAP, so a new instance starts without them.
   */
  public ResponseDbMap(Class<?> objectClass, String strTableName)
  {
    super(objectClass, strTableName);
  }
}
