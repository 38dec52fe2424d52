package blackboard.platform.announcement.service;

import blackboard.data.ValidationException;
import blackboard.data.announcement.Announcement;
import blackboard.data.announcement.ExtendedAnnouncement;
import blackboard.data.content.Link;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.util.Calendar;
import java.util.List;

/**
 * This interface provides access to persisted and newly created announcements.
 * 
 * @see blackboard.platform.announcement.service.AnnouncementManagerFactory
 */
public interface AnnouncementManager
{
  /**
   * Returns the extended announcement object for the given id.
   * 
   * @param announcementId
   *              The announcement id of the announcement.
   * @return ExtendedAnnouncement The extended announcement for the given id.
   * @throws KeyNotFoundException
   *               if an object with the specified ID could not be found
   */
  public ExtendedAnnouncement getAnnouncement(Id announcementId) throws KeyNotFoundException, PersistenceException;

  /**
   * Saves an announcement and associates it with the link.
   * 
   * @param announcement
   *              The announcement to save
   * @param link The link with which to associate the announcement
   * @throws PersistenceException
   *               if the announcement could not be persisted
   * @throws ValidationException
   *               an exception indicating that the object did not validate
   */
  @Transaction
  public void saveAnnouncement(Announcement announcement,Link link) throws PersistenceException, ValidationException;
  
  /**
   * Deletes the given announcement.
   * 
   * @param announcementId
   *              The announcement id
   * @throws PersistenceException
   *               if the announcement could not be deleted
   * @throws ValidationException
   *               an exception indicating that the object did not validate
   */
  @Transaction
  public void deleteAnnouncement(Id announcementId) throws PersistenceException, ValidationException;

  /**
   * Returns the list of announcement objects for the given course,
   * announcement type and, if given, since a date.
   *  
   * @param courseId - The course id.
   * @param announcetType - The announcement type.
   * @param dtSince - The date from which announcements are returned.
   * @return a list of ExtendedAnnouncements
   * @throws KeyNotFoundException if the course is not found.
   */
  public List<ExtendedAnnouncement> getAnnouncementsList(Id courseId, 
                                                 Character announcetType,
                                                 Calendar dtSince)
                                        throws KeyNotFoundException,
                                               PersistenceException;
  
  /**
   * Returns the list of ExtendedAnnouncement objects for the given user
   * and since a date.
   *  
   * @param userId The id of the user.
   * @param dtSince - The date from which announcements are returned.
   * @return a list of ExtendedAnnouncements
   * @throws KeyNotFoundException if the user is not found.
   */
  public List<ExtendedAnnouncement> getAnnouncementsList(Id userId, Calendar dtSince)
                                    throws KeyNotFoundException,
                                           PersistenceException;
  
  /**
   * Returns the list of ExtendedAnnouncement objects for the given course,
   * including unavailable ones.
   *  
   * @param courseId
   *              The course id.
   * @return a list of extended announcements
   * @throws KeyNotFoundException
   *               if the course is not found.
   */
  public List<ExtendedAnnouncement> getAnnouncementsListWithUnavailable(Id courseId) 
                                    throws KeyNotFoundException, PersistenceException;

  /**
   * Returns system login announcements, with the number requested given by count.
   */
  public List<Announcement> getSystemLoginAnnouncements(int count)
  				     throws PersistenceException;
}
