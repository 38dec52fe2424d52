/*
 * Groups summaries of blog entries under a BlogIndexId and orders indexes by that id. Each
 * EntryInfo keeps only the id, title, creator, anonymity and last update time, and fetches the
 * full BlogEntry from BlogCache on request.
 */
package blackboard.platform.blog;

import blackboard.persist.Id;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class BlogIndex implements Comparable<BlogIndex>
{
  private BlogIndexId id;
  private List<EntryInfo> entryInfos;

  public static class EntryInfo
  {
    private Id entryId;
    private Id courseUserId;
    private Calendar lastEntryUpdateTime;
    private String title;
    private boolean anonymous;

    public EntryInfo(Id entryId, String title, Id courseUserId, boolean anonymous, Calendar lastEntryUpdateTime)
    {
      this.entryId = entryId;
      this.title = title;
      this.courseUserId = courseUserId;
      this.anonymous = anonymous;
      this.lastEntryUpdateTime = lastEntryUpdateTime;
    }

    public Id getEntryId()
    {
      return entryId;
    }

    public String getTitle()
    {
      return title;
    }

    public Calendar getLastEntryUpdateTime()
    {
      return lastEntryUpdateTime;
    }

    public Id getCourseUserId()
    {
      // A missing creator is reported as UNSET_ID.
      if (courseUserId == null)
      {
        return Id.UNSET_ID;
      }
      return courseUserId;
    }

    /**
     * Also reports UNSET_ID for anonymous entries, so callers using it never see an anonymous
     * author's id.
     */
    public Id getCourseUserIdAnonymousAsUnset()
    {
      if (courseUserId == null || anonymous)
      {
        return Id.UNSET_ID;
      }
      return courseUserId;
    }

    public BlogEntry getEntry()
    {
      // Passes the recorded update time along with the id to BlogCache.
      return BlogCache.get().getBlogEntry(entryId, lastEntryUpdateTime);
    }

    public boolean isAnonymous()
    {
      return anonymous;
    }
  }

  public BlogIndex(BlogIndexId id, List<EntryInfo> entryInfos)
  {
    this.id = id;
    // An unmodifiable view over the caller's list, so changes to that list still show through.
    this.entryInfos = Collections.unmodifiableList(entryInfos);
  }

  public BlogIndexId getId()
  {
    return id;
  }

  public List<EntryInfo> getEntryInfos()
  {
    return entryInfos;
  }

  public int getSize()
  {
    return entryInfos.size();
  }

  /**
   * Ordering is entirely BlogIndexId's year-then-units comparison.
   */
  public int compareTo(BlogIndex o)
  {
    return id.compareTo(o.getId());
  }

}
