package blackboard.persist.whatsnew;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.message.MessageBox;
import blackboard.data.message.MessageFolder;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.announcement.AnnouncementDbLoader;
import blackboard.persist.announcement.impl.AnnouncementDbLoaderImpl;
import blackboard.persist.calendar.CalendarEntryDbLoader;
import blackboard.persist.calendar.impl.CalendarEntryDbLoaderImpl;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.impl.ContentDbLoaderImpl;
import blackboard.persist.discussionboard.MessageDbLoader;
import blackboard.persist.discussionboard.impl.MessageDbLoaderImpl;
import blackboard.platform.BbServiceManager;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.session.BbSession;
import blackboard.portal.servlet.CMSDataUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.jsp.PageContext;

class WhatsNewLoader {
    /**
     * Keys of the per-course map built in loadContentSince and read back in sortContent. Both
     * sides use these constants, so they must stay the same.
     */
    private static final String TESTS_INTERNAL_KEY = "tests";

    private static final String SURVEYS_INTERNAL_KEY = "surveys";

    private static final String CONTENT_INTERNAL_KEY = "content";

    private static final String ASSIGNMENTS_INTERNAL_KEY = "assignments";

    static WhatsNewCache loadWhatsNewSince(User user, Calendar sinceDate, PageContext pageContext) throws PersistenceException {
        return loadWhatsNewSince(user, sinceDate, pageContext, false);
    }

