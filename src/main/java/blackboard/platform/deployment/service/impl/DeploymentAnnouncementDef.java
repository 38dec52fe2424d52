/*
 * Names the properties of a deployment announcement; constants ending in PK1 hold property names
 * such as "deploymentId", not column names.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.data.BbObjectDef;

/**
 * Attribute names of a deployment announcement
 */
public interface DeploymentAnnouncementDef extends BbObjectDef { 
	
	public static final String DEPLOYMENT_PK1 = "deploymentId";
	
	public static final String ANNOUNCEMENT_PK1 = "announcementId";

	public static final String EXT_ANNOUNCEMENT_INFO = "extAnnouncementId";
	
	public static final String COURSE_PK1 = "courseId";
}
