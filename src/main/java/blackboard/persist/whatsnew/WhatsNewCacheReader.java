package blackboard.persist.whatsnew;

import blackboard.data.announcement.Announcement;
import blackboard.data.calendar.CalendarEntry;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.discussionboard.Message;
import blackboard.data.message.MessageBox;
import blackboard.data.message.MessageFolder;
import blackboard.data.message.MessageLight;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.announcement.AnnouncementDbLoader;
import blackboard.persist.announcement.AnnouncementXmlLoader;
import blackboard.persist.announcement.impl.AnnouncementDbLoaderImpl;
import blackboard.persist.calendar.CalendarEntryDbLoader;
import blackboard.persist.calendar.CalendarEntryXmlLoader;
import blackboard.persist.calendar.impl.CalendarEntryDbLoaderImpl;
import blackboard.persist.content.ContentXmlLoader;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.discussionboard.MessageDbLoader;
import blackboard.persist.discussionboard.MessageXmlLoader;
import blackboard.persist.discussionboard.impl.MessageDbLoaderImpl;
import blackboard.persist.message.impl.MessageEntryXmlLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.BbServiceManager;
import blackboard.portal.external.CustomData;
import blackboard.util.StringUtil;
import blackboard.xml.XmlUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.jsp.PageContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class contains methods needed to read cached What's New data from portal custom data
 * into memory.
 *
 */
public class WhatsNewCacheReader {

    /**
     * Read the cached What's New data from the portal custom data and return a WhatsNewCache
     * object representing that data in memory, or null if no cache is present.
     *
     * @param pageContext
     * @param portalData
     * @return
     */
    static WhatsNewCache getWhatsNewCache(PageContext pageContext, CustomData portalData)
            throws Exception {
        // Delegates with isModule false, so every course entry carries full lists, loaded from the
        // database where the cache holds only a count.
        return getWhatsNewCache(pageContext, portalData, false);
    }

