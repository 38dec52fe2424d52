package blackboard.platform.blog;

import blackboard.persist.Id;
import blackboard.platform.blog.impl.BlogEntryUserStatusDAO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads one user's statuses for one blog in the constructor. Later changes update both this map
 * and the database.
 */
public class BlogEntriesUserStatus
{
  /**
   * Plain HashMap. Only pendingUpdates is guarded by a lock.
   */
  private final Map<Id, BlogEntryUserStatus> statusesPerBlogEntryId = new HashMap<>();
  private final Id courseUserId;
  private final Id blogId;
  private final List<PendingStatusUpdate> pendingUpdates = new ArrayList<>();

  public BlogEntriesUserStatus(Id courseUserId, Id blogId)
  {
    this.courseUserId = courseUserId;
    this.blogId = blogId;
    List<BlogEntryUserStatus> statuses = BlogEntryUserStatusDAO.get().loadByUserAndBlogId(courseUserId, blogId);
    for (BlogEntryUserStatus status : statuses)
    {
      statusesPerBlogEntryId.put(status.getBlogEntryId(), status);
    }
  }

  /**
   * Informs that an entry with a given ID was displayed.
   * @param entryId entryId
   * @param lastUpdateTime entry last update time
   * @param updateLastSeenTime whether we should queue an update of the last seen time
   * @return true if an entry is new
   */
  public boolean isEntryNew(Id entryId, Calendar lastUpdateTime, boolean updateLastSeenTime)
  {
    BlogEntryUserStatus status = statusesPerBlogEntryId.get(entryId);
    // An entry is old only if a seen date exists and the update is no more than 200 ms after it.
    if (status != null && status.getEntryLastSeenDate() != null
        && !isNew(lastUpdateTime, status.getEntryLastSeenDate()))
    {
      return false;
    }

    // Only queued here. The entry keeps reporting as new until executePendingUpdates() writes the
    // queue and updates the map.
    if (updateLastSeenTime)
    {
      synchronized (pendingUpdates)
      {
        pendingUpdates.add(new PendingStatusUpdate(entryId, lastUpdateTime));  
      }
    }
    return true;
  }

  /**
   * Reset read entry state
   * @param entryId entry id
   */
  public void markEntryAsNew(Id entryId)
  {
    BlogEntryUserStatus status = statusesPerBlogEntryId.get(entryId);
    if (status != null)
    {
      status.setEntryLastSeenDate(null);
    }

    // Cleared in the database even when no status is held in memory.
    BlogEntryUserStatusDAO.get().clearLastEntrySeenDate(courseUserId, entryId);
  }

  /**
   * Registers that an entry was read by a user
   * @param entryId entry id
   * @param lastSeenTime last seen time
   */
  public void markEntryAsRead(Id entryId, Calendar lastSeenTime)
  {
    BlogEntryUserStatus status = statusesPerBlogEntryId.get(entryId);
    if (status == null)
    {
      status = new BlogEntryUserStatus();
      statusesPerBlogEntryId.put(entryId, status);
    }
    status.setEntryLastSeenDate(lastSeenTime);
    BlogEntryUserStatusDAO.get().updateLastEntrySeenDate(courseUserId, entryId, lastSeenTime);
  }

  /**
   * Informs that an entry's comments were displayed.
   * @param entryId entryId
   * @param lastSeenTime lastSeenTime
   */
  public void markCommentsAsRead(Id entryId, Calendar lastSeenTime)
  {
    BlogEntryUserStatus status = statusesPerBlogEntryId.get(entryId);
    if (status == null)
    {
      status = new BlogEntryUserStatus();
      statusesPerBlogEntryId.put(entryId, status);
    }

    status.setCommentLastSeenDate(lastSeenTime);
    BlogEntryUserStatusDAO.get().updateLastCommentSeenDate(courseUserId, entryId, lastSeenTime);
  }

