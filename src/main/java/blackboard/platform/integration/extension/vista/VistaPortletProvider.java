/*
 * Builds the entries that portal portlets show from a Vista system, reached through the Vista SDK
 * ModuleService. getPortalData first gets a SessionVO for the current user. It takes it from
 * VistaAuthenticationProviderSessionCache, or on a miss gets it through VistaHelper, and then
 * passes it to one builder per portlet type. Most builders request a single module type from
 * getContent, cast each returned item to its SDK value object, and copy title, link and text into
 * an IntegratedPortletDataImpl. Relative paths are prefixed with the front-end URL from
 * VistaHelper. Vista English strings are turned into local text through the static vistaStrings
 * table.
 */
package blackboard.platform.integration.extension.vista;

import blackboard.persist.Id;
import blackboard.platform.BbServiceManager;
import blackboard.platform.integration.extension.IntegratedPortletDataImpl;
import blackboard.platform.integration.extension.IntegrationProviderImpl;
import blackboard.platform.integration.portlet.IntegratedModuleCacheData;
import blackboard.platform.integration.portlet.PortletDataElement;
import blackboard.platform.integration.portlet.PortletIconData;
import blackboard.platform.integration.provider.PortletProvider;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.util.URLUTF8Encoder;

import com.webct.platform.sdk.context.gen.SessionVO;
import com.webct.platform.sdk.integration.common.ModuleData;
import com.webct.platform.sdk.integration.common.ModuleType;
import com.webct.platform.sdk.integration.common.MyFeaturesLink;
import com.webct.platform.sdk.integration.common.impl.SdkAnnouncementVo;
import com.webct.platform.sdk.integration.common.impl.SdkCalendarDayVo;
import com.webct.platform.sdk.integration.common.impl.SdkCalendarEntryVo;
import com.webct.platform.sdk.integration.common.impl.SdkEnrollmentVo;
import com.webct.platform.sdk.integration.common.impl.SdkMyGradesVo;
import com.webct.platform.sdk.integration.common.impl.SdkNewDataIconVo;
import com.webct.platform.sdk.integration.exceptions.IntegrationException;
import com.webct.platform.sdk.integration.service.ModuleService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Relies on _integrationService and _integrationId, which are not declared here and come from the
 * superclass; every Vista call below is scoped by _integrationId.
 */
public class VistaPortletProvider extends IntegrationProviderImpl implements PortletProvider {

  /**
   * Maps exact Vista English text to keys in the vista_integration bundle; a lookup only hits when
   * the text matches character for character, so any other wording falls back to the L10N marker.
   */
  private static HashMap<String, String> vistaStrings;
  /**
   * Together with POST_URL this wraps a URL in a window.open call, so PRE_URL + U + POST_URL opens
   * U in a 300 by 200 window named Announcements, with scrollbars and resizing.
   */
  private static final String PRE_URL = "javascript:window.open('";
  private static final String POST_URL = "','Announcements','width=300, height=200, scrollbars=yes, "
    + "resizable=yes');";

  static {
    vistaStrings = new HashMap<String, String>();
    vistaStrings.put("Section Instructor", "section.instructor");
    vistaStrings.put("There are unread mail messages.", "mail.new.data.alt");
    vistaStrings.put("New Assessments available", "assessment.myWebct.courseList.newAssessmentAlt");
    vistaStrings.put("New Discussion available", "discussion.mywebct.NewDataAlt");
    vistaStrings.put("New Goals available", "learningObjective.myWebct.newData.alt");
    vistaStrings.put("New Assignments available", "project.mywebct.NewDataAlt");
    vistaStrings.put("New Learning Modules available", "toc.myWebct.newData.alt");
    vistaStrings.put("New Web Links available", "url.myWebct.newData.alt");
    vistaStrings.put("New Calendar entries are available", "calendar.mywebct.courseList.NewDataAlt");
    vistaStrings.put("New Announcements available", "announcement.new.available");
  }

  public VistaPortletProvider() {
  }

  /**
   * Arrays.asList returns a fixed-size list backed by the array, so callers can read it but not
   * add or remove types; each type listed here has its own branch in getPortalData.
   */
  public List<PortletProvider.PortletType> getSupportedPortletTypes() {
    PortletProvider.PortletType[] supportedPortletTypes = { PortletProvider.PortletType.CourseList,
        PortletProvider.PortletType.Calendar, PortletProvider.PortletType.Grades,
        PortletProvider.PortletType.Announcements, PortletProvider.PortletType.MySettings };
    return Arrays.asList(supportedPortletTypes);
  }