    @SuppressWarnings("unchecked")
    static WhatsNewCache loadWhatsNewSince(User user, Calendar sinceDate, PageContext pageContext, boolean isModule) throws PersistenceException {
        //this will load a whatsnew cache instance with all the whats new updates since the
        //since date for the the user that has requested them.

        //first load all the courses for the user
        Id userId = user.getId();
        // This course list feeds the discussion-board and message counts directly. Its ids feed
        // the announcement, content and calendar loads.
        List courses = CMSDataUtil.getCourseOrgList(userId, pageContext);

        //create simple list
        List<Id> coursePks = new ArrayList<Id>();
        for (int i = 0; i < courses.size(); i++) {
            Course c = (Course) courses.get(i);
            coursePks.add(c.getId());
        }

        //Check for Changes

        Map courseAnnouncementsMap = null;
        Map courseContentMap = null;
        Map courseCalendarMap = null;
        Map courseDiscussionBoardMap = null;
        Map courseMessagesMap = null;

        // Every count is loaded once, for all courses, before any role walk. The walks only look
        // up values per course id.
        courseAnnouncementsMap = loadAnnouncementsSince(userId, sinceDate, coursePks);
        courseContentMap = loadContentSince(userId, sinceDate, coursePks);
        courseCalendarMap = loadCalendarEventsSince(userId, sinceDate, coursePks);
        courseDiscussionBoardMap = loadDiscussionBoardPostsSince(courses, sinceDate, userId);
        courseMessagesMap = loadMessagesSince(user, sinceDate, pageContext, courses);

        //LoadDate
        Calendar loadDate = new GregorianCalendar();

        //This is just to get the updated course IDs
        Set coursePkIdSet = new HashSet();
        // The set merges the course ids from the announcement, content, discussion and message
        // maps. A course present in several maps is kept once.
        coursePkIdSet.addAll(courseAnnouncementsMap.keySet());
        coursePkIdSet.addAll(courseContentMap.keySet());
        coursePkIdSet.addAll(courseDiscussionBoardMap.keySet());
        coursePkIdSet.addAll(courseMessagesMap.keySet());

        List coursePkIds = new ArrayList();
        coursePkIds.addAll(coursePkIdSet);

        boolean hasInstructorRoles = false;
        boolean hasParticipantRoles = false;
        // The manager, builder, TA and grader walks all write into this one map. The student,
        // guest and observer walks share the student map.
        Map courseChangesForInstructor = new HashMap();
        Map courseChangesForStudent = new HashMap();

        try {

            /*----------------------------------------------------------
            I. If manager of any courses, walk the following limited set
             --prepare an instructor entry in the results Hash
             ---------------------------------------------------------- */
            Iterator instructorCourses = CMSDataUtil.getCoursesManaged(userId, pageContext);

            //sort returns true if the iterator held any courses
            boolean hasInstRoles = sortContent(userId, sinceDate, pageContext, instructorCourses, courseChangesForInstructor, courseContentMap, courseAnnouncementsMap, courseCalendarMap, courseDiscussionBoardMap, courseMessagesMap);

            /*---------------------------------------------------------------
             II. If builder of any courses, walk the following limited set
              --prepare an instructor entry in the results Hash
              --------------------------------------------------------------- */
            Iterator builderCourses = CMSDataUtil.getCoursesBuilt(userId, pageContext);
            // sortContent puts entries by course id. A course that is both managed and built keeps
            // the entry from the later walk, so the order of these walks decides whose role is
            // stored.
            boolean hasBuilderRoles = sortContent(userId, sinceDate, pageContext, builderCourses, courseChangesForInstructor, courseContentMap, courseAnnouncementsMap, courseCalendarMap, courseDiscussionBoardMap, courseMessagesMap);

            /*---------------------------------------------------------
            III. If ta of any courses, walk the following limited set
             --prepare an instructor entry in the results Hash
             --------------------------------------------------------- */
            Iterator taCourses = CMSDataUtil.getCoursesTAed(userId, pageContext);
            boolean hasTaRoles = sortContent(userId, sinceDate, pageContext, taCourses, courseChangesForInstructor, courseContentMap, courseAnnouncementsMap, courseCalendarMap, courseDiscussionBoardMap, courseMessagesMap);

            /*----------------------------------------------------------
            IV. If grader of any courses, walk the following limited set
             --prepare an instructor entry in the results Hash
             ----------------------------------------------------------  */
            Iterator graderCourses = CMSDataUtil.getCoursesGraded(userId, pageContext);
            boolean hasGraderRoles = sortContent(userId, sinceDate, pageContext, graderCourses, courseChangesForInstructor, courseContentMap, courseAnnouncementsMap, courseCalendarMap, courseDiscussionBoardMap, courseMessagesMap);

            // Set only after all four instructor-side walks return. A KeyNotFoundException in any
            // of them leaves this false.
            hasInstructorRoles = hasInstRoles
                    || hasBuilderRoles
                    || hasTaRoles
                    || hasGraderRoles;

            /*------------------------------------------------------------
            V. If student of any courses in the list walk the following limited set
                 --add to student entry in the results Hash
            ------------------------------------------------------------ */
            Iterator studentCourses = CMSDataUtil.getCoursesEnrolledIn(userId, pageContext);

            //sort returns true if the iterator held any courses
            boolean hasStudentRoles = sortContent(userId, sinceDate, pageContext, studentCourses, courseChangesForStudent, courseContentMap, courseAnnouncementsMap, courseCalendarMap, courseDiscussionBoardMap, courseMessagesMap);

            /*------------------------------------------------------------
           	VI. If guest of any courses, walk the following limited set
           		--add to student entry in the results Hash
           	------------------------------------------------------------ */
            Iterator guestCourses = CMSDataUtil.getCoursesGuest(userId, pageContext);
            boolean hasGuestRoles = sortContent(userId, sinceDate, pageContext, guestCourses, courseChangesForStudent, courseContentMap, courseAnnouncementsMap, courseCalendarMap, courseDiscussionBoardMap, courseMessagesMap);

			  /*------------------------------------------------------------------------------------------
			  	If User is Observer and has Observeds, walk the Students list of courses for each Observee
			  	   --add to student entry in the results Hash
			  -------------------------------------------------------------------------------------------*/
            // Walk the observed's list, not the observer's for observers
            boolean hasObserverRoles = false;  // assume not an observer until proven otherwise.

            // Observee courses are walked only when the user's system role is OBSERVER.
            if (user.getSystemRole() == User.SystemRole.OBSERVER) {

                List observedUsers = CMSDataUtil.getObservedUsers(user.getId(), pageContext);

                for (int i = 0; i < observedUsers.size(); i++) {
                    User observee = (User) observedUsers.get(i);
                    Id observeeId = observee.getId();
                    Iterator observeeCourses = CMSDataUtil.getCoursesEnrolledIn(observeeId, pageContext);
                    boolean hasObservee = false;
                    // The observee's id is passed, so the membership role and the userId in each
                    // CourseChanges come from the observee. An observee course already in the
                    // student map replaces the earlier entry. When two observees share a course,
                    // the later one's entry wins.
                    hasObservee = sortContent(observeeId, sinceDate, pageContext, observeeCourses, courseChangesForStudent, courseContentMap, courseAnnouncementsMap, courseCalendarMap, courseDiscussionBoardMap, courseMessagesMap);
                    // The flag becomes true as soon as any observee has at least one enrolled
                    // course.
                    hasObserverRoles = hasObserverRoles || hasObservee;
                }
            }

            // Like the instructor flag, this is assigned only after every participant walk
            // returns.
            hasParticipantRoles = hasStudentRoles
                    || hasGuestRoles
                    || hasObserverRoles;

        } catch (KeyNotFoundException knfe) {
            // A KeyNotFoundException ends the remaining walks. Entries already put into the two
            // change maps are kept.
            ; //do nothing, the role flags keep what was found so far
        }

        //Get last login Date
        ContextManager ctxMgr = BbServiceManager.getContextManager();
        Context ctx = ctxMgr.getContext();
        BbSession session = ctx.getSession();

        // The last-login date is the current session's last access time. It needs a context with a
        // session.
        long lastLoginTime = session.getLastAccessTimeMillis();
        Calendar lastLoginDate = new GregorianCalendar();
        lastLoginDate.setTimeInMillis(lastLoginTime);

        //prepare the final result
        WhatsNewCache whatsNewCache = new WhatsNewCache(userId, sinceDate, loadDate, lastLoginDate, coursePkIds, courseChangesForInstructor, courseChangesForStudent, hasInstructorRoles, hasParticipantRoles);

        return whatsNewCache;
    }

