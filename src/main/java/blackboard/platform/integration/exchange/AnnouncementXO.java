/*
 * Holds an announcement's title, body and start date together with its external announcement id,
 * external course id and course integration links, filled through setters. getExtCourseId falls
 * back to the course integration's course id when no external course id was set, so setExtCourseId
 * or setCourseLmsInt must be called before it is read. Start dates are copied both on the way in
 * and on the way out.
 */
package blackboard.platform.integration.exchange;

import blackboard.persist.Id;
import blackboard.platform.integration.CourseLmsIntegration;

import java.util.Date;

/**
 * Wraps the attributes of a <code>blackboard.data.announcement.Announcement</code>
 * and includes the external LMS Course Announcement id and the 
 * external Course id, if any.
 * @see blackboard.data.announcement.Announcement
 */
public class AnnouncementXO
{
   private long _extAnnouncementId;
   private Id _extCourseId;
   private CourseLmsIntegration _courseLmsInt;
   private CourseLmsIntegration _parentCourseLmsInt;
   private String _title;
   private String _body;
   private Date _startDate;

   public void setExtAnnouncementId(long extAnnouncementId)
   {
      _extAnnouncementId = extAnnouncementId;
   }

   public long getExtAnnouncementId()
   {
      return _extAnnouncementId;
   }

   public void setExtCourseId(Id extCourseId)
   {
      _extCourseId = extCourseId;
   }

   public Id getExtCourseId()
   {
      if (null == _extCourseId)
      {
         return _courseLmsInt.getCourseId();
      }
      return _extCourseId;
   }

   public String getBody()
   {
      return _body;
   }

   public void setBody(String body)
   {
      _body = body;
   }

   public CourseLmsIntegration getCourseLmsInt()
   {
      return _courseLmsInt;
   }

   public void setCourseLmsInt(CourseLmsIntegration courseLmsInt)
   {
      _courseLmsInt = courseLmsInt;
   }

   public CourseLmsIntegration getParentCourseLmsInt()
   {
      return _parentCourseLmsInt;
   }

   public void setParentCourseLmsInt(CourseLmsIntegration parentCourseLmsInt)
   {
      _parentCourseLmsInt = parentCourseLmsInt;
   }

   public Date getStartDate()
   {
      // Returns a new Date, so callers cannot change the stored value; setStartDate must have been
      // called first, because the field starts null.
      return new Date(_startDate.getTime());
   }

   public void setStartDate(Date startDate)
   {
      // Stores a copy, so later changes to the caller's Date do not reach this object; startDate
      // must not be null.
      _startDate = new Date(startDate.getTime());
   }

   public String getTitle()
   {
      return _title;
   }

   public void setTitle(String title)
   {
      _title = title;
   }

}