    /**
     * Read the cached What's New data from the portal custom data and return a WhatsNewCache
     * object representing that data in memory, or null if no cache is present.
     *
     * @param pageContext
     * @param portalData
     * @param isModule
     *            Use true if we're reading the cache in the module. In this context only the counts
     *            (announcementCount, calEventCount, dbPostCount, msgCount) are used when populating
     *            the CourseChanges object instead of the lists.
     * @return
     */
    static WhatsNewCache getWhatsNewCache(PageContext pageContext, CustomData portalData,
            boolean isModule) throws Exception {
        WhatsNewCache whatsNewCache = null;
        // Without keys or metadata there is no cache, so null is returned.
        // Otherwise iterate through the keys and read the course change XML
        // and the metadata XML that belong to them.
        Set<String> keys = portalData.getKeySet();
        // A cache exists only if the key set is non-null and non-empty and the metadata value is
        // non-empty. The null check must stay first, because the later tests call methods on the
        // set.
        boolean cacheIsPresent = (keys != null)
                && keys.iterator().hasNext()
                && StringUtil.notEmpty(portalData.getValue("whats-new-metadata"));
        if (!cacheIsPresent) {
            return null;
        }
        String value = null;
        Id userId = null;
        Map courseChangesForInstructor = new HashMap();
        Map courseChangesForStudent = new HashMap();
        CourseChanges courseChanges = null;
        Calendar loadDate = null;
        Calendar sinceDate = null;
        Calendar lastLoginDate = null;
        boolean hasInstructorRoles = false;
        boolean hasParticipantRoles = false;
        List courseIdOrderedListOfCoursePks = new ArrayList();
        List coursePkIds = new ArrayList();
        Id coursePkId = null;
        // coursePkIds follows the iteration order of the key set returned by portalData. A course
        // cached under both an instructor key and a student key is added to coursePkIds twice,
        // once per key.
        for (String key : keys) {
            value = portalData.getValue(key);
            // Entries with an empty key or an empty value are skipped. They add nothing to either
            // map or to coursePkIds.
            if (!(StringUtil.isEmpty(key) || StringUtil.isEmpty(value))) {
                // Keys containing the course changes label hold the course change XML
                if (key.indexOf("course-content-changes")
                        > (-1)) {
                    StringBuffer valueBuffer = new StringBuffer(value);
                    if (key.indexOf("instructor")
                            > (-1)) {
                        courseChanges = readCourseChangesFrom(pageContext, valueBuffer, isModule);
                        coursePkId = courseChanges.getCoursePkId();
                        courseChangesForInstructor.put(coursePkId, courseChanges);
                        // Keep the coursePks in the order they were read
                        coursePkIds.add(coursePkId);
                    }
                    else if (key.indexOf("student")
                            > (-1)) {
                        courseChanges = readCourseChangesFrom(pageContext, valueBuffer, isModule);
                        coursePkId = courseChanges.getCoursePkId();
                        courseChangesForStudent.put(coursePkId, courseChanges);
                        // Keep the coursePks in the order they were read
                        coursePkIds.add(coursePkId);
                    }
                }
                else if ("whats-new-metadata".equals(key)) {
                    Document cacheMetadataDoc = XmlUtil.createDocFromString(value);
                    // The root element is taken to be the document's first child, so the metadata
                    // XML must not start with a comment or processing instruction.
                    Element rootElement = (Element)(cacheMetadataDoc.getFirstChild());
                    // Read user id
                    String strUserId = XmlUtil.getValueElementValue(rootElement,
                            "user-id");
                    BbPersistenceManager dbPersistMgr =
                            BbServiceManager.getPersistenceService().getDbPersistenceManager();
                    // The user id string from XML is turned into a database Id of type User.
                    userId = dbPersistMgr.generateId(User.DATA_TYPE, strUserId);
                    // Read load dates
                    String strLoadDate = XmlUtil.getValueElementValue(rootElement, "load-date");
                    loadDate = XmlUtil.parseDate(strLoadDate);
                    String strSinceDate = XmlUtil.getValueElementValue(rootElement, "since-date");
                    sinceDate = XmlUtil.parseDate(strSinceDate);
                    String strLastLoginDate =
                            XmlUtil.getValueElementValue(rootElement, "last-login-date");
                    lastLoginDate = XmlUtil.parseDate(strLastLoginDate);
                    // Read role indicators
                    String strHasInstructorRoles =
                            XmlUtil.getValueElementValue(rootElement, "has-instructor-roles");
                    // Boolean.valueOf is true only for "true", in any letter case. A missing or
                    // other value gives false.
                    hasInstructorRoles = (Boolean.valueOf(strHasInstructorRoles)).booleanValue();
                    String strHasParticipantRoles = XmlUtil.getValueElementValue(rootElement,
                            "has-participant-roles");
                    hasParticipantRoles = (Boolean.valueOf(strHasParticipantRoles)).booleanValue();
                }
            }
        }
        whatsNewCache =
                new WhatsNewCache(userId, sinceDate, loadDate, lastLoginDate, coursePkIds,
                        courseChangesForInstructor, courseChangesForStudent, hasInstructorRoles,
                        hasParticipantRoles);
        return whatsNewCache;
    }

    /**
     * Read the course data for the given course and return it. If the course data is not found,
     * return null.
     *
     * @param pageContext
     * @param portalData
     * @param courseId
     * @return
     */
    static CourseChanges getCourseChangesForInstructor(PageContext pageContext, CustomData portalData,
            Id courseId) throws Exception {
        // The mode string selects the key that WhatsNewCacheWriter builds, so it must match the
        // label the writer used for instructor entries.
        return getCourseChanges(pageContext, "instructor", portalData,
                courseId);
    }

