/*
 * Describes how Deployment objects map onto database columns and hands out two cached maps built
 * from that description. buildMapping adds one shared set of property-to-column mappings to
 * whatever map it is given and returns that same map. getPersisterMap and getLoaderMap each run it
 * on a fresh ReflectionObjectMap for Deployment: the persister map is built over "deployment", and
 * the loader map is built over "deployment_stats_vw" and then gets two extra integer count
 * mappings. Both getters are static synchronized, share the class lock, and build their map at
 * most once per class load.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.persist.impl.mapping.DateModifiedMapping;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbFormattedTextClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.workctx.WorkContext;

public class DeploymentMappingFactory
  implements MappingStrategy<DbObjectMap>
{
  /**
   * Cached persister map; null until the first getPersisterMap call, then reused for the life of
   * the class.
   */
  private static DbObjectMap PERSISTER_MAP;
  /**
   * Cached loader map; holds every mapping of the persister map plus responseCount and
   * recipientCount, and is filled in by the first getLoaderMap call.
   */
  private static DbObjectMap LOADER_MAP;

  /**
   * Mutates and returns the map passed in rather than a copy, so any mapping added or changed here
   * shows up in both the persister and the loader maps. Each formatted text property takes two
   * columns; for example, alreadySubmittedFeedback uses already_submitted_msg and
   * already_submitted_tft.
   */
  public DbObjectMap buildMapping(DbObjectMap map)
  {
    map.addMapping(new DbFormattedTextClobMapping("alreadySubmittedFeedback", "already_submitted_msg", "already_submitted_tft", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    map.addMapping(new DbIdMapping("contextId", WorkContext.DATA_TYPE, "work_ctx_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbIdMapping("parentDeploymentId", Deployment.DATA_TYPE, "parent_deployment_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    map.addMapping(new DbFormattedTextClobMapping("courseAnnouncement", "course_announce_msg", "course_announce_tft", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    map.addMapping(new DbFormattedTextClobMapping("systemAnnouncement", "system_announce_msg", "system_announce_tft", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    map.addMapping(new DbStringMapping("deploymentCollectionKey", "collection_key", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbClobMapping("emailMessage", "email_announce_msg", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    map.addMapping(new DbStringMapping("emailSubject", "email_announce_subj", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    map.addMapping(new DbStringMapping("emailFrom", "email_announce_from", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    map.addMapping(new DbCalendarMapping("endDate", "end_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // The id property is the only mapping here built with OUTPUT and NONE usages and a true final
    // flag; it binds to column pk1 and is typed with Deployment.DATA_TYPE, as parentDeploymentId
    // also is.
    map.addMapping(new DbIdMapping("id", Deployment.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    map.addMapping(new DbStringMapping("instrumentType", "instrument_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbBooleanMapping("isAnonymous", "is_anonymous", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbBooleanMapping("isCourseAnnouncement", "is_course_announce", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbBooleanMapping("isEmailDeployment", "is_email_deploy", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbBooleanMapping("generateContextList", "create_ctxt_list", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbBooleanMapping("isSystemAnnouncement", "is_sys_announce", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbStringMapping("name", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    map.addMapping(new DbStringMapping("description", "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    map.addMapping(new DbFormattedTextClobMapping("notAvailableFeedback", "not_available_msg", "not_available_tft", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    map.addMapping(new DbFormattedTextClobMapping("submittedFeedback", "submitted_msg", "submitted_tft", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    map.addMapping(new DbCalendarMapping("startDate", "start_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // Status goes through an enum mapping whose allowed constants are Deployment.Status.values(),
    // read when the map is built, so a new Status constant needs no edit here.
    map.addMapping(new DbJavaEnumMapping("status", "status", DbMapping.Use.INPUT, DbMapping.Use.INPUT, Deployment.Status.values()));
    // Takes no arguments, unlike every other mapping added here.
    map.addMapping(new DateModifiedMapping());
    return map;
  }

  /**
   * Lazily built and cached for the life of the class. Access is synchronized, so the map is
   * built once and no thread sees it before it is complete.
   */
  public static synchronized DbObjectMap getPersisterMap()
  {
    if (PERSISTER_MAP == null) {
      // The field is assigned before the mappings are added; the lock keeps other threads from
      // seeing the map until it is complete.
      PERSISTER_MAP = new ReflectionObjectMap(Deployment.class, "deployment");
      PERSISTER_MAP = new DeploymentMappingFactory().buildMapping(PERSISTER_MAP);
    }

    return PERSISTER_MAP;
  }

  public static synchronized DbObjectMap getLoaderMap()
  {
    if (LOADER_MAP == null) {
      // Uses the same Deployment class and the same buildMapping call as the persister map, so
      // both maps share every property-to-column pair that buildMapping defines.
      LOADER_MAP = new ReflectionObjectMap(Deployment.class, "deployment_stats_vw");
      LOADER_MAP = new DeploymentMappingFactory().buildMapping(LOADER_MAP);
      // These two counts are added only to the loader map, after buildMapping, so the persister
      // map never carries responseCount or recipientCount.
      LOADER_MAP.addMapping(new DbIntegerMapping("responseCount", "response_count", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
      LOADER_MAP.addMapping(new DbIntegerMapping("recipientCount", "recipient_count", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    }

    return LOADER_MAP;
  }
}
