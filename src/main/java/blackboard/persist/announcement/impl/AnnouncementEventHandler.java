package blackboard.persist.announcement.impl;

import blackboard.data.announcement.Announcement;
import blackboard.persist.Id;

/**
 * Handle Announcement Events.
 *
 */
public interface AnnouncementEventHandler 
{
  /*
   * Callbacks that will be generated when announcements are added, updated or removed.
   */
  void announcementUpdated(Announcement announcement);
  /**
   * Each handler gets the full announcement when one is added or updated.
   */
  void announcementAdded(Announcement announcement);
  /**
   * Only the Id is given on removal.
   */
  void announcementRemoved(Id id);
}