    /**
     * Read the course data for the given course and return it. If the course data is not found,
     * return null.
     *
     * @param pageContext
     * @param portalData
     * @param courseId
     * @return
     */
    static CourseChanges getCourseChangesForStudent(PageContext pageContext, CustomData portalData, Id courseId)
            throws Exception {
        // The mode string must match the label the writer used for student entries.
        return getCourseChanges(pageContext, "student", portalData,
                courseId);
    }

    /**
     * Read the course data for the given course and return it. If the course data is not found,
     * return null.
     *
     * @param pageContext
     * @param courseUserMode
     * @param portalData
     * @param courseId
     * @return
     */
    private static CourseChanges getCourseChanges(PageContext pageContext, String courseUserMode,
            CustomData portalData, Id courseId) throws Exception {
        // Compute key, ask portlet user data for corresponding value
        String key = WhatsNewCacheWriter.getRootLabelForCourse(courseUserMode, courseId);
        // The key comes from WhatsNewCacheWriter, so reader and writer must agree on the label
        // format. A missing or empty value returns null.
        String serializedCourseChanges = portalData.getValue(key);
        if (StringUtil.isEmpty(serializedCourseChanges)) {
            return null;
        }
        StringBuffer ccBuf = new StringBuffer(serializedCourseChanges);
        // This path always reads with isModule false, so the returned changes hold lists rather
        // than counts.
        CourseChanges courseChanges = readCourseChangesFrom(pageContext, ccBuf);
        return courseChanges;
    }

    /**
     * Read the given course change XML into a CourseChanges object.
     *
     * @param pageContext
     * @param stringBuffer
     * @return
     */
    private static CourseChanges readCourseChangesFrom(PageContext pageContext, StringBuffer stringBuffer)
            throws Exception {
        return readCourseChangesFrom(pageContext, stringBuffer, false);
    }