    @SuppressWarnings("unchecked")
    private static boolean sortContent(Id userId,
                                       Calendar sinceDate,
                                       PageContext pageContext,
                                       Iterator courseItr,
                                       Map courseChanges,
                                       Map courseContentMap,
                                       Map courseAnnouncementsMap,
                                       Map courseCalendarMap,
                                       Map courseDiscussionBoardMap,
                                       Map courseMessagesMap) throws KeyNotFoundException, PersistenceException

    {

        boolean hasRole = false;

        while (courseItr.hasNext()) {

            // True as soon as the iterator yields any course, even when every course is then
            // skipped below.
            hasRole = true;

            Course course = (Course) courseItr.next();

            // Skip community, system and unavailable courses
            if (course.getServiceLevelType().equals(Course.ServiceLevel.COMMUNITY)
                    || course.getServiceLevelType().equals(Course.ServiceLevel.SYSTEM)
                    || !course.getIsAvailable()
                    ) {
                // Skipped courses get no CourseChanges entry, although their ids can still be in
                // coursePkIds.
                continue;
            }

            // Content changes of this course, split by content type
            List assignmentList = new ArrayList();
            // These empty lists stand in when the course has no content changes. When an entry
            // exists it always holds all four keys, so the replacements are never null.
            List contentItemList = new ArrayList();
            List surveyList = new ArrayList();
            List testList = new ArrayList();

            Id coursePkId = course.getId();
            Integer dbMsgCount = null;
            Integer announcementCount = null;
            Integer calEventCount = null;
            Integer msgCount = null;

            if (null != courseContentMap) {

                Map myContentChanges = (Map) courseContentMap.get(coursePkId);
                if (null != myContentChanges) {
                    assignmentList = (List) myContentChanges.get(ASSIGNMENTS_INTERNAL_KEY);
                    contentItemList = (List) myContentChanges.get(CONTENT_INTERNAL_KEY);
                    surveyList = (List) myContentChanges.get(SURVEYS_INTERNAL_KEY);
                    testList = (List) myContentChanges.get(TESTS_INTERNAL_KEY);
                }
            }

            // Any of these counts is null when the map has no entry for the course. This happens
            // for courses outside the user's course list, such as observee courses, and for
            // courses the message loop did not reach.
            dbMsgCount = (Integer) courseDiscussionBoardMap.get(coursePkId);
            announcementCount = (Integer) courseAnnouncementsMap.get(coursePkId);
            calEventCount = (Integer) courseCalendarMap.get(coursePkId);
            msgCount = (Integer) courseMessagesMap.get(coursePkId);
            // The membership is looked up for the id passed in, which is the observee's id during
            // the observer walk.
            CourseMembership cm = CMSDataUtil.getCourseMembership(userId, coursePkId, pageContext);
            CourseMembership.Role courseRole = cm.getRole();

            CourseChanges myCourseChanges = new CourseChanges(
                    userId,
                    coursePkId,
                    course.getTitle(),
                    course.getCourseId(),
                    courseRole,
                    sinceDate,
                    assignmentList, contentItemList,
                    surveyList, testList,
                    announcementCount,
                    calEventCount,
                    dbMsgCount,
                    msgCount
            );

            // Replaces any entry already stored for this course by an earlier walk into the same
            // map.
            courseChanges.put(coursePkId, myCourseChanges);
        }
        return hasRole;
    }