  /**
   * Resolves the Vista session, then dispatches on portletType; a builder may return null after a
   * remote failure, while a failed login or an unknown type yields an empty Vector.
   */
  public List<PortletDataElement> getPortalData(PortletProvider.PortletType portletType, Map<String, IntegratedModuleCacheData> cache) {

    Id userId = _integrationService.getIntegrationSession().getUserId();
    SessionVO sessionVo = null;
    // The cache key joins the user's and the integration's external ids, so one user holds a
    // separate session per Vista integration.
    sessionVo = VistaAuthenticationProviderSessionCache.get(userId.toExternalString() + _integrationId.toExternalString());
    if (sessionVo == null) {
      // User not yet authenticated for vista system for current user.  Authenticate for vista first.
      String remoteUserId = _integrationService.getIntegrationSession(userId).getRemoteUserName(_integrationId);
      try {
        // Any exception from the login is caught here, not just integration errors.
        sessionVo = VistaHelper.getSessionVOForLoggedInUser(remoteUserId, _integrationId, _integrationService);
      } catch (Exception e) {
        BbServiceManager.getLogService().logError("getModuleData: Unable to connect to integrated vista syste:; ", e);
        // An empty list, not null, so the portlet shows nothing rather than failing; the cause
        // appears only in the log.
        return new Vector<PortletDataElement>();
      }
    }

    PortletProvider.PortletType currentPortletType = portletType;

    // A type outside the five supported ones matches no branch and reaches the log line below.
    if (currentPortletType.equals(PortletProvider.PortletType.CourseList)) {
      return getCoursePortletData(sessionVo);
    } else if (currentPortletType.equals(PortletProvider.PortletType.Calendar)) {
      return getCalendarPortletData(sessionVo);
    } else if (currentPortletType.equals(PortletProvider.PortletType.Grades)) {
      return getGradesPortletData(sessionVo);
    } else if (currentPortletType.equals(PortletProvider.PortletType.Announcements)) {
      return getAnnouncementsPortletData(sessionVo);
    } else if (currentPortletType.equals(PortletProvider.PortletType.MySettings)) {
      return getMySettingsPortletData(sessionVo);
    }

    BbServiceManager.getLogService().logError("PortletType not found: " + portletType.name());

    return new Vector<PortletDataElement>();
  }

  /*
   * In the case where the string is not a valid language key or bundle, return the English version with L10N in front of it.
   */
  private String lookupVistaLanguageString(String vistaText) {
    // Exact-match lookup: for example "New Web Links available" gives the key
    // url.myWebct.newData.alt, which is then resolved in the vista_integration bundle.
    String key = VistaPortletProvider.vistaStrings.get(vistaText);
    if (key == null) {
      // Unknown text stays visible with a marker, so "New Quiz" becomes "L10N:New Quiz".
      return "L10N:" + vistaText;
    } else {
      return LocalizationUtil.getBundleString("vista_integration", key);
    }
  }