    /**
     * Read the given course change XML into a CourseChanges object.
     *
     * @param pageContext
     * @param stringBuffer
     * @param isModule
     * @return
     */
    private static CourseChanges readCourseChangesFrom(PageContext pageContext, StringBuffer stringBuffer,
            boolean isModule) throws Exception {

        BbPersistenceManager dbPersistMgr =
                BbServiceManager.getPersistenceService().getDbPersistenceManager();
        Document doc = XmlUtil.createDocFromString(stringBuffer.toString());
        // As with the metadata, the course change XML must start directly with its root element.
        Element rootElement = (Element)(doc.getFirstChild());
        // Read user id from XML and convert to Id
        String strUserId = XmlUtil.getValueElementValue(rootElement, "user-id");
        Id userId = dbPersistMgr.generateId(User.DATA_TYPE, strUserId);
        // Read course id from XML and convert to Id
        String strCourseId = XmlUtil.getValueElementValue(rootElement, "course-id");
        // coursePkId is the database Id of the course. courseId below is the "course-identifier"
        // string from the XML, not an Id.
        Id coursePkId = dbPersistMgr.generateId(Course.DATA_TYPE, strCourseId);
        // Read since date from XML and parse into Calendar
        String strSinceDate = XmlUtil.getValueElementValue(rootElement, "since-date");
        Calendar sinceDate = XmlUtil.parseDate(strSinceDate);
        // Read descriptive course data
        String courseTitle = XmlUtil.getValueElementValue(rootElement, "course-title");
        String courseId = XmlUtil.getValueElementValue(rootElement, "course-identifier");
        // Read course role, if not found then attempt to get value from DB
        String strRole = XmlUtil.getValueElementValue(rootElement, "course-role");
        CourseMembership.Role courseRole = null;
        // If the XML has no role, the membership is loaded from the database for this course and
        // user.
        if (StringUtil.isEmpty(strRole)) {
            CourseMembership cm =
                    CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(coursePkId, userId);
            courseRole = cm.getRole();
        }
        else {
            // The stored role string is mapped back to a Role through its field name.
            courseRole = (CourseMembership.Role) CourseMembership.Role.fromFieldName(strRole,
                    CourseMembership.Role.class);
        }
        // Read content list elements.
        Element asgnListEl = XmlUtil.getFirstNamedElement(rootElement, "assignment-list");
        // The assignment, content, survey and test lists are parsed without a null check. Each
        // cached course entry therefore has to contain all four elements.
        List assignments = parseContentList(asgnListEl);
        // Set course id on the parsed content objects.
        Iterator asgnItr = assignments.iterator();
        while (asgnItr.hasNext()) {
            ((Content)(asgnItr.next())).setCourseId(coursePkId);
        }
        Element contentListEl = XmlUtil.getFirstNamedElement(rootElement, "content-list");
        List contentItems = parseContentList(contentListEl);
        // Set course id on the parsed content objects.
        Iterator contentItr = contentItems.iterator();
        while (contentItr.hasNext()) {
            ((Content)(contentItr.next())).setCourseId(coursePkId);
        }
        Element surveyListEl = XmlUtil.getFirstNamedElement(rootElement, "survey-list");
        List surveys = parseContentList(surveyListEl);
        // Set course id on the parsed content objects.
        Iterator surveyItr = surveys.iterator();
        while (surveyItr.hasNext()) {
            ((Content)(surveyItr.next())).setCourseId(coursePkId);
        }
        Element testListEl = XmlUtil.getFirstNamedElement(rootElement, "test-list");
        List tests = parseContentList(testListEl);
        // Set course id on the parsed content objects.
        Iterator testItr = tests.iterator();
        while (testItr.hasNext()) {
            ((Content)(testItr.next())).setCourseId(coursePkId);
        }
        // Check for and read announcements, calendar events, discussion board and message elements.
        Element announcementListEl =
                XmlUtil.getFirstNamedElement(rootElement, "announcement-list");
        // The four parse methods below return an empty list, never null, when their element is
        // absent. The null tests that follow guard the same lists after database loads replace
        // them.
        List announcements = parseAnnouncementList(announcementListEl);
        Element calendarEntryListEl =
                XmlUtil.getFirstNamedElement(rootElement, "calendar-event-list");
        List calendarEvents = parseCalendarEntryList(calendarEntryListEl);
        Element discussionBoardEntryListEl =
                XmlUtil.getFirstNamedElement(rootElement, "forum-list");
        List discussionBoardMessages = parseDiscussionBoardMessageList(discussionBoardEntryListEl);
        Element messagesListEl = XmlUtil.getFirstNamedElement(rootElement, "message-list");
        List messages = parseMessageList(messagesListEl);
        CourseChanges marshalledChanges = null;
        // Counts read from the cache, used only in modules.
        int msgCount = 0;
        int dbPostCount = 0;
        int announcementCount = 0;
        int calEventCount = 0;
        // When a list is empty the cache may hold a count instead. In a module
        // only the count is kept; otherwise the entries are loaded if the count
        // is positive. If both the list and the count are present, the list is used.
        if (announcements == null || announcements.size() == 0) {
            Element checkIfAnnouncementsRequireLoading =
                    XmlUtil.getFirstNamedElement(rootElement, "load-announcements");
            if (checkIfAnnouncementsRequireLoading != null) {
                // Read the value from the XML and convert it to int.
                int count = Integer.parseInt(checkIfAnnouncementsRequireLoading.getTextContent());
                // In the module context only the count is needed.
                if (isModule) {
                    // Only the count is kept. The announcement list stays as parsed and is not
                    // passed on by the module constructor.
                    announcementCount = count;
                }
                else {
                    // If the count is zero there is nothing to load.
                    if (count > 0) {
                        // Load all entries modified since the since date.
                        AnnouncementDbLoaderImpl loader =
                                (AnnouncementDbLoaderImpl)AnnouncementDbLoader.Default.getInstance();
                        List<Id> coursePks = new ArrayList<Id>();
                        coursePks.add(coursePkId);
                        // A one-element course list limits the load to this course. The result
                        // replaces the empty parsed list.
                        announcements = loader.loadModifiedSinceByUserIdByCourseIds(userId, sinceDate, coursePks);
                    }
                }
            }
        }
        if (calendarEvents == null || calendarEvents.size() == 0) {
            Element checkIfCalEventsRequireLoading =
                    XmlUtil.getFirstNamedElement(rootElement, "load-cal-events");
            if (checkIfCalEventsRequireLoading != null) {
                // Read the value from the XML and convert it to int.
                int count = Integer.parseInt(checkIfCalEventsRequireLoading.getTextContent());
                // In the module context only the count is needed.
                if (isModule) {
                    calEventCount = count;
                }
                else {
                    // If the count is zero there is nothing to load.
                    if (count > 0) {
                        // Load all entries modified since the since date.
                        CalendarEntryDbLoaderImpl loader =
                                (CalendarEntryDbLoaderImpl)CalendarEntryDbLoader.Default.getInstance();
                        List<Id> coursePks = new ArrayList<Id>();
                        coursePks.add(coursePkId);
                        // As with announcements, the load is limited to this one course, and the
                        // cached count only decides whether to load.
                        calendarEvents = loader.loadModifiedSinceByUserIdByCourseIds(userId, sinceDate, coursePks);
                    }
                }
            }
        }
        if (discussionBoardMessages == null || discussionBoardMessages.size() == 0) {
            Element checkIfDbPostsRequireLoading =
                    XmlUtil.getFirstNamedElement(rootElement, "load-db-posts");
            if (checkIfDbPostsRequireLoading != null) {
                // Read the value from the XML and convert it to int.
                int count = Integer.parseInt(checkIfDbPostsRequireLoading.getTextContent());
                // In the module context only the count is needed.
                if (isModule) {
                    dbPostCount = count;
                }
                else {
                    // If the count is zero there is nothing to load.
                    if (count > 0) {
                        // Load all entries modified since the since date.
                        MessageDbLoaderImpl loader = (MessageDbLoaderImpl)MessageDbLoader.Default.getInstance();
                        // This loader takes the course first and the user last, unlike the
                        // announcement and calendar loaders.
                        discussionBoardMessages = loader.loadModifiedSinceByCourse(coursePkId, sinceDate, userId);
                    }
                }
            }
        }
        if (messages == null || messages.size() == 0) {
            Element checkIfMsgPostsRequireLoading =
                    XmlUtil.getFirstNamedElement(rootElement, "load-messages");
            if (checkIfMsgPostsRequireLoading != null) {
                // Read the value from the XML and convert it to int.
                int count = Integer.parseInt(checkIfMsgPostsRequireLoading.getTextContent());
                // In the module context only the count is needed.
                if (isModule) {
                    msgCount = count;
                }
                else {
                    // If the count is zero there is nothing to load.
                    if (count > 0) {
                        // Load the user's MessageBox for the course and get the unread messages.
                        User user = UserDbLoader.Default.getInstance().loadById(userId);
                        Course course = CourseDbLoader.Default.getInstance().loadById(coursePkId);
                        // Only unread messages in the inbox folder are returned. Read messages and
                        // other folders are not included, whatever the cached count was.
                        MessageBox messageBox = MessageBox.initMessageBox(user, course);
                        MessageFolder inboxFolder = messageBox.getInboxFolder();
                        // This instance of the method only retrieves light messages
                        messages = inboxFolder.getUnreadMessageListLight();
                    }
                }
            }
        }
        // Modules use the count only constructor, otherwise the lists are used.
        if (isModule) {
            // If the cache held entries instead of a count, the number of parsed entries is used as
            // the count. The content lists are passed in both cases.
            marshalledChanges =
                    new CourseChanges(userId, coursePkId, courseTitle, courseId, courseRole, sinceDate, assignments,
                            contentItems, surveys, tests,
                            Integer.valueOf(announcements.isEmpty() ? announcementCount : announcements.size()),
                            Integer.valueOf(calendarEvents.isEmpty() ? calEventCount : calendarEvents.size()),
                            Integer.valueOf(discussionBoardMessages.isEmpty() ? dbPostCount
                                    : discussionBoardMessages.size()),
                            Integer.valueOf(messages.isEmpty() ? msgCount : messages.size()));
        }
        else {
            // Lists that were neither cached nor loaded are passed as empty lists, not null.
            marshalledChanges =
                    new CourseChanges(userId, coursePkId, courseTitle, courseId, courseRole, sinceDate, assignments,
                            contentItems, surveys, tests, announcements, calendarEvents, discussionBoardMessages,
                            messages);
        }
        return marshalledChanges;
    }

