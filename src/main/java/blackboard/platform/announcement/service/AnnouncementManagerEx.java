/*
 * Extends the announcement manager with loaders that return decorated announcements by course, by
 * user, by date and by type. It also adds an order-number helper and a transactional save that
 * stores a link as well. The loaders report failures as NotificationException. In
 * AnnouncementManagerExImpl each loader returns an empty list for a null or unset id.
 */
package blackboard.platform.announcement.service;

import blackboard.data.ValidationException;
import blackboard.data.announcement.Announcement;
import blackboard.data.announcement.ExtendedAnnouncement;
import blackboard.data.content.Link;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.nautilus.NotificationException;

import java.util.Calendar;
import java.util.List;

public interface AnnouncementManagerEx extends AnnouncementManager
{
  /**
   * In AnnouncementManagerExImpl, includeAdminAnnouncements picks which named query runs; true
   * selects the "all" course query.
   */
  public List<ExtendedAnnouncement> loadExtendedByCourse(Id courseId, boolean includeAdminAnnouncements) throws NotificationException;
  
  public List<ExtendedAnnouncement> loadExtendedByCourseWithUnavailable(Id courseId) throws NotificationException;
  
  public List<ExtendedAnnouncement> loadExtendedByUser(Id userId, User.SystemRole systemRole) throws NotificationException;
  
  public List<ExtendedAnnouncement> loadExtendedByCourseAndDateSince(Id courseId, Calendar dtSince) throws NotificationException;
  
  public List<ExtendedAnnouncement> loadExtendedByUserAndDateSince(Id userId, 
                                                           Calendar dtSince,
                                                           User.SystemRole systemRole)
                                                           throws NotificationException;
  
  /**
   * In AnnouncementManagerExImpl, a null dtSince drops the date filter instead of failing, unlike
   * the two DateSince loaders.
   */
  public List<ExtendedAnnouncement> loadExtendedByUserAndType(char announceType, 
                                                           Id userId,
                                                           User.SystemRole systemRole,
                                                           Calendar dtSince)
                                                           throws NotificationException;
  
  
  public List<Course> getEnrolledCourses(Id userId)
                                         throws KeyNotFoundException,
                                                PersistenceException;
  
  /**
   * Gives one more than the count of the course's announcements, so the first announcement gets 1.
   */
  public int getNextOrderNum(Id courseId);

  /**
   * The link may be null, in which case only the announcement is saved.
   */
  @Transaction
  public void saveAnnouncementInternal(Announcement announcement, Link link) throws PersistenceException, ValidationException;
}
