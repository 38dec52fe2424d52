/*
 * Ties course announcements to deployments through DeploymentAnnouncement link records.
 * createCourseAnnouncement saves the announcement and then writes a link holding the announcement
 * id and the deployment id on the caller's connection. deleteCourseAnnouncement loads the links
 * for a deployment on that connection and deletes each linked announcement. The save must come
 * first, because the link reads the announcement's id only after it.
 */
package blackboard.platform.integration.announcement;

import blackboard.data.ValidationException;
import blackboard.data.announcement.Announcement;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.announcement.AnnouncementDbPersister;
import blackboard.platform.announcement.service.AnnouncementManagerFactory;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.DeploymentAnnouncement;
import blackboard.platform.deployment.service.internal.DeploymentAnnouncementDbLoader;
import blackboard.platform.deployment.service.internal.DeploymentAnnouncementDbPersister;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.service.CourseIntegrationManagerFactory;

import java.sql.Connection;
import java.util.List;

public class DeploymentAnnouncementHandler {
	
	public void createCourseAnnouncement(Course course, Announcement announcement, 
			Deployment.DeploymentMethod deploymentLevel, Deployment deployment, Connection con) throws PersistenceException, ValidationException, IntegrationException {
    	
	        DeploymentAnnouncement depAnn = new DeploymentAnnouncement();

			// The save is not given the connection, so it is not part of the caller's connection
			// work, unlike the link persist below.
			AnnouncementManagerFactory.getInstance().saveAnnouncement(announcement,
					null);

			depAnn.setAnnouncementId(announcement.getId());
			depAnn.setDeploymentId(deployment.getId());

			DeploymentAnnouncementDbPersister p = DeploymentAnnouncementDbPersister.Default
					.getInstance();
			p.persist(depAnn, con);
    }
	
	/**
	 * True when the course is owned by a remote LMS, so its announcements are read outside this
	 * application.
	 */
	public boolean isExternalCourseAnnouncement(Course course) {
		return CourseIntegrationManagerFactory.getInstance().isCourseOwnedByIntegration(course.getId());
	}
	
	public void deleteCourseAnnouncement(Deployment deployment, Connection con) throws PersistenceException {

			// Every link recorded for this deployment is found; an empty result deletes nothing.
			List<DeploymentAnnouncement> depAnns = DeploymentAnnouncementDbLoader.Default.getInstance()
					.loadByDeploymentId(deployment.getId(), con);

			AnnouncementDbPersister ap = AnnouncementDbPersister.Default.getInstance();
			for (DeploymentAnnouncement depAnn : depAnns) {
				Id annId = depAnn.getAnnouncementId();
						// A link with no announcement id is skipped.
						if (annId != null) {
							ap.deleteById(annId, con);
					}
				}
	}
}