  /**
   * Returns a list of PortletDataElements that should be rendered in the Course List Portlet
   * 
   * @param sessionVo
   *          The SessionVO that will be used to connect to the integrated system's webservices
   * @return List<PortletDataElement>
   */
  private List<PortletDataElement> getCoursePortletData(SessionVO sessionVo) {

    ModuleData[] moduleData = null;
    ModuleService moduleService = new ModuleService();
    Vector<PortletDataElement> list = new Vector<PortletDataElement>();

    try {
      // Only one module type is requested, so only moduleData[0] is read below.
      ModuleType[] moduleTypeArray = { new ModuleType("channel.name.courselist") };
      moduleData = moduleService.getContent(sessionVo, moduleTypeArray);

      String frontEndUrl = VistaHelper.getFrontEndUrl(_integrationId);
      ArrayList courseListVos = null;
      // A missing first module leaves courseListVos null, which skips the loop and returns an
      // empty list.
      if ((moduleData != null) && (moduleData[0] != null)) {
        courseListVos = moduleData[0].getModuleDataItems();
      }
      // The item list must be non-null and the module must not flag itself empty; either failing
      // case gives an empty list rather than null.
      if ((moduleData != null) && (courseListVos != null) && !moduleData[0].isEmptyList()) {
        Iterator iterCourses = courseListVos.iterator();
        SdkEnrollmentVo currentCourse = null;
        String strCourseTitle = null;
        int colon = 0;
        String strLinkUrl = null;
        String strInstName = null;

        IntegratedPortletDataImpl iPData = null;

        // One element per enrollment, in the order Vista returns them.
        while (iterCourses.hasNext()) {
          iPData = new IntegratedPortletDataImpl();
          currentCourse = (SdkEnrollmentVo) iterCourses.next();
          strCourseTitle = currentCourse.getTitle();
          strInstName = currentCourse.getInstName();
          if (strInstName != null) {
            // Finds character 58, a colon, and localizes only the text before it: "Section
            // Instructor: Staff" has its colon at index 18, so "Section Instructor" is looked up
            // and ": Staff" is appended unchanged. Without a colon the whole string is looked up
            // and nothing is appended.
            colon = strInstName.indexOf(58);
            if (colon < 0) {
              colon = strInstName.length();
            }
            strInstName = lookupVistaLanguageString(strInstName.substring(0, colon)) + strInstName.substring(colon);
          }
          strLinkUrl = currentCourse.getLinkUrl();
          // Links already starting with "javascript" are kept as they are; any other link is
          // treated as a path on the Vista front end, so "/p" becomes frontEndUrl + "/p". A null
          // link stays null.
          if ((strLinkUrl != null) && !strLinkUrl.startsWith("javascript")) {
            strLinkUrl = frontEndUrl + strLinkUrl;
          }
          // Add the newData icons
          SdkNewDataIconVo[] newDataIcons = currentCourse.getNewDataIcons();
          List<PortletIconData> iconList = new ArrayList<PortletIconData>();
          // Each new-data icon gets an absolute image URL and an alt text passed through
          // vistaStrings; a course with no icons still gets an empty icon list.
          if ((newDataIcons != null)) {

            for (int i = 0; i < newDataIcons.length; i++) {
              SdkNewDataIconVo iconVo = newDataIcons[i];
              String strImgSrc = frontEndUrl + iconVo.getSrc();
              String strAltTxt = iconVo.getAlt();

              PortletIconData iconData = new PortletIconData();

              iconData.setSourceUrl(strImgSrc);
              iconData.setAltDisplayText(lookupVistaLanguageString(strAltTxt));
              iconList.add(iconData);

            }
          }
          iPData.setLinkText(strCourseTitle);
          iPData.setLinkUrl(strLinkUrl);
          // Display text is the localized instructor line, or null when Vista sent no instructor
          // name.
          iPData.setDisplayText(strInstName);

          iPData.setIcons(iconList);

          list.add(iPData);

        }

      }
    }
    catch (IntegrationException intE) {
      BbServiceManager.getLogService().logError("getModuleData: Unable to connect to integrated vista syste:; ", intE);
      // Null signals failure, unlike the empty list returned when there are no courses; the catch
      // below does the same for every other exception.
      return null;
    }
    catch (Exception allOtherE) {
      BbServiceManager.getLogService().logError("getModuleData: Unable to connect to integrated vista system:", allOtherE);
      return null;
    }
    return list;
  }

