/*
 * Supports announcement loading in two ways. getLocation turns a link's target into a
 * slash-separated breadcrumb of titles or labels read from the database. isAnnouncementAvailable
 * checks an announcement's restriction dates against the current time. The two share no state;
 * getLocation is an instance method and the check is static.
 */
package blackboard.platform.announcement;

import blackboard.base.BbList;
import blackboard.data.announcement.Announcement;
import blackboard.data.content.Content;
import blackboard.data.content.Link;
import blackboard.data.discussionboard.Forum;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.Tab;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.discussionboard.ForumDbLoader;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.persist.navigation.impl.TabDAO;
import blackboard.platform.intl.LocalizationUtil;

import java.util.Calendar;

public class AnnouncementUtil
{

  //////////////////////////////////////////////////////////////////
  // Public methods
  //////////////////////////////////////////////////////////////////
  public String getLocation(Link link) throws KeyNotFoundException,
                                              PersistenceException
  {
    StringBuilder location = new StringBuilder();
    
    // Get the location name
    String linkType = link.getReferredToType().toFieldName().toString();
    // The referred-to type name is matched case-insensitively; a type that matches none of the
    // branches leaves the builder empty, so an empty string is returned.
    if("CONTENT".equalsIgnoreCase(linkType))
    {
      BbList<Content> contentList = null;
      
      // get the content path
      contentList = ContentDbLoader.Default.getInstance().
                                       loadContentPath(link.getReferredToId(),null);
      // build the locaiton by going through each path elemnt
      for (Content content: contentList)
      {
         // Each element of the content path adds one segment, so a path of two items titled "Unit
         // 1" and "Notes" yields "/Unit 1/Notes".
         location.append("/").append(content.getTitle()); 
      }
    }
    else if ("FORUM".equalsIgnoreCase(linkType))
    {
      Forum forum = ForumDbLoader.Default.getInstance().loadById(link.getReferredToId());
      // Forum locations get two segments: the localized discussion board label, then the forum
      // title.
      location.append("/").append(LocalizationUtil.getBundleString("design_template_item",
          "discussion_board.DiscussionBoard.label"));
      location.append("/").append(forum.getTitle());
    }
    else if("TOOL".equalsIgnoreCase(linkType))
    {
      NavigationItem navItem = NavigationItemDbLoader.Default.getInstance().
                               loadById(link.getReferredToId());
      location.append("/").append(navItem.getLabel());
    }
    else if ("MODULE_PAGE".equalsIgnoreCase(linkType) || "TAB".equalsIgnoreCase(linkType) )
    {
      // MODULE_PAGE and TAB targets are both loaded as tabs and shown by their label.
      Tab tab = TabDAO.get().loadById(link.getReferredToId());
      location.append("/").append(tab.getLabel());
    }
    
    return location.toString();
  }
  
  public static boolean isAnnouncementAvailable(Announcement announcement) {
    boolean available = true;

    Calendar startDate = announcement.getRestrictionStartDate();
    Calendar endDate = announcement.getRestrictionEndDate();

    // The announcement is available unless the start date is after now or the end date is before
    // now; with both dates null it stays true. Each comparison takes a fresh
    // Calendar.getInstance(). Example: a start of yesterday and an end of an hour ago gives false.
    if (startDate != null) {
      if (startDate.after(Calendar.getInstance())) {
        available = false;
      } else if ((endDate != null)
          && (endDate.before(Calendar.getInstance()))) {
        available = false;
      }
    } else if ((endDate != null) && (endDate.before(Calendar.getInstance()))) {
      available = false;
    }
    return available;
  }

}
