package blackboard.platform.announcement.service.impl;

import blackboard.data.ValidationException;
import blackboard.data.announcement.Announcement;
import blackboard.data.announcement.ExtendedAnnouncement;
import blackboard.data.content.Link;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.announcement.AnnouncementDbLoader;
import blackboard.persist.announcement.AnnouncementDbPersister;
import blackboard.persist.announcement.impl.AnnouncementEventManager;
import blackboard.persist.content.LinkDbLoader;
import blackboard.persist.content.LinkDbPersister;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserEmailView;
import blackboard.platform.announcement.AnnouncementUtil;
import blackboard.platform.announcement.service.AnnouncementManager;
import blackboard.platform.announcement.service.AnnouncementManagerExFactory;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.email.BbMail;
import blackboard.platform.email.BbMailManagerFactory;
import blackboard.platform.email.EmailUserLoaderUtil;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.nautilus.NotificationException;
import blackboard.platform.nautilus.service.NautilusUtils;
import blackboard.util.BundleUtil;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Announcement service that loads announcements from the persistence layer, deletes and reorders
 * them, and sends them by email. Added, updated and removed events are raised here after the
 * persistence calls.
 */
public class AnnouncementManagerImpl implements AnnouncementManager {
   /**
    * This implementation delegates to the persistence layer. If <code>dtSince</code> is set, the result
    * is limited to announcements that were created after the supplied value. If <code>dtSince</code>
    * is null, all annoucements are retrieved.
    *
    * @param courseId the course to load announcements for
    * @param dtSince optional lower bound on the creation date
    * @throws NotificationException
    */
   @Override
   public List<ExtendedAnnouncement> getAnnouncementsList(Id courseId, Calendar dtSince) throws NotificationException
   {
      List<ExtendedAnnouncement> lstAnnouncements = null;

      if(dtSince != null)
      {
         // With a date, the query is by date only.
         lstAnnouncements = AnnouncementManagerExFactory.getInstance().loadExtendedByCourseAndDateSince(courseId, dtSince);
      }
      else
      {
         // Without a date, this overload always includes system announcements.
         lstAnnouncements = AnnouncementManagerExFactory.getInstance().loadExtendedByCourse(courseId, true);
      }

      return lstAnnouncements;
   }

   /**
    * This implementation delegates to the persistence layer. Return all Announcements ever created with courseId
    *
    * @param courseId the course to load announcements for
    * @throws NotificationException
    */
   @Override
   public List<ExtendedAnnouncement> getAnnouncementsListWithUnavailable(Id courseId) throws NotificationException
   {
      List<ExtendedAnnouncement> lstAnnouncements = null;

      lstAnnouncements = AnnouncementManagerExFactory.getInstance().loadExtendedByCourseWithUnavailable(courseId);

      return lstAnnouncements;
   }

   /**
    * This implementation delegates to the persistence layer. If <code>dtSince</code> is set, the result
    * is limited to announcements that were created after the supplied value. If <code>dtSince</code>
    * is null, all annoucements are retrieved.
    *
    * @param courseId the courseId to make the query
    * @param includeSystemAnnouncements whether we want to include the announcements that applied to all users(the user is both student and faculty)
    *
    * @exception NotificationException
    */
   public List<ExtendedAnnouncement> getAnnouncementsList(Id courseId, Calendar dtSince, boolean includeSystemAnnouncements)
            throws NotificationException
   {
      List<ExtendedAnnouncement> lstAnnouncements = null;

      if(dtSince != null)
      {
         // includeSystemAnnouncements applies only when dtSince is null; the date query ignores
         // it.
         lstAnnouncements = AnnouncementManagerExFactory.getInstance().loadExtendedByCourseAndDateSince(courseId, dtSince);
      }
      else
      {
         lstAnnouncements = AnnouncementManagerExFactory.getInstance().loadExtendedByCourse(courseId, includeSystemAnnouncements);
      }

      return lstAnnouncements;
   }