  /**
   * Returns a list of PortletDataElements that should be rendered in the Announcements Portlet
   * 
   * @param sessionVo
   *          The SessionVO that will be used to connect to the integrated system's webservices
   * @return List<PortletDataElement>
   */
  private List<PortletDataElement> getAnnouncementsPortletData(SessionVO sessionVo) {

    ModuleData[] moduleData = null;
    ModuleService moduleService = new ModuleService();
    Vector<PortletDataElement> list = new Vector<PortletDataElement>();

    try {
      // Same fetch pattern as the course list, applied to the announcements module.
      ModuleType[] moduleTypeArray = { new ModuleType("channel.name.announcements") };
      moduleData = moduleService.getContent(sessionVo, moduleTypeArray);

      String frontEndUrl = VistaHelper.getFrontEndUrl(_integrationId);
      ArrayList announcementVoList = null;
      if ((moduleData != null) && (moduleData[0] != null)) {
        announcementVoList = moduleData[0].getModuleDataItems();
      }
      if ((moduleData != null) && (announcementVoList != null) && !moduleData[0].isEmptyList()) {
        Iterator announcementVoIterator = announcementVoList.iterator();
        SdkAnnouncementVo currentAnnouncementVo = null;
        String strTitle = null;
        String strLinkUrl = null;
        String strPopupUrl = null;

        IntegratedPortletDataImpl iPData = null;

        while (announcementVoIterator.hasNext()) {
          currentAnnouncementVo = (SdkAnnouncementVo) announcementVoIterator.next();
          strTitle = currentAnnouncementVo.getTitle();
          strLinkUrl = currentAnnouncementVo.getLinkUrl();
          strPopupUrl = currentAnnouncementVo.getPopupUrl();
          // Unlike the course list, a relative link is made absolute, URL-encoded as a whole and
          // wrapped in an openBox call for a 500 by 400 box. For example "/a" becomes
          // javascript:openBox('E', 'announcement', 500, 400); where E is the encoded frontEndUrl
          // + "/a".
          if (!strLinkUrl.startsWith("javascript")) {
            strLinkUrl = frontEndUrl + strLinkUrl;
            strLinkUrl = URLUTF8Encoder.encode(strLinkUrl);
            strLinkUrl = "javascript:openBox('" + strLinkUrl + "', 'announcement', 500, 400);";
          }
          // Only a popup path longer than four characters after trimming is made absolute and
          // wrapped with PRE_URL and POST_URL; shorter or null values pass through unchanged into
          // the link icon.
          if ((strPopupUrl != null) && (strPopupUrl.trim().length() > 4)) {
            strPopupUrl = frontEndUrl + strPopupUrl;
            strPopupUrl = PRE_URL + strPopupUrl + POST_URL;
          }
          iPData = new IntegratedPortletDataImpl();
          iPData.setLinkText(strTitle);
          iPData.setLinkUrl(strLinkUrl);
          // Announcements carry no display text: the title is the link text and the popup script
          // goes into the link icon.
          iPData.setDisplayText(null);
          iPData.setLinkIcon(strPopupUrl);
          list.add(iPData);
        }

      }
    }
    catch (IntegrationException intE) {
      BbServiceManager.getLogService().logError("getModuleData: Unable to connect to integrated vista syste:; ", intE);
      return null;
    }
    catch (Exception allOtherE) {
      BbServiceManager.getLogService().logError("getModuleData: Unable to connect to integrated vista system:", allOtherE);
      return null;
    }
    return list;
  }

  /**
   * Returns a list of PortletDataElements that should be rendered in the Grades Portlet
   * 
   * @param sessionVo
   *          The SessionVO that will be used to connect to the integrated system's webservices
   * @return List<PortletDataElement>
   */
  private List<PortletDataElement> getGradesPortletData(SessionVO sessionVo) {

    ModuleData[] moduleData = null;
    ModuleService moduleService = new ModuleService();
    Vector<PortletDataElement> list = new Vector<PortletDataElement>();

    try {

      // Reads the gradebook module; each section can yield several elements.
      ModuleType[] moduleTypeArray = { new ModuleType("channel.name.gradebook") };
      moduleData = moduleService.getContent(sessionVo, moduleTypeArray);

      String frontEndUrl = VistaHelper.getFrontEndUrl(_integrationId);
      ArrayList gradesVoList = null;
      if ((moduleData != null) && (moduleData[0] != null)) {
        gradesVoList = moduleData[0].getModuleDataItems();
      }
      if ((moduleData != null) && (gradesVoList != null) && !moduleData[0].isEmptyList()) {
        Iterator gradesVoIterator = gradesVoList.iterator();
        SdkMyGradesVo currentGradesVo = null;
        String strSectionName = null;
        String strLinkUrl = null;

        IntegratedPortletDataImpl iPData = null;

        while (gradesVoIterator.hasNext()) {
          currentGradesVo = (SdkMyGradesVo) gradesVoIterator.next();
          strSectionName = currentGradesVo.getSectionName();
          strLinkUrl = currentGradesVo.getCourseSectionUrl();
          // Same rule as the course list: only links not starting with "javascript" are prefixed
          // with the front-end URL.
          if (!strLinkUrl.startsWith("javascript")) {
            strLinkUrl = frontEndUrl + strLinkUrl;
          }
          // One element per grade name, each repeating the section name and link; a section with
          // no grade names adds nothing.
          List gradeNames = currentGradesVo.getGradeNames();
          Iterator gradeNameIterator = gradeNames.iterator();
          String strGradeName = "";

          while (gradeNameIterator.hasNext()) {
            strGradeName = (String) gradeNameIterator.next();
            iPData = new IntegratedPortletDataImpl();
            iPData.setLinkText(strSectionName);
            iPData.setLinkUrl(strLinkUrl);
            // The bundle name, the key new.grade.for and the grade name go to
            // getEmbeddedBundleString as one pipe-separated string, with the grade name as the
            // last field.
            iPData.setDisplayText(LocalizationUtil.getEmbeddedBundleString("vista_integration|new.grade.for|" + strGradeName));
            list.add(iPData);
          }
        }

      }
    }
    catch (IntegrationException intE) {
      BbServiceManager.getLogService().logError("getModuleData: Unable to connect to integrated vista syste:; ", intE);
      return null;
    }
    catch (Exception allOtherE) {
      BbServiceManager.getLogService().logError("getModuleData: Unable to connect to integrated vista system:", allOtherE);
      return null;
    }
    return list;
  }

