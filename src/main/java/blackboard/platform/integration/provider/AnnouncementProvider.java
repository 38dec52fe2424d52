package blackboard.platform.integration.provider;

import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.exchange.AnnouncementXO;

/**
 * Interface for providers that support course announcements in a Integration LMS Integration. This
 * creates announcements in the remote LMS for this course.
 */
public interface AnnouncementProvider extends IntegrationProvider
{
  /**
   * Create the announcement in the remote LMS Integration.
   * 
   * @param ann
   *          The announcement to create
   */
  public void createAnnouncement(AnnouncementXO ann) throws IntegrationException;

  /**
   * Delete the announcement from the remote LMS Integration.
   * 
   * @param ann
   *          The announcement to delete
   */
  public void deleteAnnouncement(AnnouncementXO ann) throws IntegrationException;
}
