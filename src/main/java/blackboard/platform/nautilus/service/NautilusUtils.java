/*
 * Builds portal frameset URLs for course home, course discussion board, group forum and Grade
 * Center pages, and holds fixed course role sets. Each of the three link builders first checks its
 * static map. On a miss it loads the course and its tab group, builds the URL and stores it. The
 * get...Link methods only read those maps and return null until a builder has run for that pk1.
 * createGroupLinkMapForDB relies on the discussion board course map being filled, so it calls
 * createCourseLinkMapForDB first.
 */
package blackboard.platform.nautilus.service;

import blackboard.data.course.Course;
import blackboard.data.course.CourseManagerFactory;
import blackboard.data.course.CourseMembership;
import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.data.navigation.NavigationItem;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.platform.integration.exchange.CourseXO;
import blackboard.platform.navigation.tab.TabManager;
import blackboard.platform.navigation.tab.TabManagerFactory;
import blackboard.util.UrlUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static URL builders with process-wide link caches keyed by course or group pk1. The caches are
 * concurrent maps with no eviction, so an entry stays until restart even if the course changes.
 */
public class NautilusUtils
{
    /**
     * Filled by getCourseHomeUrl and read by getCourseLink and getCourseLinkMap; keys are course
     * pk1 values.
     */
    private static Map<Long, String> _mapCourseLink = new ConcurrentHashMap<Long, String>();
    /**
     * Filled by createCourseLinkMapForDB, whose URLs target the discussion board entry. It is also
     * read by createGroupLinkMapForDB to pull out the tab group value.
     */
    private static Map<Long, String> _mapDBCourseLink = new ConcurrentHashMap<Long, String>();
    /**
     * Keyed by group pk1 alone, so a cached group link is returned whatever courseId is passed
     * later.
     */
    private static Map<Long, String> _mapDBGroupLink = new ConcurrentHashMap<Long, String>();
    
    
    /**
     * The getters below return these same instances, not copies.
     */
    public static final HashSet<CourseMembership.Role> INSTRUCTOR_ROLES;
    public static final HashSet<CourseMembership.Role> STUDENT_ROLES;
    public static final HashSet<CourseMembership.Role> INSTRUCTOR_AND_STUDENT_ROLES;
    
    /**
     * INSTRUCTOR_AND_STUDENT_ROLES copies the other two sets, so it must be filled after them; it
     * ends with five roles (four instructor-side plus STUDENT).
     */
    static
    {
        INSTRUCTOR_ROLES = new HashSet<CourseMembership.Role>();
        INSTRUCTOR_ROLES.add(CourseMembership.Role.INSTRUCTOR);
        INSTRUCTOR_ROLES.add(CourseMembership.Role.GRADER);
        INSTRUCTOR_ROLES.add(CourseMembership.Role.TEACHING_ASSISTANT);
        INSTRUCTOR_ROLES.add(CourseMembership.Role.COURSE_BUILDER);
        
        STUDENT_ROLES = new HashSet<CourseMembership.Role>();
        STUDENT_ROLES.add(CourseMembership.Role.STUDENT);
        
        INSTRUCTOR_AND_STUDENT_ROLES = new HashSet<CourseMembership.Role>();
        INSTRUCTOR_AND_STUDENT_ROLES.addAll(INSTRUCTOR_ROLES);
        INSTRUCTOR_AND_STUDENT_ROLES.addAll(STUDENT_ROLES);
    }

    /**
     * Joins the pk1 of each Id with dots. Ids with pk1 12 and 34 give "12.34". A null array or no
     * arguments give an empty string. Each element must be a PkId, or the cast throws
     * ClassCastException, and a null element fails on getPk1.
     */
    public static String createParentId(Id... idArray)
    {
        String id = "";
        if(idArray != null && idArray.length != 0)
        {
            StringBuilder parentId = new StringBuilder();
            for(Id itemId: idArray)
            {
                parentId.append(((PkId) itemId).getPk1()+ ".");
            }
            // Drops the dot appended after the last pk1.
            id = parentId.substring(0, parentId.length() - 1);
        }
        return id;
        
    }
    