   /**
    * This implementation delegates to the persistence layer. If <code>dtSince</code> is set, the result
    * is limited to announcements that were created after the supplied value. If <code>dtSince</code>
    * is null, all annoucements are retrieved.
    *
    * @param userId the user to load announcements for
    * @return list with the announcements based on user role plus all system role announcements
    * @throws NotificationException
    * @throws KeyNotFoundException
    * @throws PersistenceException
    */
   @Override
   public List<ExtendedAnnouncement> getAnnouncementsList(Id userId, Character announceType, Calendar dtSince)
            throws NotificationException, KeyNotFoundException, PersistenceException
   {
      List<ExtendedAnnouncement> lstAnnouncements = null;
      Context ctx = ContextManagerFactory.getInstance().getContext();

      // return type of announcements (System only, or System+User role only)
      if(announceType == null)
      {
         // Retrieve all annoucments for user
         if(dtSince != null)
            lstAnnouncements = AnnouncementManagerExFactory.getInstance().loadExtendedByUserAndDateSince(userId, dtSince, ctx.getUser()
                     .getSystemRole());
         else
            lstAnnouncements = AnnouncementManagerExFactory.getInstance().loadExtendedByUser(userId, ctx.getUser().getSystemRole());
      }
      else
      {
         // Retrieve announcement of only a certain type for user
         lstAnnouncements = AnnouncementManagerExFactory.getInstance().loadExtendedByUserAndType(announceType, userId,
                  ctx.getUser().getSystemRole(), dtSince);
      }

      // filter list if we have an anonymous user
      if(ctx.hasUserContext() == false || ctx.getUser().isGuest())
      {
         List<ExtendedAnnouncement> newlst = new ArrayList<ExtendedAnnouncement>();
         // Anonymous and guest users see only announcements marked to show on login.
         for(ExtendedAnnouncement a : lstAnnouncements)
         {
            if(a.getAnnouncement().getShowOnLogin())
               newlst.add(a);
         }
         lstAnnouncements = newlst;
      }

      return lstAnnouncements;
   }

   /**
    * This implementation delegates to the persistence layer via a call to another
    * signature of deleteAnnouncement.
    *
    * @param announcementId id of the announcement to delete
    * @throws PersistenceException
    *
    * @exception PersistenceException
    */
   @Override
   public void deleteAnnouncement(Id announcementId) throws PersistenceException,ValidationException
   {
     // A null courseId skips the course-ownership check and the resource-link unregistering.
     this.deleteAnnouncement(announcementId, null);
   }

   /**
    * This implementation delegates to the persistence layer.
    *
    * @param announcementId id of the announcement to delete
    * @param  courseId the courseId the announcement belongs to, possibly null
    * @throws PersistenceException
    *
    * @exception PersistenceException
    * @throws ValidationException
    */
   public void deleteAnnouncement(Id announcementId, Id courseId)
      throws PersistenceException,ValidationException
   {
      // Loads the announcement first; the course check and the link deletion both depend on it.
      ExtendedAnnouncement extAnnouncement = getAnnouncement(announcementId);

      Announcement announcement = extAnnouncement.getAnnouncement();

      //if a valid, non-null courseId passed in, then validate the announcement retrieved against the courseId
      if(null != courseId
         && Id.isValid(courseId)
         && !( announcement.getCourseId().equals(courseId) ) )
      {
            // Thrown before the link or the announcement is touched, so a course mismatch deletes
            // nothing.
            throw new ValidationException("Cannot delete announcement id: " +
               announcementId.toExternalString() +
               " of course id: " + announcement.getCourseId().toExternalString() +
               " that doesn't belong to specified course id: " +
               courseId.toExternalString() );
      }

      if(extAnnouncement.getLink() != null){
       LinkDbPersister linkPersister = LinkDbPersister.Default.getInstance();
       linkPersister.deleteById(extAnnouncement.getLink().getId());
      }

      AnnouncementDbPersister persister = AnnouncementDbPersister.Default.getInstance();
      // The announcement row is gone before resetPosition runs, so it is not among the rows
      // shifted there.
      persister.deleteById(announcementId);

      // Unregister any owned files
      if(Id.isValidPkId(courseId))
      {
         // Runs only when a valid course id was passed. The one-argument overload passes null, so
         // there this step does not run.
         ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().unregisterResourceLinks(courseId, announcementId);
      }

      // Closes the gap left by the deleted row. The course comes from the loaded announcement, not
      // the courseId argument, which may be null. Example: deleting position 3 of 5 moves
      // positions 4 and 5 to 3 and 4.
      resetPosition(announcement.getCourseId(), announcement.getPosition(), -1);

      // Raised only after the link, the row and the positions have been updated.
      AnnouncementEventManager.registerAnnouncementRemoved(announcementId);
   }