    /**
     *
     * @param listElement
     * @return
     */
    private static List parseContentList(Element listElement) throws PersistenceException {
        // Every child of the list element is cast to Element, so the list must hold only element
        // children, with no whitespace text nodes between them. Unlike the other list parsers,
        // this one has no null check on its element.
        List result = new ArrayList();
        BbPersistenceManager dbPersistMgr =
                BbServiceManager.getPersistenceService().getDbPersistenceManager();
        BbPersistenceManager xmlPersistMgr =
                BbServiceManager.getPersistenceService().getXmlPersistenceManager();
        ContentXmlLoader contentXmlLoader =
                (ContentXmlLoader)xmlPersistMgr.getLoader("ContentXmlLoader");
        NodeList childNodes = listElement.getChildNodes();
        Node childNode = null;
        Content content = null;
        // NodeList does not support iterators, so walk it by index.
        int numNodes = childNodes.getLength();
        for (int i = 0; i < numNodes; i++) {
            childNode = childNodes.item(i);
            content = contentXmlLoader.load((Element)childNode);
            // Translate the Id read from XML into a database Id.
            Id dbId = dbPersistMgr.generateId(Content.DATA_TYPE, content.getId().toExternalString());
            content.setId(dbId);
            result.add(content);
        }
        return result;
    }