  /**
   * Returns a list of PortletDataElements that should be rendered in the Grades Portlet
   * 
   * @param sessionVo
   *          The SessionVO that will be used to connect to the integrated system's webservices
   * @return List<PortletDataElement>
   */
  private List<PortletDataElement> getAsViewGradesPortletData(SessionVO sessionVo) {

    ModuleData[] moduleData = null;
    ModuleService moduleService = new ModuleService();
    Vector<PortletDataElement> list = new Vector<PortletDataElement>();

    try {

      // Reads the same gradebook module as getGradesPortletData, but builds one element per
      // section, with the section description as display text instead of per-grade messages.
      ModuleType[] moduleTypeArray = { new ModuleType("channel.name.gradebook") };
      moduleData = moduleService.getContent(sessionVo, moduleTypeArray);


      String frontEndUrl = VistaHelper.getFrontEndUrl(_integrationId);
      ArrayList gradesVoList = null;
      if ((moduleData != null) && (moduleData[0] != null)) {
        gradesVoList = moduleData[0].getModuleDataItems();
      }
      if ((moduleData != null) && (gradesVoList != null) && !moduleData[0].isEmptyList()) {
        Iterator gradesVoIterator = gradesVoList.iterator();
        SdkMyGradesVo currentGradesVo = null;
        String strSectionName = null;
        String strLinkUrl = null;

        IntegratedPortletDataImpl iPData = null;

        while (gradesVoIterator.hasNext()) {
          currentGradesVo = (SdkMyGradesVo) gradesVoIterator.next();
          strSectionName = currentGradesVo.getSectionName();
          strLinkUrl = currentGradesVo.getCourseSectionUrl();
          if (!strLinkUrl.startsWith("javascript")) {
            strLinkUrl = frontEndUrl + strLinkUrl;
          }

          iPData = new IntegratedPortletDataImpl();
          iPData.setLinkText(strSectionName);
          iPData.setLinkUrl(strLinkUrl);
          iPData.setDisplayText(currentGradesVo.getSectionDesc());
          list.add(iPData);

        }
      }
    }
    catch (IntegrationException intE) {
      BbServiceManager.getLogService()
          .logError("getAsViewGradesPortletData: Unable to connect to integrated vista system: ", intE);
      // Failure returns null here too, as in the other content builders.
      return null;
    }
    catch (Exception allOtherE) {
      BbServiceManager.getLogService().logError("getAsViewGradesPortletData: Failed to connect to integrated vista system:", allOtherE);
      return null;
    }
    return list;
  }