   /**
    * This method reorders the remaining announcements for a particular course if an announcement is deleted.
    * Every announcement whose position is at or after the given position is shifted by <code>down</code>.
    *
    * @param courseId the ID of the course containing the affected announcements
    * @param position the position of the deleted announcement
    * @param down the amount added to each affected position
    * @throws PersistenceException thrown when an exception occurs while interacting with the persistence layer
    * @throws ValidationException
    * @throws NotificationException
    */
   protected void resetPosition(Id courseId, int position, int down)
      throws PersistenceException, ValidationException, NotificationException
   {
      AnnouncementDbPersister persister = AnnouncementDbPersister.Default.getInstance();

      // Passing false loads only the course's own announcements, without system ones. Each shifted
      // row is written back separately.
      List<ExtendedAnnouncement> announcements = AnnouncementManagerExFactory.getInstance().loadExtendedByCourse(courseId, false);
      for(ExtendedAnnouncement extAnnouncement : announcements)
      {
         Announcement announcement = extAnnouncement.getAnnouncement();
         // Rows at or after the position are shifted; earlier rows keep their place.
         if(announcement.getPosition() >= position)
         {
            announcement.setPosition(announcement.getPosition() + down);
            persister.persistSimple(announcement, null);
         }
      }
   }

   /**
    * This implementation delegates to the persistence layer. It attempts to retrieve the full name
    * of the announcement creator as well as details of any link attached to this announcement.
    *
    * @param announcementId id of the announcement to load
    * @throws KeyNotFoundException
    * @throws PersistenceException
    *
    * @exception PersistenceException
    */
   @Override
   public ExtendedAnnouncement getAnnouncement(Id announcementId) throws KeyNotFoundException, PersistenceException
   {
      Announcement announcement = AnnouncementDbLoader.Default.getInstance().loadById(announcementId);

      User user = null;
      try
      {
         // A missing creator is tolerated; first and last name then stay unset.
         user = UserDbLoader.Default.getInstance().loadById(announcement.getCreatorUserId());
      } catch (KeyNotFoundException knfe)
      {
         // creator not found; leave the name unset
      }

      ExtendedAnnouncement extAnnouncement = new ExtendedAnnouncement(announcement);
      if(user != null)
      {
         extAnnouncement.setFirstName(user.getGivenName());
         extAnnouncement.setLastName(user.getFamilyName());
      }

      extAnnouncement.setCourseId(announcement.getCourseId());
      extAnnouncement.setAvailable(AnnouncementUtil.isAnnouncementAvailable(announcement));

      Link link = null;
      try
      {
         // No attached link is reported by this exception and leaves link null.
         link = LinkDbLoader.Default.getInstance().loadByReferrerIdAndType(announcement.getId(), Link.ReferrerType.ANNOUNCEMENT);
      }
      catch (KeyNotFoundException  knfe)
      {
      }

      if(link != null)
      {
         extAnnouncement.setLink(link);
         String strLocation = "";
         try
         {
            strLocation = new AnnouncementUtil().getLocation(link);
         }
         catch (Exception e)
         {
            // Any failure to resolve the location falls back to a localized "unknown" message and
            // is logged.
            strLocation = BundleUtil.getMessage("announcements", "announcement.location.unknown");
            LogServiceFactory.getInstance().logError("In getAnnouncement, Error in getting Location for link " + link, e);
         }
         // If the location is still empty, the announcement title is used as the link title.
         if (StringUtil.isEmpty(strLocation))
         {
            strLocation = extAnnouncement.getAnnouncement().getTitle();
         }

         extAnnouncement.setLinkTitle(strLocation);
      }

      // Produces a relative view URL, e.g.
      // /webapps/blackboard/content/launchLink.jsp?ann_id=X&course_id=Y&mode=view, with X and Y as
      // external id strings.
      StringBuilder result = new StringBuilder( "/webapps/blackboard/content/launchLink.jsp?ann_id=" );
      result.append(extAnnouncement.getAnnouncement().getId().toExternalString());
      result.append("&course_id=").append(extAnnouncement.getAnnouncement().getCourseId().toExternalString());
      result.append("&mode=").append("view");
      extAnnouncement.setUrl(result.toString());

      return extAnnouncement;
   }