    /**
     *
     * @param listElement
     * @return
     */
    private static List parseAnnouncementList(Element listElement) throws PersistenceException {
        // The result holds Announcement objects whose Ids have been converted to database Ids, in
        // document order.
        List result = new ArrayList();
        // An announcement list XML element may be null if no elements
        // are included, but a count may be included. Check now.
        if (listElement != null) {
            BbPersistenceManager dbPersistMgr =
                    BbServiceManager.getPersistenceService().getDbPersistenceManager();
            BbPersistenceManager xmlPersistMgr =
                    BbServiceManager.getPersistenceService().getXmlPersistenceManager();
            AnnouncementXmlLoader annXmlLoader =
                    (AnnouncementXmlLoader)xmlPersistMgr.getLoader("AnnouncementXmlLoader");
            NodeList childNodes = listElement.getChildNodes();
            Node childNode = null;
            Announcement announcement = null;
            int numNodes = childNodes.getLength();
            for (int i = 0; i < numNodes; i++) {
                childNode = childNodes.item(i);
                // The count, if present, will have a node name of 'load-announcements'
                if (!childNode.getNodeName().equals("load-announcements")) {
                    announcement = annXmlLoader.load((Element)childNode);
                    Id dbId =
                            dbPersistMgr.generateId(Announcement.DATA_TYPE, announcement.getId().toExternalString());
                    announcement.setId(dbId);
                    result.add(announcement);
                }
            }
        }
        return result;
    }

