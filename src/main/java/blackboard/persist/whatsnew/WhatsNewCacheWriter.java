/*
 * Turns a user's what's-new cache into XML strings and stores them in portal custom data.
 * write(cache) walks the cache's course ids and renders each non-null instructor or student
 * CourseChanges into its own document. Each document holds course fields and then lists filled by
 * per-type XML persisters. Each document goes under a key from getRootLabelForCourse, then a
 * metadata document goes under CACHE_METADATA_LABEL, and a single save follows. clearCache blanks
 * the same two kinds of keys. Each per-course write also copies its document into the current
 * portal module's extra info.
 */
package blackboard.persist.whatsnew;

import blackboard.data.ValidationException;
import blackboard.data.announcement.Announcement;
import blackboard.data.calendar.CalendarEntry;
import blackboard.data.content.Content;
import blackboard.data.discussionboard.Message;
import blackboard.data.message.MessageLoadingException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.announcement.AnnouncementXmlPersister;
import blackboard.persist.calendar.CalendarEntryXmlPersister;
import blackboard.persist.content.ContentXmlPersister;
import blackboard.persist.discussionboard.MessageXmlPersister;
import blackboard.persist.message.impl.MessageEntryXmlPersisterImpl;
import blackboard.platform.BbServiceManager;
import blackboard.portal.data.Module;
import blackboard.portal.data.PortalExtraInfo;
import blackboard.portal.external.CustomData;
import blackboard.portal.servlet.PortalUtil;
import blackboard.xml.XmlUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.jsp.PageContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WhatsNewCacheWriter {
  /**
   * Element and key names for the cache-wide metadata document; INSTRUCTOR_KEY and STUDENT_KEY are
   * the role prefixes used in per-course keys and root element names.
   */
  public static final String CACHE_METADATA_LABEL = "whats-new-metadata";
  public static final String LOAD_DATE_LABEL = "load-date";
  public static final String SINCE_DATE_LABEL = "since-date";
  public static final String LAST_LOGIN_DATE_LABEL = "last-login-date";
  public static final String HAS_INSTRUCTOR_ROLES_LABEL = "has-instructor-roles";
  public static final String HAS_PARTICIPANT_ROLES_LABEL = "has-participant-roles";
  public static final String INSTRUCTOR_KEY = "instructor";
  public static final String STUDENT_KEY = "student";

  /**
   * Element names for each per-course document; ROOT_LABEL is also the substring clearCache
   * matches to find per-course keys.
   */
  public static final String ROOT_LABEL = "course-content-changes";
  public static final String USER_ID_LABEL = "user-id";
  public static final String COURSE_ID_LABEL = "course-id";
  public static final String COURSE_TITLE_LABEL = "course-title";
  public static final String COURSE_IDENTIFIER_LABEL = "course-identifier";
  public static final String COURSE_ROLE_LABEL = "course-role";
  public static final String CHANGE_LIST_LABEL = "changes-list";
  public static final String ASSIGNMENT_LIST_LABEL = "assignment-list";
  public static final String CONTENT_LIST_LABEL = "content-list";
  public static final String SURVEY_LIST_LABEL = "survey-list";
  public static final String TEST_LIST_LABEL = "test-list";
  public static final String ANNOUNCEMENT_LIST_LABEL = "announcement-list";
  public static final String CALENDAR_EVENT_LIST_LABEL = "calendar-event-list";
  public static final String DISCUSSION_BOARD_FORUM_LIST_LABEL = "forum-list";
  public static final String MESSAGE_LIST_LABEL = "message-list";
  /**
   * Marker element names written inside a list element when that list was not loaded but its count
   * is positive.
   */
  public static final String DB_POST_LOAD_REQUIRED = "load-db-posts";
  public static final String MESSAGE_LOAD_REQUIRED = "load-messages";
  public static final String ANNOUNCEMENT_LOAD_REQUIRED = "load-announcements";
  public static final String CAL_EVENT_LOAD_REQUIRED = "load-cal-events";

  static void write(PageContext pageContext, WhatsNewCache cache, CustomData portalData) throws Exception {
    // A course may have changes for one role, both or neither; a null from either getter means
    // nothing is written for that role.
    List courseIds = cache.getCoursePkIds();
    Iterator idItr = courseIds.iterator();
    Id coursePkId = null;
    CourseChanges courseChangesForInstructor = null;
    CourseChanges courseChangesForStudent = null;
    StringBuffer serializedChangesBuf = null;
    String key = null;
    String value = null;
    while (idItr.hasNext()) {
      coursePkId = (Id)idItr.next();
      courseChangesForInstructor = cache.getCourseChangesForInstructor(coursePkId);
      if (null != courseChangesForInstructor) {
        // A fresh buffer per document keeps one course's XML from being appended to the previous
        // one's value.
        serializedChangesBuf = new StringBuffer();
        write(pageContext, courseChangesForInstructor, serializedChangesBuf);
        // The key's role comes from which getter returned the object. The root element name inside
        // the document comes from the object's participating and teaching flags, so the two
        // prefixes can differ.
        key = WhatsNewCacheWriter.getRootLabelForCourse("instructor", courseChangesForInstructor.getCoursePkId());
        value = serializedChangesBuf.toString();
        portalData.setValue(key, value);
      }
      courseChangesForStudent = cache.getCourseChangesForStudent(coursePkId);
      if (null != courseChangesForStudent) {
        serializedChangesBuf = new StringBuffer();
        write(pageContext, courseChangesForStudent, serializedChangesBuf);
        key = WhatsNewCacheWriter.getRootLabelForCourse("student", courseChangesForStudent.getCoursePkId());
        value = serializedChangesBuf.toString();
        portalData.setValue(key, value);
      }
    }

    // Metadata is written after all course entries. If any course write throws, this and the save
    // below are never reached, so nothing is persisted.
    Document cacheMetadataDoc = buildWhatsNewCacheMetadataDocument(cache);
    String strDoc = XmlUtil.createStringFromDoc(cacheMetadataDoc);
    portalData.setValue(CACHE_METADATA_LABEL, strDoc);
    portalData.save();
  }

  /**
   * Builds role, dash, root label and external id with no separator before the id. For example,
   * "student" and an id whose external string is "X" give "student-course-content-changesX". A
   * null role is appended as the text "null".
   */
  static String getRootLabelForCourse(String userMode, Id courseId) {
    StringBuilder buf = new StringBuilder();
    buf.append(userMode).append("-").append(ROOT_LABEL).append(courseId.toExternalString());
    return buf.toString();
  }

  /**
   * Blanks the metadata entry and every key containing ROOT_LABEL, which covers both role
   * prefixes. Values are set to empty strings rather than removed.
   */
  static void clearCache(CustomData portalData) throws Exception {
    Set<String> keys = portalData.getKeySet();
    boolean dataHasBeenCleared = false;
    for(String key : keys) {
      if (CACHE_METADATA_LABEL.equals(key) || key.indexOf(ROOT_LABEL) > -1) {
        portalData.setValue(key, "");
        dataHasBeenCleared = true;
      }
    }
    // Saves only when at least one key matched, so an empty or unrelated key set causes no write.
    if (dataHasBeenCleared) {
      portalData.save();
    }
  }
  
  /**
   * Builds the cache-wide record: user id, three formatted dates and the two role flags.
   */
  private static Document buildWhatsNewCacheMetadataDocument(WhatsNewCache cache) {
    Document cacheMetadataDoc = XmlUtil.buildDocument();
    Element rootElement = cacheMetadataDoc.createElement(CACHE_METADATA_LABEL);
    
    XmlUtil.buildChildValueElement(cacheMetadataDoc, rootElement, USER_ID_LABEL,
        cache.getUserId().toExternalString());
    XmlUtil.buildChildValueElement(cacheMetadataDoc, rootElement, LOAD_DATE_LABEL,
        XmlUtil.formatDate(cache.getLoadDate()));
    XmlUtil.buildChildValueElement(cacheMetadataDoc, rootElement, LAST_LOGIN_DATE_LABEL,
        XmlUtil.formatDate(cache.getLastLoginDate()));
    XmlUtil.buildChildValueElement(cacheMetadataDoc, rootElement, SINCE_DATE_LABEL,
        XmlUtil.formatDate(cache.getSinceDate()));
    // The role flags are written as the strings "true" or "false" through buildChildElement rather
    // than buildChildValueElement.
    XmlUtil.buildChildElement(cacheMetadataDoc, rootElement, HAS_INSTRUCTOR_ROLES_LABEL,
        String.valueOf(cache.hasInstructorRoles()));
    XmlUtil.buildChildElement(cacheMetadataDoc, rootElement, HAS_PARTICIPANT_ROLES_LABEL,
        String.valueOf(cache.hasParticipantRoles()));

    cacheMetadataDoc.appendChild(rootElement);
    return cacheMetadataDoc;
  }
  
  /**
   * Renders one course's changes as an XML string and appends it to the caller's buffer. Any
   * failure while building the lists is rethrown as PersistenceException.
   */
  static void write(PageContext pageContext, CourseChanges courseChanges, StringBuffer stringBuffer)
    throws PersistenceException {
    Document doc = XmlUtil.buildDocument();
    String courseUserMode = null;
    // The participating flag is checked first, so a user flagged as both gets the student prefix.
    // If neither flag is set, the mode stays null and the element name starts with "null".
    if (courseChanges.getUserIsParticipatingInCourse()) {
      courseUserMode = STUDENT_KEY;
    } else if (courseChanges.getUserIsTeachingCourse()) {
      courseUserMode = INSTRUCTOR_KEY;
    }
    Element rootElement = doc.createElement(getRootLabelForCourse(courseUserMode, courseChanges.getCoursePkId()));
    XmlUtil.buildChildValueElement(doc, rootElement, USER_ID_LABEL, courseChanges.getUserId().toExternalString());
    XmlUtil.buildChildValueElement(doc, rootElement, COURSE_ID_LABEL, courseChanges.getCoursePkId().toExternalString());
    XmlUtil.buildChildValueElement(doc, rootElement, SINCE_DATE_LABEL, XmlUtil.formatDate(courseChanges.getSinceDate()));
    XmlUtil.buildChildValueElement(doc, rootElement, COURSE_TITLE_LABEL, courseChanges.getCourseTitle());
    XmlUtil.buildChildValueElement(doc, rootElement, COURSE_IDENTIFIER_LABEL, courseChanges.getCourseId());
    XmlUtil.buildChildValueElement(doc, rootElement, COURSE_ROLE_LABEL, courseChanges.getCourseRole().toFieldName());
    try {
      writeCourseContentChangeListsTo(courseChanges, doc, rootElement);
      writeAnnouncementChangeListsTo(courseChanges, doc, rootElement);
      writeCalendarEntryChangeListsTo(courseChanges, doc, rootElement);
      writeDiscussionBoardMessageChangeListsTo(courseChanges, doc, rootElement);
      writeMessageChangeListsTo(courseChanges, doc, rootElement);
    } catch (ValidationException ve) {
      throw new PersistenceException("Failed to serialize lists because validation failed", ve);
    } catch (Exception e) {
      throw new PersistenceException("Failed to persist data", e);
    }
    // The root is attached to the document only after all lists are built, just before
    // serialization.
    doc.appendChild(rootElement);
    String strDoc = "";
    try
    {
      strDoc = XmlUtil.createStringFromDoc(doc);
      // Every course written stores its document under the same "whatsnew.messages" key. After
      // write(cache) finishes, only the last course rendered remains there.
      Module module = PortalUtil.getModule(pageContext);
      PortalExtraInfo portalExtraInfo = module.getPortalExtraInfo();
      portalExtraInfo.getExtraInfo().setValue("whatsnew.messages", strDoc);
      PortalUtil.savePortalExtraInfo(portalExtraInfo);
    } catch (IOException ioe) {
      throw new PersistenceException("Failed to serialize Document to String", ioe);
    } catch (Exception e) {
      // failures while storing into the module's extra info are ignored
    }
    // If serialization failed with a non-IO exception, strDoc is still empty here and an empty
    // string is appended.
    stringBuffer.append(strDoc);
  }

  /**
   * Writes one changes-list holding four sublists (assignments, content, surveys, tests). Each is
   * present even when empty. Every getter must return a non-null list, since each one's iterator
   * is taken without a check.
   */
  private static void writeCourseContentChangeListsTo(CourseChanges courseContentChanges, Document doc, Element element)
    throws PersistenceException, ValidationException
  {
    // All four content kinds share one ContentXmlPersister, fetched by name from the XML
    // persistence manager.
    BbPersistenceManager persistMgr = BbServiceManager.getPersistenceService().getXmlPersistenceManager();
    ContentXmlPersister contentXmlPersister = (ContentXmlPersister)persistMgr.getPersister("ContentXmlPersister");
    Content content = null;
    Element listElement = XmlUtil.buildChildElement(doc, element, "changes-list", "");
      
    Element assignmentsElement = XmlUtil.buildChildElement(doc, listElement, "assignment-list", "");
    Iterator asgnItr = courseContentChanges.getAssignments().iterator();
    while (asgnItr.hasNext()) {
      content = (Content)asgnItr.next();
      assignmentsElement.appendChild(contentXmlPersister.persist(content, doc));
    }
      
    Element contentItemsElement = XmlUtil.buildChildElement(doc, listElement, "content-list", "");
    Iterator contentItr = courseContentChanges.getContent().iterator();
    while (contentItr.hasNext()) {
      content = (Content)contentItr.next();
      contentItemsElement.appendChild(contentXmlPersister.persist(content, doc));
    }

    Element surveysElement = XmlUtil.buildChildElement(doc, listElement, "survey-list", "");
    Iterator surveyItr = courseContentChanges.getSurveys().iterator();
    while (surveyItr.hasNext()) {
      content = (Content)surveyItr.next();
      surveysElement.appendChild(contentXmlPersister.persist(content, doc));
    }

    Element testsElement = XmlUtil.buildChildElement(doc, listElement, "test-list", "");
    Iterator testItr = courseContentChanges.getTests().iterator();
    while (testItr.hasNext()) {
      content = (Content)testItr.next();
      testsElement.appendChild(contentXmlPersister.persist(content, doc));
    }

    // These appends fix the final child order as assignments, content, surveys, tests. In DOM,
    // appending a node that is already a child moves it rather than duplicating it.
    listElement.appendChild(assignmentsElement);
    listElement.appendChild(contentItemsElement);
    listElement.appendChild(surveysElement);
    listElement.appendChild(testsElement);
    element.appendChild(listElement);
  }

  /**
   * A null announcement list and a non-null empty one are handled differently. Non-null lists are
   * persisted item by item, and the list element is appended to the course root even when empty. A
   * null list with a positive count gets a marker instead.
   */
  private static void writeAnnouncementChangeListsTo(CourseChanges courseContentChanges, Document doc, Element element)
    throws PersistenceException, ValidationException
  {
    BbPersistenceManager persistMgr = BbServiceManager.getPersistenceService().getXmlPersistenceManager();
    AnnouncementXmlPersister xmlPersister = (AnnouncementXmlPersister)persistMgr.getPersister("AnnouncementXmlPersister");
   
    Announcement announcement = null;
    Element announcementsElement = XmlUtil.buildChildElement(doc, element, "announcement-list", "");
    List announcementList = courseContentChanges.getAnnouncements();
    if (announcementList != null) {
      Iterator itr = announcementList.iterator();
      while (itr.hasNext()) {
        announcement = (Announcement) itr.next();
        announcementsElement.appendChild(xmlPersister.persist(announcement, doc));
      }
      element.appendChild(announcementsElement);
    } else if (courseContentChanges.getAnnouncementCount() > 0) {
      Element loadSignal = XmlUtil.buildChildElement(doc, announcementsElement, ANNOUNCEMENT_LOAD_REQUIRED,
        String.valueOf(courseContentChanges.getAnnouncementCount()));
      announcementsElement.appendChild(loadSignal);
    }

  }

  /**
   * Follows the same pattern as announcements for calendar entries, using getCalEventCount and the
   * load-cal-events marker when the list is null.
   */
  private static void writeCalendarEntryChangeListsTo(CourseChanges courseContentChanges, Document doc, Element element)
    throws PersistenceException, ValidationException
  {
    BbPersistenceManager persistMgr = BbServiceManager.getPersistenceService().getXmlPersistenceManager();
    CalendarEntryXmlPersister xmlPersister = (CalendarEntryXmlPersister)persistMgr.getPersister("CalendarEntryXmlPersister");
   
    CalendarEntry calendarEvent = null;
    Element calendarEventsElement = XmlUtil.buildChildElement(doc, element, "calendar-event-list", "");
    List calEventList = courseContentChanges.getCalendarEvents();
    if (calEventList != null) {
      Iterator itr = calEventList.iterator();
      while (itr.hasNext()) {
        calendarEvent = (CalendarEntry) itr.next();
        calendarEventsElement.appendChild(xmlPersister.persist(calendarEvent, doc));
      }
      element.appendChild(calendarEventsElement);
    } else if (courseContentChanges.getCalEventCount() > 0) {
      Element loadSignal = XmlUtil.buildChildElement(doc, calendarEventsElement, CAL_EVENT_LOAD_REQUIRED,
        String.valueOf(courseContentChanges.getCalEventCount()));
      calendarEventsElement.appendChild(loadSignal);
    }
  }
  
  /**
   * Follows the same pattern for discussion board posts, using the forum-list element,
   * getDbPostCount and the load-db-posts marker.
   */
  private static void writeDiscussionBoardMessageChangeListsTo(CourseChanges courseContentChanges, Document doc, Element element)
    throws PersistenceException, ValidationException
  {
    BbPersistenceManager persistMgr = BbServiceManager.getPersistenceService().getXmlPersistenceManager();
    MessageXmlPersister xmlPersister = (MessageXmlPersister)persistMgr.getPersister("MessageXmlPersister");
    Message message = null;
    Element messageElement = XmlUtil.buildChildElement(doc, element, "forum-list", "");
    List dbPostList = courseContentChanges.getDiscussionBoardPosts();
    if (dbPostList != null) {
      Iterator itr = dbPostList.iterator();
      while (itr.hasNext()) {
        message = (Message) itr.next();
        messageElement.appendChild(xmlPersister.persist(message, doc));
      }
      element.appendChild(messageElement);
    } else if (courseContentChanges.getDbPostCount() > 0) {
      Element loadSignal = XmlUtil.buildChildElement(doc, messageElement, DB_POST_LOAD_REQUIRED,
        String.valueOf(courseContentChanges.getDbPostCount()));
      messageElement.appendChild(loadSignal);
    }
  }

  /**
   * Follows the same pattern for user messages. The persister is constructed directly rather than
   * fetched from the persistence manager. Its checked exceptions reach write, where they are
   * wrapped as "Failed to persist data".
   */
  private static void writeMessageChangeListsTo(CourseChanges courseContentChanges, Document doc, Element element)
    throws PersistenceException, MessageLoadingException, IOException {
    MessageEntryXmlPersisterImpl messageEntryPersister = new MessageEntryXmlPersisterImpl();
    // The fully qualified type keeps this message class apart from the imported discussion board
    // Message.
    blackboard.data.message.Message message = null;
    Element messageElement = XmlUtil.buildChildElement(doc, element, "message-list", "");
    List messageChanges = courseContentChanges.getMessages();
    if (messageChanges != null) {
      Iterator itr = messageChanges.iterator();
      while (itr.hasNext()) {
        message = (blackboard.data.message.Message) itr.next();
        messageElement.appendChild(messageEntryPersister.persist(message, doc));
      }
      element.appendChild(messageElement);
    } else if (courseContentChanges.getMessageCount() > 0) {
      Element loadSignal = XmlUtil.buildChildElement(doc, messageElement, MESSAGE_LOAD_REQUIRED,
        String.valueOf(courseContentChanges.getMessageCount()));
      messageElement.appendChild(loadSignal);
    }
  }
}
