/*
 * Publishes and removes course announcements on a CE4 server through its IntegrationPDK client.
 * Both methods get the client and a trusted session for the integration id held by the base
 * provider. They wrap any failure, checked or not, in an IntegrationException. Creation writes the
 * remote announcement id and the course id back into the passed exchange object, and deletion
 * reads that announcement id to remove the same announcement.
 */
package blackboard.platform.integration.extension.ce4;

import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.exchange.AnnouncementXO;
import blackboard.platform.integration.extension.IntegrationProviderImpl;
import blackboard.platform.integration.provider.AnnouncementProvider;

import com.webct.cms.pdk.context.gen.Session;
import com.webct.cms.pdk.integration.client.IntegrationPDK;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CE4AnnouncementProvider extends IntegrationProviderImpl implements AnnouncementProvider
{
  /**
   * Sent as the summary of every created announcement, while the body carries the content.
   */
  public static final String SUMMARY = "&nbsp;";

  /* (non-Javadoc)
   * @see blackboard.platform.integration.provider.AnnouncementProvider#createAnnouncement(blackboard.platform.integration.exchange.AnnouncementXO)
   */
  public void createAnnouncement(AnnouncementXO vo)
  {
    try {
    // Resolves the remote course id from the source and id of the course's LMS integration record.
    String courseId = CE4Helper.getCourseId(_integrationId, vo.getCourseLmsInt().getSourcedidSource(), vo.getCourseLmsInt().getSourcedidId());
    IntegrationPDK intsvc = CE4Helper.getIntegrationPDK(_integrationId);
    Session sessionVo = CE4Helper.getTrustedSession(_integrationId);

    // The announcement expires ten years after its start date
    Calendar cal = new GregorianCalendar();
    cal.setTime(vo.getStartDate());
    // Adds ten to the year field only and keeps month, day and time, so a start in year N expires
    // at the same moment in year N+10.
    cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 10);
    String announcementId = intsvc.createAnnouncement(sessionVo,
                                                      courseId,
                                                      vo.getTitle(),
                                                      SUMMARY,
                                                      vo.getBody(),
                                                      vo.getStartDate().getTime(),
                                                      cal.getTimeInMillis());
    // The returned id must be numeric. Otherwise parseLong throws, and the catch turns that into
    // an IntegrationException.
    vo.setExtAnnouncementId(Long.parseLong(announcementId));
    vo.setExtCourseId(vo.getCourseLmsInt().getCourseId());
    } catch (Exception e) { throw new IntegrationException(e); }
  }

  /* (non-Javadoc)
   * @see blackboard.platform.integration.provider.AnnouncementProvider#deleteAnnouncement(blackboard.platform.integration.exchange.AnnouncementXO)
   */
  public void deleteAnnouncement(AnnouncementXO vo)
  {
    try {
    IntegrationPDK intsvc = CE4Helper.getIntegrationPDK(_integrationId);
    Session sessionVo = CE4Helper.getTrustedSession(_integrationId);
    intsvc.removeAnnouncement(sessionVo, vo.getExtAnnouncementId());
    } catch (Exception e) { throw new IntegrationException(e); }
  }
}