    /**
     * Returns the cached link when the course pk1 is present. Otherwise it loads the course, picks
     * the tab group and launch target by service level, wraps the URL-encoded target in a frameset
     * URL, and caches it. If loading throws KeyNotFoundException or PersistenceException, nothing
     * is cached.
     */
    public static String getCourseHomeUrl(Id courseId) throws KeyNotFoundException, PersistenceException
    {
        long notificationCourseId = ((PkId) courseId).getPk1();
        StringBuilder courseUrl = new StringBuilder();

        StringBuilder redirectUrl = new StringBuilder();

        String tabtabGroupStr = null;
        
        boolean isCourseUrlPresent = false;
        if(( _mapCourseLink.get(notificationCourseId)) != null )
            isCourseUrlPresent = true;
        
        if(!isCourseUrlPresent)
        {
            Course course = CourseManagerFactory.getInstance().getCourse(courseId);
            // Community courses take their tab group from the lf_community navigation item and
            // open courseMain; other courses take both tab group and launch URL from CourseXO.
            if(course.getServiceLevelType() == Course.ServiceLevel.COMMUNITY)
            {
                TabManager tabMgr = TabManagerFactory.getInstance();
                Id tabId = tabMgr.loadByNavigationItem("lf_community").getId();
                tabtabGroupStr = tabMgr.getTabTabGroupIdStr(null, tabId);
                redirectUrl.append("/webapps/blackboard/execute/courseMain?course_id=")
                           .append(courseId.getExternalString());
            }
            else 
            {
                CourseXO xoCourse = new CourseXO(course);
                tabtabGroupStr = xoCourse.getTabTabGroupStr();
                redirectUrl.append(xoCourse.getLaunchUrl());
            }

            // With tab group T the result is /webapps/portal/frameset.jsp?tab_tab_group_id=T&url=
            // followed by the encoded target, which is the shape createGroupLinkMapForDB parses.
            courseUrl.append("/webapps/portal/frameset.jsp?tab_tab_group_id=")
                     .append(tabtabGroupStr)
                     .append("&url=")
                     .append(UrlUtil.encodeUrl(redirectUrl.toString()));
            _mapCourseLink.put(notificationCourseId, courseUrl.toString());
        }else
        {
            courseUrl.append(_mapCourseLink.get(notificationCourseId));
        }
        return courseUrl.toString();
    }
    
    /**
     * Same flow and URL shape as getCourseHomeUrl, but with its own cache and the discussion board
     * launch link as target.
     */
    public static String createCourseLinkMapForDB(Id courseId) throws KeyNotFoundException, PersistenceException
    {
        long notificationCourseId = ((PkId) courseId).getPk1();
        StringBuilder courseUrl = new StringBuilder();

        StringBuilder redirectUrl = new StringBuilder();

        String tabtabGroupStr = null;
        
        boolean isCourseUrlPresent = false;
        if(( _mapDBCourseLink.get(notificationCourseId)) != null )
            isCourseUrlPresent = true;
        
        if(!isCourseUrlPresent)
        {
            Course course = CourseManagerFactory.getInstance().getCourse(courseId);
            // Both branches use the same redirect; only where the tab group comes from differs by
            // service level.
            if(course.getServiceLevelType() == Course.ServiceLevel.COMMUNITY)
            {
                TabManager tabMgr = TabManagerFactory.getInstance();
                Id tabId = tabMgr.loadByNavigationItem("lf_community").getId();
                tabtabGroupStr = tabMgr.getTabTabGroupIdStr(null, tabId);
                redirectUrl.append(getCourseDBRedirectUrl(courseId));
            }
            else 
            {
                CourseXO xoCourse = new CourseXO(course);
                tabtabGroupStr = xoCourse.getTabTabGroupStr();
                redirectUrl.append(getCourseDBRedirectUrl(courseId));
            }

            courseUrl.append("/webapps/portal/frameset.jsp?tab_tab_group_id=")
                     .append(tabtabGroupStr)
                     .append("&url=")
                     .append(UrlUtil.encodeUrl(redirectUrl.toString()));
            _mapDBCourseLink.put(notificationCourseId, courseUrl.toString());
        }else
        {
            courseUrl.append(_mapDBCourseLink.get(notificationCourseId));
        }
        return courseUrl.toString();
    }
    