  /**
   * Informs whether an entry has any new comments.
   * @param entryId entry ID
   * @param lastUpdateTime last comment update time
   * @return true if an entry has new comments
   */
  public boolean hasNewComments(Id entryId, Calendar lastUpdateTime)
  {
    // A null update time means the entry has no comments, so there is nothing new.
    if (lastUpdateTime == null)
    {
      return false;
    }

    BlogEntryUserStatus status = statusesPerBlogEntryId.get(entryId);
    if (status == null || status.getCommentLastSeenDate() == null)
    {
      return true;
    }

    return isNew(lastUpdateTime, status.getCommentLastSeenDate());
  }
  
  /**
   * Retrieve the last date the user saw the comments on entryId
   * @param entryId
   * @return comment last seen date, null if not found
   */
  public Calendar getLastCommentSeenDate(Id entryId)
  {
    BlogEntryUserStatus status = statusesPerBlogEntryId.get(entryId);
    if (status != null && status.getCommentLastSeenDate() != null)
    {
      return status.getCommentLastSeenDate();
    }
    
    return null;
  }

  public Id getCourseUserId()
  {
    return courseUserId;
  }

  public Id getBlogId()
  {
    return blogId;
  }

  /**
   * Updates last seen comment in database and in memory
   * @param courseMembershipId courseMembershipId
   * @param entryId blog entry id
   * @param now time of update
   */
  public void updateLastSeenComment(Id courseMembershipId, Id entryId, Calendar now)
  {
    BlogEntryUserStatus status = statusesPerBlogEntryId.get(entryId);
    if (status == null)
    {
      // A status created here also marks the entry as seen at now, in memory only; the database
      // write covers only the comment date.
      status = new BlogEntryUserStatus();
      status.setBlogEntryId(entryId);
      status.setEntryLastSeenDate(now);
      statusesPerBlogEntryId.put(entryId, status);
    }

    status.setCommentLastSeenDate(now);
    // Written for the given courseMembershipId, not this object's courseUserId.
    BlogEntryUserStatusDAO.get().updateLastCommentSeenDate(courseMembershipId, entryId, now);
  }

  /**
   * Returns true if publicationTime is more than 200ms later than lastSeenTime. The margin keeps small
   * timing differences from marking an entry as new.
   *
   * @param publicationTime publicationTime
   * @param lastSeenTime lastSeenTime
   * @return isNew
   */
  public static boolean isNew(Calendar publicationTime, Calendar lastSeenTime)
  {
    // Example: last seen at 10,000 ms. Published at 10,250 gives 250 > 200, so the entry is new;
    // published at 10,200 it is not. Both arguments must be non-null.
    return ((publicationTime.getTimeInMillis() - lastSeenTime.getTimeInMillis()) > 200L);
  }

  public void executePendingUpdates()
  {
    synchronized (pendingUpdates)
    {
      // Runs in queue order, so for repeated updates to one entry the last queued date wins in
      // both the database and the map.
      for (PendingStatusUpdate pendingUpdate : pendingUpdates)
      {
        BlogEntryUserStatus status = statusesPerBlogEntryId.get(pendingUpdate.entryId);
        BlogEntryUserStatusDAO.get().updateLastEntrySeenDate(courseUserId, pendingUpdate.entryId, pendingUpdate.lastSeenDate);
        if (status == null)
        {
          status = new BlogEntryUserStatus(pendingUpdate.entryId, courseUserId);
          statusesPerBlogEntryId.put(pendingUpdate.entryId, status);
        }
        status.setEntryLastSeenDate(pendingUpdate.lastSeenDate);        
      }
      pendingUpdates.clear();
    }
  }

  private static class PendingStatusUpdate
  {
    Calendar lastSeenDate;
    Id entryId;

    public PendingStatusUpdate(Id entryId, Calendar lastSeenTime)
    {
      lastSeenDate = lastSeenTime;
      this.entryId = entryId;
    }
  }
}
