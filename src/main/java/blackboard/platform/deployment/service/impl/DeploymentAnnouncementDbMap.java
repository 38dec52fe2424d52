/*
 * Declares how DeploymentAnnouncement objects map onto the deployment_announcements table: the id
 * column, plus deployment, announcement and course ids and an external announcement id stored as a
 * string. The loader and persister both build on the single MAP defined here. The property names
 * it registers match the strings in DeploymentAnnouncementDef.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.data.announcement.Announcement;
import blackboard.data.course.Course;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.DeploymentAnnouncement;

/**
 * Object map for deployment announcements.
 */
public class DeploymentAnnouncementDbMap extends ReflectionObjectMap {
    /**
     * MAP is assigned before the static block runs, because Java runs static initializers in
     * textual order. The block then adds the column mappings to this same instance, so this
     * declaration must stay above the block or addMapping would be called on null.
     */
    public static final DbObjectMap MAP = new DeploymentAnnouncementDbMap(DeploymentAnnouncement.class, "deployment_announcements");
    
    static {
    	// id
    	MAP.addMapping(new DbIdMapping("id", DeploymentAnnouncement.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    	
    	// deploymentId
    	MAP.addMapping(new DbIdMapping("deploymentId", Deployment.DATA_TYPE, "deployment_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    
    	// announcementId
    	MAP.addMapping(new DbIdMapping("announcementId", Announcement.DATA_TYPE, "announcement_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
         
    	// extAnnouncementId
    	MAP.addMapping(new DbStringMapping("extAnnouncementId", "ext_announcement_id", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    	
    	//courseId
    	MAP.addMapping(new DbIdMapping("courseId", Course.DATA_TYPE, "course_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
     }

    /**
     * Creates an object map.
     * @param objectClass
     * @param tableName
     */
    public DeploymentAnnouncementDbMap(Class<?> objectClass, String tableName) {
        super(objectClass, tableName);
    }
}