    /**
     * Looks up the discussion board course-entry navigation item and builds a launchLink URL with
     * the course and tool external ids; mode is given twice, as view and as reset.
     */
    private static String getCourseDBRedirectUrl(Id courseId) throws KeyNotFoundException, PersistenceException
    {
        StringBuilder redirectUrl = new StringBuilder();
        NavigationItem nItem = NavigationItemDbLoader.Default.getInstance().loadByApplicationAndComponentType(
                    CourseNavigationApplicationType.DISCUSSION_BOARD.getApplicationString(),NavigationItem.ComponentType.COURSE_ENTRY);
        redirectUrl.append("/webapps/blackboard/content/launchLink.jsp?course_id=")
                   .append(courseId.getExternalString())
                   .append("&tool_id=")
                   .append(nItem.getId().getExternalString())
                   .append("&tool_type=TOOL&mode=view&mode=reset");
            
        return redirectUrl.toString();
    }
    
    /**
     * On a cache miss, makes sure the course discussion board link exists, reuses that link's tab
     * group, and wraps the group forum list page in a frameset URL.
     */
    public static String createGroupLinkMapForDB(Id courseId, Id groupId) throws KeyNotFoundException, PersistenceException
    {
        long notificationCourseId = ((PkId) courseId).getPk1();
        long notificationGroupId = ((PkId) groupId).getPk1();
        
        String tabtabGroupStr = null;
        String courseUrl = null;
        StringBuilder groupUrl = new StringBuilder();
        StringBuilder redirectUrl = new StringBuilder();
        
        if(( _mapDBGroupLink.get(notificationGroupId)) == null)
        {
            // Called for its side effect of filling _mapDBCourseLink, which the next line reads;
            // its return value is not needed.
            createCourseLinkMapForDB(courseId);
            
            courseUrl = _mapDBCourseLink.get(notificationCourseId);
            // Takes the text between the first '=' and the first '&' of the cached course link.
            // For /webapps/portal/frameset.jsp?tab_tab_group_id=T&url=... this yields T.
            tabtabGroupStr =  courseUrl.substring(courseUrl.indexOf("=")+1,courseUrl.indexOf("&"));
            redirectUrl.append(getGroupDBRedirectUrl(courseId,groupId));
            
            groupUrl.append("/webapps/portal/frameset.jsp?tab_tab_group_id=")
                    .append(tabtabGroupStr+"&url=")
                    .append(UrlUtil.encodeUrl(redirectUrl.toString()));
            
            _mapDBGroupLink.put(notificationGroupId, groupUrl.toString());
        }else
        {
            groupUrl.append(_mapDBGroupLink.get(notificationGroupId));
        }
        
        return groupUrl.toString();
    }
    /**
     * Builds the forum list URL for a group from the course and group external ids, with no
     * lookup.
     */
    private static String getGroupDBRedirectUrl(Id courseId, Id groupId)
    {
        StringBuilder redirectUrl = new StringBuilder();
        
        redirectUrl.append("/webapps/discussionboard/do/conference?action=list_forums&course_id=")
                   .append(courseId.getExternalString())
                   .append("&nav=group_forum&group_id=")
                   .append(groupId.getExternalString());
        return redirectUrl.toString();
    }
    
    /**
     * Reads the cache only and returns null when getCourseHomeUrl has not yet run for this course.
     */
    public static String getCourseLink(Id courseId) 
    {
        long notificationCourseId = ((PkId) courseId).getPk1();
        
        return _mapCourseLink.get(notificationCourseId);
    }  
  
    /**
     * Reads the cache only and returns null until createCourseLinkMapForDB has run for this
     * course.
     */
    public static String getCourseDBLink(Id courseId) 
    {
        long notificationCourseId = ((PkId) courseId).getPk1();
        
        return _mapDBCourseLink.get(notificationCourseId);
    } 
    
