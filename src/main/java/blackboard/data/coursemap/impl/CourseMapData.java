/*
 * Gathers the data a Course Map page is built from for one course. Content items and staff info
 * are held in maps keyed by their own Ids, and content statuses are held per user, then per
 * content Id. Loaders fill the object through the add and set methods, and readers then test
 * availability by passing these maps to MapItemUtil. The map getters return the live maps, so
 * changes made through them alter this object. The list fields stay null until their setters are
 * called.
 */
package blackboard.data.coursemap.impl;

import blackboard.collab.data.CollabSession;
import blackboard.data.content.Content;
import blackboard.data.content.ContentStatus;
import blackboard.data.content.StaffInfo;
import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.data.discussionboard.Forum;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.blog.Blog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A container for items used to build the Course Map page.
 *  
 */
public class CourseMapData {

  private Course _course;

  private boolean _containsEntireMap;

  private boolean _isModulePageEnabled;

  private Map<Id, Content> _contentMap;

  // keyed by staff info Id
  private Map<Id, StaffInfo> _staffInfoMap;

  private StaffInfo _rootStaffInfo;

  private List<CourseToc> _courseTocs;

  // keyed by user Id, then by content Id
  private Map<Id, Map<Id, ContentStatus>> _userContentStatusMap;

  private List<Forum> _forums;

  private List<CollabSession> _collabSessions;

  private List<Group> _groups;

  private List<Blog> _blogs;

  public CourseMapData(Course course) {
    _course = course;
    // The three maps are created here, so their getters never return null, unlike the list
    // getters.
    _contentMap = new HashMap<Id, Content>();
    _staffInfoMap = new HashMap<Id, StaffInfo>();
    _userContentStatusMap = new HashMap<Id, Map<Id, ContentStatus>>();
  }

  public void addContent(Content c) {
    // An item whose Id is already present replaces the earlier entry.
    _contentMap.put(c.getId(), c);
  }

  public Content getContent(Id contentId) {
    return _contentMap.get(contentId);
  }

  public Map<Id, Content> getContentMap() {
    return _contentMap;
  }

  public boolean isContentAvailable(Id contentId,
                                    Id userId) {
    // A user with no stored statuses yields null here, and that null is passed to MapItemUtil
    // unchanged.
    return MapItemUtil.isContentAvailable(contentId, _contentMap, _userContentStatusMap.get(userId));
  }

  public Map<Id, ContentStatus> getUserContentStatusMap(Id userId) {
    return _userContentStatusMap.get(userId);
  }

  public void setUserContentStatusMap(Id userId,
                                      Map<Id, ContentStatus> contentStatus) {
    // Replaces any map already stored for this user; the given map is kept as is, not copied.
    _userContentStatusMap.put(userId, contentStatus);
  }

  public ContentStatus getContentStatus(Id contentId,
                                        Id userId) {
    ContentStatus result = null;
    Map<Id, ContentStatus> userStatusMap = _userContentStatusMap.get(userId);
    if (userStatusMap != null) {
      result = userStatusMap.get(contentId);
    }
    // A missing status, whether from an unknown user or unknown content, becomes a new
    // ContentStatus holding only the content Id, so callers never get null. It is not stored, so
    // each call makes a fresh one.
    if (result == null) {
      result = new ContentStatus();
      result.setContentId(contentId);
    }
    return result;
  }

  public void addStaffInfo(StaffInfo staffInfo) {
    _staffInfoMap.put(staffInfo.getId(), staffInfo);
  }

  public StaffInfo getStaffInfo(Id staffInfoId) {
    return _staffInfoMap.get(staffInfoId);
  }

  public Map<Id, StaffInfo> getStaffInfoMap() {
    return _staffInfoMap;
  }

  public boolean isStaffInfoAvailable(Id staffInfoId) {
    try {
      // An unknown Id passes null as the staff info. A PersistenceException thrown by the check is
      // reported as not available.
      return MapItemUtil.isStaffInfoAvailable(_staffInfoMap.get(staffInfoId), _staffInfoMap);
    }
    catch (PersistenceException e) {
      return false;
    }
  }

  /**
   * Indicates whether this Map Data object has loaded the entire data set for the 
   * course.
   */
  public boolean isContainsEntireMap() {
    return _containsEntireMap;
  }

  public void setContainsEntireMap(boolean containsEntireMap) {
    _containsEntireMap = containsEntireMap;
  }

  /**
   * Indicates whether Module Pages are enabled on any item in this Course Map Data object.
   */

  public boolean isModulePageEnabled() {
    return _isModulePageEnabled;
  }

  public void setModulePageEnabled(boolean isModulePageEnabled) {
    _isModulePageEnabled = isModulePageEnabled;
  }

  public Course getCourse() {
    return _course;
  }

  public StaffInfo getRootStaffInfo() {
    return _rootStaffInfo;
  }

  public void setRootStaffInfo(StaffInfo rootStaffInfo) {
    _rootStaffInfo = rootStaffInfo;
    // The root is also put in the staff info map, so lookups and availability checks by its Id
    // find it.
    addStaffInfo(rootStaffInfo);
  }

  public List<CourseToc> getCourseTocs() {
    return _courseTocs;
  }

  public void setCourseTocs(List<CourseToc> courseTocs) {
    _courseTocs = courseTocs;
  }

  public List<Forum> getForums() {
    return _forums;
  }

  public void setForums(List<Forum> forums) {
    _forums = forums;
  }

  public List<CollabSession> getCollabSessions() {
    return _collabSessions;
  }

  public void setCollabSessions(List<CollabSession> collabSessions) {
    _collabSessions = collabSessions;
  }

  public List<Group> getGroups() {
    return _groups;
  }

  public void setGroups(List<Group> groups) {
    _groups = groups;
  }

  public List<Blog> getBlogs() {
    return _blogs;
  }

  public void setBlogs(List<Blog> blogs) {
    _blogs = blogs;
  }

}
