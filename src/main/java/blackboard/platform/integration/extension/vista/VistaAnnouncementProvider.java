/*
 * Pushes announcements to a Vista server through its announcement SDK, creating and deleting them
 * for a course. Both methods follow one path: load the integration settings for this provider's
 * integration id, open a trusted session on the course's sourced-id (the parent course's when one
 * is set), build an AnnouncementVO aimed at that same sourced-id, take JNDI connection details
 * from the settings' authentication properties, then call the SDK. Creation writes the external
 * course id and the new announcement id back into the AnnouncementXO, and deletion reads that id.
 * Any exception that escapes either method is rethrown wrapped in an IntegrationException.
 */
package blackboard.platform.integration.extension.vista;

import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.exchange.AnnouncementXO;
import blackboard.platform.integration.extension.IntegrationProviderImpl;
import blackboard.platform.integration.provider.AnnouncementProvider;
import blackboard.platform.integration.service.IntegrationSettings;

import com.webct.platform.sdk.announcement.AnnouncementVO;
import com.webct.platform.sdk.announcement.client.AnnouncementSDK;
import com.webct.platform.sdk.context.gen.SessionVO;
import com.webct.platform.sdk.context.gen.SourcedIDVO;
import com.webct.platform.sdk.integration.common.AuthProperties;
import com.webct.platform.sdk.utils.JndiProperties;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class VistaAnnouncementProvider extends IntegrationProviderImpl implements AnnouncementProvider
{
  /* (non-Javadoc)
   * @see blackboard.platform.integration.provider.AnnouncementProvider#createAnnouncement(blackboard.platform.integration.exchange.AnnouncementXO)
   */
  public void createAnnouncement(AnnouncementXO announcementXO)
  {
    try {
    IntegrationSettings iSettings = null;
    AnnouncementSDK annSDK = null;
    iSettings = VistaHelper.getIntegrationSettings(_integrationService, _integrationId);
    SessionVO sessionVO = null;
    /* Use the announcement's own sourced-id for the session when there is no parent, otherwise the parent's */
    if (announcementXO.getParentCourseLmsInt() == null)
      sessionVO = VistaHelper.getTrustedSessionVO(iSettings, announcementXO.getCourseLmsInt().getSourcedidSource(), 
                                                             announcementXO.getCourseLmsInt().getSourcedidId());
    else
      sessionVO = VistaHelper.getTrustedSessionVO(iSettings, announcementXO.getParentCourseLmsInt().getSourcedidSource(), 
                                                             announcementXO.getParentCourseLmsInt().getSourcedidId());
    AnnouncementVO newAnnVo = new AnnouncementVO();
    Calendar calendarStartDate = new GregorianCalendar();
    calendarStartDate.setTime(announcementXO.getStartDate());
    Calendar calendarEndDate = new GregorianCalendar();
    // The end date is seeded from the start date, not from any end date on the XO, then moved ten
    // years later: a start in year Y at a given day and time ends in year Y+10 at the same day and
    // time, except that a February 29 start rolls to March 1 when Y+10 is not a leap year, because
    // the calendar is lenient.
    calendarEndDate.setTime(announcementXO.getStartDate());
    calendarEndDate.set(Calendar.YEAR, calendarEndDate.get(Calendar.YEAR) + 10);
    newAnnVo.setTitle(announcementXO.getTitle());
    newAnnVo.setMessage(announcementXO.getBody());
    // The announcement is always aimed at this fixed set of five role codes, whatever the XO
    // holds.
    String nroles[] = {"SDES", "STEA", "SINS", "SSTU", "SAUD"};
    newAnnVo.setTargetedRoles(nroles);
    newAnnVo.setPopup(false);
    newAnnVo.setMessageHTML(true);
    newAnnVo.setStartDate(calendarStartDate);
    newAnnVo.setEndDate(calendarEndDate);
    SourcedIDVO[] sid = new SourcedIDVO[1];
    sid[0] = new SourcedIDVO();
    // This repeats the parent-or-own choice made for the session, so the session, target and
    // origin all point at one course, and that course's id is recorded on the XO as the external
    // course id.
    if (announcementXO.getParentCourseLmsInt() == null)
    {
      sid[0].setMyID(announcementXO.getCourseLmsInt().getSourcedidId());
      sid[0].setSource(announcementXO.getCourseLmsInt().getSourcedidSource());
      announcementXO.setExtCourseId(announcementXO.getCourseLmsInt().getCourseId());
    }
    else
    { 
      sid[0].setMyID(announcementXO.getParentCourseLmsInt().getSourcedidId());
      sid[0].setSource(announcementXO.getParentCourseLmsInt().getSourcedidSource());
      announcementXO.setExtCourseId(announcementXO.getParentCourseLmsInt().getCourseId());
    }
    newAnnVo.setTargetSourcedIds(sid);
    // The origin is the same object as the single target.
    newAnnVo.setOriginSourcedId(sid[0]);
    // Each connection setting is looked up by these exact key names, including the capitalised
    // JndiContainerFactoryClass.
    AuthProperties authProp = new AuthProperties(iSettings.getAuthenticationProperties());
    JndiProperties props = new JndiProperties();

    props.setFactoryClass(authProp.getProperty("JndiContainerFactoryClass"));
    props.setProviderUrl(authProp.getProperty("jndiProviderUrl"));
    props.setUsername(authProp.getProperty("jndiUsername"));
    props.setPassword(authProp.getProperty("jndiPassword"));
    // Boolean.parseBoolean gives true only for the text "true" in any case, so a missing or other
    // value turns the optimisation off.
    props.setOptimizeEjbLookup(Boolean.parseBoolean(authProp.getProperty("optimizeEjbLookup")));
    annSDK = new AnnouncementSDK(props);
    // The id returned by the SDK is stored on the XO, and deleteAnnouncement later reads it back
    // through getExtAnnouncementId.
    announcementXO.setExtAnnouncementId(annSDK.createAnnouncement(sessionVO, newAnnVo));
    } catch (Exception e) { throw new IntegrationException(e); }
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.integration.provider.AnnouncementProvider#deleteAnnouncement(blackboard.platform.integration.exchange.AnnouncementXO)
   */
  public void deleteAnnouncement(AnnouncementXO announcementXO)
  {
    try {
    IntegrationSettings iSettings = null;
    AnnouncementSDK annSDK = null;
    boolean annExists = true;
    iSettings = VistaHelper.getIntegrationSettings(_integrationService, _integrationId);
    SessionVO sessionVO = null;
    // Like createAnnouncement, this uses the announcement's own sourced-id when there is no
    // parent, otherwise the parent's.
    if (announcementXO.getParentCourseLmsInt() == null)
      sessionVO = VistaHelper.getTrustedSessionVO(iSettings, announcementXO.getCourseLmsInt().getSourcedidSource(), announcementXO.getCourseLmsInt().getSourcedidId());
    else
      sessionVO = VistaHelper.getTrustedSessionVO(iSettings, announcementXO.getParentCourseLmsInt().getSourcedidSource(), announcementXO.getParentCourseLmsInt().getSourcedidId());
    AnnouncementVO delAnnVo = new AnnouncementVO();
    // Unlike create, only the announcement id and the targets are filled in here, with no title,
    // body, roles or dates.
    delAnnVo.setAnnouncementId(announcementXO.getExtAnnouncementId());
    SourcedIDVO[] sid = new SourcedIDVO[1];
    sid[0] = new SourcedIDVO();
    if (announcementXO.getParentCourseLmsInt() == null)
    {
      sid[0].setMyID(announcementXO.getCourseLmsInt().getSourcedidId());
      sid[0].setSource(announcementXO.getCourseLmsInt().getSourcedidSource());
    }
    else
    {
      sid[0].setMyID(announcementXO.getParentCourseLmsInt().getSourcedidId());
      sid[0].setSource(announcementXO.getParentCourseLmsInt().getSourcedidSource());
    }
    delAnnVo.setTargetSourcedIds(sid);
    delAnnVo.setOriginSourcedId(sid[0]);
    AuthProperties authProp = new AuthProperties(iSettings.getAuthenticationProperties());
    JndiProperties props = new JndiProperties();

    props.setFactoryClass(authProp.getProperty("JndiContainerFactoryClass"));
    props.setProviderUrl(authProp.getProperty("jndiProviderUrl"));
    props.setUsername(authProp.getProperty("jndiUsername"));
    props.setPassword(authProp.getProperty("jndiPassword"));
    props.setOptimizeEjbLookup(Boolean.parseBoolean(authProp.getProperty("optimizeEjbLookup")));
    annSDK = new AnnouncementSDK(props);
    // The announcement is fetched first, and any exception from that lookup is taken to mean it is
    // gone. In that case the delete is skipped, so deleting an announcement that no longer exists
    // returns normally instead of throwing.
    try
    {
      annSDK.getAnnouncement(sessionVO, announcementXO.getExtAnnouncementId());
    }
    catch (Exception e)
    {
      annExists = false;
    }
    if (annExists)
    {
      annSDK.deleteAnnouncement(sessionVO, delAnnVo);
    }
    } catch (Exception e) { throw new IntegrationException(e); }
  }
}