    /**
     * Reads the cache only, keyed by group pk1, and returns null until createGroupLinkMapForDB has
     * run for this group.
     */
    public static String getGroupDBLink(Id groupId) 
    {
        long notificationGroupId = ((PkId) groupId).getPk1();
        
        return _mapDBGroupLink.get(notificationGroupId);
    } 
    
    /**
     * Returns null rather than an empty map when nothing is cached, and otherwise the live map
     * itself, so callers see later entries.
     */
    public static Map<Long, String> getCourseLinkMap()
    {
        if(_mapCourseLink.size() == 0) {
            return null;
        }
        return _mapCourseLink;
    }
    
    public static Map<Long, String> getCourseDBLinkMap()
    {
        if(_mapDBCourseLink.size() == 0) {
            return null;
        }
        return _mapDBCourseLink;
    }
    
    public static Map<Long, String> getGroupDBLinkMap()
    {
        if(_mapDBGroupLink.size() == 0) {
            return null;
        }
        return _mapDBGroupLink;
    }
    
    /**
     * With inFrameset, the Grade Center URL is URL-encoded into the frameset url parameter and
     * disable_promiscuous_decodes=true is appended; otherwise the bare URL is returned.
     */
    public static String getGradeCenterUrl(Id courseId, boolean inFrameset) 
    {
        String gradeURL = "/webapps/gradebook/do/instructor/enterGradeCenter?course_id=" + courseId.toExternalString();
        
        if (inFrameset)
        {
            gradeURL = "/webapps/portal/frameset.jsp?url=" + UrlUtil.encodeUrl(gradeURL) + "&" + "disable_promiscuous_decodes" + "=true";
        }
        
        return gradeURL;
    }
    
    /**
     * Nests URLs. The viewGradeDetails URL is encoded as the goto parameter of the Grade Center
     * URL. In frameset mode, that whole URL is encoded again as the frameset url parameter, so the
     * details URL ends up encoded twice.
     */
    public static String getGradeDetailsUrl(Id outcomeDefinitionId, Id courseId, Id courseMembershipId,
                                    boolean inFrameset) 
    {
        String gotoURL = "/webapps/viewGradeDetails?course_id=" + courseId.toExternalString() + "&outcomeDefinitionId=" + outcomeDefinitionId.toExternalString() + 
                "&courseMembershipId=" + courseMembershipId.toExternalString();
        
        String gradeURL = "/webapps/gradebook/do/instructor/enterGradeCenter?course_id=" + courseId.toExternalString() + "&goto="+UrlUtil.encodeUrl(gotoURL);
        
        if (inFrameset)
        {
            gradeURL = "/webapps/portal/frameset.jsp?url=" + UrlUtil.encodeUrl(gradeURL) + "&" + "disable_promiscuous_decodes" + "=true";
        }
        
        return gradeURL;
    }
    
    /**
     * Returns the shared set of four instructor-side roles itself.
     */
    public static HashSet<CourseMembership.Role> getInstructorRoles()
    {
        return INSTRUCTOR_ROLES;
    }

    /**
     * Returns the shared set of the four instructor-side roles plus STUDENT.
     */
    public static HashSet<CourseMembership.Role> getInstructorAndStudentRoles()
    {
        return INSTRUCTOR_AND_STUDENT_ROLES;
    }

    /**
     * The course title when it is plain printable ASCII, which mail headers carry safely;
     * otherwise the course id.
     */
    public static String getValidAsciiStringForCourse(String courseTitle, String courseId)
    {
        if (courseTitle == null)
        {
            return courseId;
        }
        for (int i = 0; i < courseTitle.length(); i++)
        {
            char c = courseTitle.charAt(i);
            // Accepts 0x20 (space) through 0x7e (tilde); a tab, a newline, DEL or any non-ASCII
            // character sends back courseId. "Biology 101" is kept, and an empty title skips the
            // loop and is returned as is.
            if (c < 0x20 || c > 0x7e)
            {
                return courseId;
            }
        }
        return courseTitle;
    }
    
    /**
     * Private so that no instances are made; every member is static.
     */
    private NautilusUtils()
    {
        
    }
    
}