    private static Map loadAnnouncementsSince(Id userId, Calendar sinceDate) throws PersistenceException {
        return loadAnnouncementsSince(userId, sinceDate, null);
    }

    private static Map loadAnnouncementsSince(Id userId, Calendar sinceDate, List<Id> coursePks) throws PersistenceException {
        Map announcementMap = new HashMap();
        AnnouncementDbLoaderImpl l = (AnnouncementDbLoaderImpl) AnnouncementDbLoader.Default.getInstance();

        Iterator itr = coursePks.iterator();
        while (itr.hasNext()) {
            Id courseId = (Id) itr.next();
            // One count query per course. Every course id gets an entry, including whatever count
            // the loader returns for no changes.
            Integer courseCount = l.loadModifiedSinceCountByUserIdByCourseId(userId, sinceDate, courseId);
            announcementMap.put(courseId, courseCount);
        }
        return announcementMap;
    }

    private static Map loadCalendarEventsSince(Id userId, Calendar sinceDate) throws PersistenceException {
        return loadCalendarEventsSince(userId, sinceDate, null);
    }

    private static Map loadCalendarEventsSince(Id userId, Calendar sinceDate, List<Id> coursePks) throws PersistenceException {
        Map calendarMap = new HashMap();
        CalendarEntryDbLoaderImpl l = (CalendarEntryDbLoaderImpl) CalendarEntryDbLoader.Default.getInstance();

        Iterator itr = coursePks.iterator();
        while (itr.hasNext()) {
            Id courseId = (Id) itr.next();
            Integer courseCount = l.loadModifiedSinceCountByUserIdByCourseId(userId, sinceDate, courseId);
            calendarMap.put(courseId, courseCount);
        }
        return calendarMap;
    }

    private static Map loadContentSince(Id userId, Calendar sinceDate) throws PersistenceException {
        return loadContentSince(userId, sinceDate, null);
    }