  /**
   * Returns a list of PortletDataElements that should be rendered in the Calendar Portlet
   * 
   * @param sessionVo
   *          SessionVO - The SessionVO object that will be used to connect to the integrated system
   * @return List<PortletDataElement> The list of portlet elements to render
   */
  private List<PortletDataElement> getCalendarPortletData(SessionVO sessionVo) {

    ModuleData[] moduleData = null;
    ModuleService moduleService = new ModuleService();
    Vector<PortletDataElement> list = new Vector<PortletDataElement>();

    try {

      // Reads the week calendar module, whose items are days, each with its own entry list; no
      // front-end URL is fetched because no links are built.
      ModuleType[] moduleTypeArray = { new ModuleType("channel.name.calendarweek") };
      moduleData = moduleService.getContent(sessionVo, moduleTypeArray);

      ArrayList calendarDayVoList = null;
      if ((moduleData != null) && (moduleData[0] != null)) {
        calendarDayVoList = moduleData[0].getModuleDataItems();
      }
      if ((moduleData != null) && (calendarDayVoList != null) && !moduleData[0].isEmptyList()) {
        Iterator calendarDayVoIterator = calendarDayVoList.iterator();
        SdkCalendarDayVo currentDayVo = null;
        String strDate = null;
        List calendarEntryVoList = null;
        IntegratedPortletDataImpl iPData = null;

        while (calendarDayVoIterator.hasNext()) {
          currentDayVo = (SdkCalendarDayVo) calendarDayVoIterator.next();
          strDate = currentDayVo.getDate();
          calendarEntryVoList = currentDayVo.getEntryVoList();
          // One element is built per entry, so a day with an empty entry list adds nothing.
          Iterator calendarEntryVoIterator = calendarEntryVoList.iterator();
          SdkCalendarEntryVo currentEntryVo = null;
          String strEntryTimeRange = null;
          String strEntrySummary = null;
          String strCalEntryDisplayText = null;
          while (calendarEntryVoIterator.hasNext()) {
            iPData = new IntegratedPortletDataImpl();
            currentEntryVo = (SdkCalendarEntryVo) calendarEntryVoIterator.next();
            strEntryTimeRange = currentEntryVo.getTimeRange();
            strEntrySummary = currentEntryVo.getSummary();
            // Joins date, time range and summary with single spaces, so parts "D", "T" and "S"
            // give "D T S"; a null part appears as "null" through string concatenation.
            strCalEntryDisplayText = strDate + " " + strEntryTimeRange + " " + strEntrySummary;
            // With link text and URL both null, the entry renders as plain text.
            iPData.setLinkText(null);
            iPData.setLinkUrl(null);
            iPData.setDisplayText(strCalEntryDisplayText);
            list.add(iPData);
          }
        }
      }
    }
    catch (IntegrationException intE) {
      BbServiceManager.getLogService().logError("getModuleData: Unable to connect to integrated vista system: ", intE);
      return null;
    }
    catch (Exception allOtherE) {
      BbServiceManager.getLogService().logError("getModuleData: Unable to connect to integrated vista system:", allOtherE);
      return null;
    }
    return list;
  }

  /**
   * <p>
   * Returns a list of PortletDataElement that should be rendered in the MySettings Portlet
   * </p>
   * 
   * @param sessionVo
   *          The SessionVO that will be used to connect to the integrated system's webservice
   * @return List<PortletDataElement> The list of PortletDataElements to render
   */
  private List<PortletDataElement> getMySettingsPortletData(SessionVO sessionVo) {
    // Uses getMyFeatures rather than getContent and hands it the front-end URL; the returned link
    // URLs are stored as they come, without prefixing here.
    ModuleService moduleService = new ModuleService();

    MyFeaturesLink[] links = null;

    try {
      String frontEndUrl = VistaHelper.getFrontEndUrl(_integrationId);
      links = moduleService.getMyFeatures(sessionVo, frontEndUrl);
    }
    catch (Exception ie) {
      BbServiceManager.getLogService().logError("getModuleData: Unable to connect to integrated vista system ", ie);
    }

    List<PortletDataElement> list = new ArrayList<PortletDataElement>();

    if (links != null) {
      for (int i = 0; i < links.length; i++) {
        IntegratedPortletDataImpl pdi = new IntegratedPortletDataImpl();

        // Attempt to localise the label for the link
        String label = LocalizationUtil.getBundleString("vista_integration", links[i].getLabel());

        pdi.setDisplayText(label);
        // The icon value from Vista is stored unchanged as the link icon.
        pdi.setLinkIcon(links[i].getIcon());
        pdi.setLinkText(label);
        pdi.setLinkUrl(links[i].getUrl());
        list.add(pdi);
      }
    }
    return list;
  }

}