   public List<Course> getEnrolledCourses(Id userId) throws KeyNotFoundException, PersistenceException
   {
      return CourseDbLoader.Default.getInstance().loadByUserId(userId);
   }

   @Override
   public List<Announcement> getSystemLoginAnnouncements(int numberOfAnnouncement) throws PersistenceException
   {
       return AnnouncementDbLoader.Default.getInstance().getSystemLoginAnnouncements(numberOfAnnouncement);
   }

   /**
    * @see blackboard.platform.announcement.service.AnnouncementManager#reposition(blackboard.persist.Id, int)
    */
   public void reposition(Id announcementId, int position) throws PersistenceException, KeyNotFoundException
   {
      AnnouncementDbPersister.Default.getInstance().reposition(announcementId, position);
   }

   /**
    * @see blackboard.platform.announcement.service.AnnouncementManager#sendAnnouncementEmail(Announcement, String)
    */
   public boolean sendAnnouncementEmail(Announcement announcement, String displayText)
      throws KeyNotFoundException, PersistenceException
   {
      // Stays false unless send() returns without throwing.
      boolean success = false;

      Context ctx = ContextManagerFactory.getInstance().getContext();
      User currentUser = ctx.getUser();
      String currentUserEmail = currentUser.getEmailAddress();

      Id courseId = announcement.getCourseId();
      Course course  = CourseDbLoader.Default.getInstance().loadById(courseId);

      // Get the course users to mail
      List<User> courseUserList = EmailUserLoaderUtil.loadByCourseId(courseId);

      List<String> courseUserEmails = new ArrayList<String>(courseUserList.size());

      for(User courseUser : courseUserList)
      {
         courseUserEmails.add(courseUser.getEmailAddress());
      }

      // Get the "to" line username
      String recipientAlias = NautilusUtils.getValidAsciiStringForCourse(course.getTitle(), course.getCourseId());

      BbMail eMail = BbMailManagerFactory.getInstance().createMessage();
      eMail.setFrom(currentUserEmail);
      // Course members go on Bcc, and the course alias is used as the recipient name.
      eMail.setBcc(courseUserEmails);
      eMail.setRecipientAlias(recipientAlias);
      eMail.setSubject(announcement.getTitle());
      // A non-empty displayText replaces the body; null or empty falls back to the announcement's
      // formatted text.
      if (StringUtil.notEmpty(displayText))
      {
          eMail.setBody(displayText);
      }
      else
      {
          eMail.setBody(announcement.getBody().getFormattedText());
      }

      try{
         eMail.send();
         success = true;
      }catch(Exception emailExc){
         LogServiceFactory.getInstance().logError("Error in sending email announcment.", emailExc);
         success = false;
      }

      return success;
   }

  /**
   * @see blackboard.platform.announcement.service.AnnouncementManager#saveAnnouncement(Announcement, Link)
   */
    @Override
    public void saveAnnouncement(Announcement announcement, Link link) throws PersistenceException, ValidationException
    {
        // Read before saving so that a null id still marks a new announcement, whatever the save
        // does to the object.
        Id announcementId = announcement.getId();
        AnnouncementManagerExFactory.getInstance().saveAnnouncementInternal(announcement, link);

        // Only course announcements raise added or updated events; other types are saved without
        // events.
        if (announcement.getType().equals(Announcement.Type.COURSE)) {
            if (announcementId != null) {
               AnnouncementEventManager.registerAnnouncementUpdated(announcement);
            } else {
              AnnouncementEventManager.registerAnnouncementAdded(announcement);
            }
        }
    }
}