    @SuppressWarnings("unchecked")
    private static Map loadContentSince(Id userId, Calendar sinceDate, List<Id> coursePks) throws PersistenceException {
        Map courseContentMap = new HashMap();

        BbPersistenceManager persistManager = BbServiceManager.getPersistenceService().getDbPersistenceManager();
        ContentDbLoader contentLoader = (ContentDbLoader) persistManager.getLoader("ContentDbLoader");
        ContentDbLoaderImpl contentLoaderImpl = (ContentDbLoaderImpl) contentLoader;
        // A single query covers all the given courses. The results are then grouped by each item's
        // course id.
        List addedOrChangedContent = contentLoaderImpl.loadModifiedSince(userId, sinceDate, null, coursePks, false);

        Map courseContentTypesMap = null;

        Id coursePkId = null;

        if (null != addedOrChangedContent) {

            Iterator contentItr = addedOrChangedContent.iterator();
            Content content = null;
            Course course = null;

            while (contentItr.hasNext()) {
                content = (Content) contentItr.next();
                coursePkId = content.getCourseId();

                if (courseContentMap.containsKey(coursePkId)) {
                    courseContentTypesMap = (Map) courseContentMap.get(coursePkId);
                } else {

                    // First content of this course: one list per content type
                    courseContentTypesMap = new HashMap();
                    courseContentTypesMap.put(ASSIGNMENTS_INTERNAL_KEY, new ArrayList());
                    courseContentTypesMap.put(CONTENT_INTERNAL_KEY, new ArrayList());
                    courseContentTypesMap.put(SURVEYS_INTERNAL_KEY, new ArrayList());
                    courseContentTypesMap.put(TESTS_INTERNAL_KEY, new ArrayList());
                    courseContentMap.put(coursePkId, courseContentTypesMap);

                }

                // The checks run in this order, so an item that matches more than one type lands
                // in the first list that matches. Anything that is not an assignment, survey or
                // test goes to plain content.
                if (isAssignment(content)) {
                    ((List) courseContentTypesMap.get(ASSIGNMENTS_INTERNAL_KEY)).add(content);
                } else if (isSurvey(content)) {
                    ((List) courseContentTypesMap.get(SURVEYS_INTERNAL_KEY)).add(content);
                } else if (isTest(content)) {
                    ((List) courseContentTypesMap.get(TESTS_INTERNAL_KEY)).add(content);
                } else {
                    ((List) courseContentTypesMap.get(CONTENT_INTERNAL_KEY)).add(content);
                }
            }
        }

        return courseContentMap;
    }

    private static Map loadDiscussionBoardPostsSince(List courseList, Calendar sinceDate, Id userId) throws PersistenceException {
        Map discussionBoardMap = new HashMap();
        MessageDbLoaderImpl l = (MessageDbLoaderImpl) MessageDbLoader.Default.getInstance();
        Iterator itr = courseList.iterator();

        while (itr.hasNext()) {

            Id courseId = ((Course) itr.next()).getId();
            // The query uses the course id, sinceDate and userId. Like the announcement count,
            // every course in the list gets an entry.
            Integer courseCount = l.loadModifiedSinceCountByCourse(courseId, sinceDate, userId);
            discussionBoardMap.put(courseId, courseCount);
        }

        return discussionBoardMap;
    }

    /*-------------------------------------------------------------------------
     * Only picks up Inbox contents. The count is of all unread messages in the
     * inbox, not only those since sinceDate.
     -------------------------------------------------------------------------*/
    @SuppressWarnings("unchecked")
    private static Map loadMessagesSince(User user, Calendar sinceDate, PageContext pageContext, List courses) {
        Map messages = new HashMap();

        try {
            Id userId = user.getId();

            Course course = null;
            MessageBox messageBox = null;
            MessageFolder inboxFolder = null;
            Integer courseCount = null;

            Iterator itr = courses.iterator();

            while (itr.hasNext()) {
                course = (Course) itr.next();
                // A message box is opened per course, and only its inbox unread count is stored.
                messageBox = MessageBox.initMessageBox(user, course);
                inboxFolder = messageBox.getInboxFolder();
                courseCount = new Integer(inboxFolder.getUnreadMessageCount());
                messages.put(course.getId(), courseCount);
            }
        } catch (Exception e) {
            // Errors are ignored; the counts gathered so far are returned.
        }
        return messages;
    }

    private static boolean isAssignment(Content content) {
        // A new handler is built for each check, so one content item may build up to three before
        // it is classified.
        ContentHandler ch = new ContentHandler();
        ch.setHandle(content.getContentHandler());
        return ch.isAssignment();
    }

    private static boolean isSurvey(Content content) {
        ContentHandler ch = new ContentHandler();
        ch.setHandle(content.getContentHandler());
        return ch.isSurvey();
    }

    private static boolean isTest(Content content) {
        ContentHandler ch = new ContentHandler();
        ch.setHandle(content.getContentHandler());
        return ch.isTest();
    }

    /**
     * Instantiates a list if it is null.
     */
    private static List getSafeList(List list) {
        if (list == null) {
            list = new ArrayList();
        }
        return list;
    }

}
