/*
 * Relays announcement added, updated and removed events to every handler registered at the
 * announcementEventHandler extension point. Each notify method looks the handlers up again through
 * getHandlers and calls them in turn on the caller's thread.
 */
package blackboard.persist.announcement.impl;

import blackboard.data.announcement.Announcement;
import blackboard.persist.Id;
import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.Collection;

public class AnnouncementEventManager 
{
  /*
   * Notify all registered handlers when announcements are added, updated or removed
   */
  static public void registerAnnouncementAdded(Announcement announcement)
  {
    // No exception is caught, so a handler that throws ends the loop and the handlers after it are
    // not notified.
    for (AnnouncementEventHandler handler : getHandlers())
        handler.announcementAdded(announcement);             
  }
  
  static public void registerAnnouncementUpdated(Announcement announcement)
  {
    for (AnnouncementEventHandler handler : getHandlers())
         handler.announcementUpdated(announcement);
  }
  
  static public void registerAnnouncementRemoved(Id id)
  {
    for (AnnouncementEventHandler handler : getHandlers())
         handler.announcementRemoved(id);
  }
  
  
  private static Collection<AnnouncementEventHandler> getHandlers()
  {
    return ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.announcementEventHandler");
  }
 }