    /**
     *
     * @param listElement
     * @return
     */
    private static List parseCalendarEntryList(Element listElement) throws PersistenceException {
        // The result holds CalendarEntry objects whose Ids have been converted to database Ids, in
        // document order.
        List result = new ArrayList();
        // A calendar entry list XML element may be null if no elements
        // are included, but a count may be included. Check now.
        if (listElement != null) {
            BbPersistenceManager dbPersistMgr =
                    BbServiceManager.getPersistenceService().getDbPersistenceManager();
            BbPersistenceManager xmlPersistMgr =
                    BbServiceManager.getPersistenceService().getXmlPersistenceManager();
            CalendarEntryXmlLoader ceXmlLoader =
                    (CalendarEntryXmlLoader)xmlPersistMgr.getLoader("CalendarEntryXmlLoader");
            NodeList childNodes = listElement.getChildNodes();
            Node childNode = null;
            CalendarEntry calendarEntry = null;
            int numNodes = childNodes.getLength();
            for (int i = 0; i < numNodes; i++) {
                childNode = childNodes.item(i);
                // The count, if present, will have a node name of 'load-cal-events'
                if (!childNode.getNodeName().equals("load-cal-events")) {
                    calendarEntry = ceXmlLoader.load((Element)childNode);
                    Id dbId =
                            dbPersistMgr.generateId(CalendarEntry.DATA_TYPE, calendarEntry.getId().toExternalString());
                    calendarEntry.setId(dbId);
                    result.add(calendarEntry);
                }
            }
        }
        return result;
    }

    /**
     *
     * @param listElement
     * @return
     */
    private static List parseDiscussionBoardMessageList(Element listElement) throws PersistenceException {
        // The result holds discussion board Message objects whose Ids have been converted to
        // database Ids, in document order.
        List result = new ArrayList();
        // A discussion board message list XML element may be null if no elements
        // are included, but a count may be included. Check now.
        if (listElement != null) {
            BbPersistenceManager dbPersistMgr =
                    BbServiceManager.getPersistenceService().getDbPersistenceManager();
            BbPersistenceManager xmlPersistMgr =
                    BbServiceManager.getPersistenceService().getXmlPersistenceManager();
            MessageXmlLoader msgXmlLoader =
                    (MessageXmlLoader)xmlPersistMgr.getLoader("MessageXmlLoader");
            NodeList childNodes = listElement.getChildNodes();
            Node childNode = null;
            Message msgEntry = null;
            int numNodes = childNodes.getLength();
            for (int i = 0; i < numNodes; i++) {
                childNode = childNodes.item(i);
                // The count, if present, will have a node name of 'load-db-posts'
                if (!childNode.getNodeName().equals("load-db-posts")) {
                    msgEntry = msgXmlLoader.load((Element)childNode);
                    Id dbId = dbPersistMgr.generateId(Message.DATA_TYPE, msgEntry.getId().toExternalString());
                    msgEntry.setId(dbId);
                    result.add(msgEntry);
                }
            }
        }
        return result;
    }

    /**
     * Parse the cached message list into MessageLight objects using only what is in
     * the XML, without loading anything from the data layer.
     *
     * @param messageListEl
     * @return
     */
    private static List parseMessageList(Element messageListEl) throws Exception {
        List<MessageLight> result = new ArrayList<MessageLight>();
        // A message list XML element may be null if no elements
        // are included, but a count may be included. Check now.
        if (messageListEl != null) {
            // Parse the child nodes, construct a MessageLight object for each.
            NodeList childNodes = messageListEl.getChildNodes();
            // This loader is created directly instead of being fetched from the XML persistence
            // manager. Message Ids are kept as read from the XML; no database Id is generated for
            // them.
            MessageEntryXmlLoader msgXmlLoader = new MessageEntryXmlLoader();
            int numNodes = childNodes.getLength();
            Node childNode = null;
            MessageLight msgEntry = new MessageLight();
            for (int i = 0; i < numNodes; i++) {
                childNode = childNodes.item(i);
                // The count, if present, will have a node name of 'load-messages'
                if (!childNode.getNodeName().equals("load-messages")) {
                    msgEntry = msgXmlLoader.load((Element)childNode);
                    result.add(msgEntry);
                }
            }
        }
        return result;
    }

}
