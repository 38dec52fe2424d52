package blackboard.platform.blog;

import blackboard.data.course.CourseMemberNamesCache;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.cache.SimpleCache;
import blackboard.platform.blog.impl.BlogEntryCommentDAO;
import blackboard.platform.blog.impl.BlogEntryDAO;
import blackboard.platform.blog.impl.CommentUpdateDates;
import blackboard.platform.log.LogServiceFactory;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.sf.ehcache.Element;

/**
 * Holds five named caches, each keyed by the external string form of a blog or entry id.
 */
public final class BlogCache extends SimpleCache
{
  private static final String COMMENTS_CACHE = "blogEntryComments";
  private static final String COMMENT_DATES_CACHE = "blogEntryCommentDates";
  private static final String ENTRIES_CACHE = "blogEntries";
  private static final String INDEXES_CACHE = "blogIndexes";
  private static final String COMMENTOR_ENTRIES_CACHE = "blogCommentorEntries";
  private static BlogCache _singletonInstance;

  /**
   * Synchronized so concurrent first calls still create only one instance.
   */
  public static synchronized BlogCache get()
  {
    if (null == _singletonInstance)
    {
      _singletonInstance = new BlogCache();
    }

    return _singletonInstance;
  }

  private BlogCache()
  {
    super(INDEXES_CACHE, ENTRIES_CACHE, COMMENTS_CACHE, COMMENT_DATES_CACHE, COMMENTOR_ENTRIES_CACHE);
  }

  /**
   * Retrieve a BlogIndexes.
   *
   * @param blogId
   * @param type
   * @param lastUpdateTime
   * @return the blog indexes
   */
  public BlogIndexes getBlogIndexes(Id blogId, BlogIndexType type, Calendar lastUpdateTime)
  {
    assert blogId != null;
    assert type != null;
    BlogIndexes blogIndexes = (BlogIndexes)getCache().get(INDEXES_CACHE, blogId.toExternalString());
    // lastUpdateTime must be non-null when an entry is cached, because Calendar.compareTo throws
    // on null.
    if (blogIndexes == null ||
        blogIndexes.getLastUpdateTime().compareTo(lastUpdateTime) < 0 ||
        blogIndexes.getType() != type)
    {
      blogIndexes = BlogEntryDAO.get().getBlogIndexes(blogId, type);
      // A null result is not cached, so the next call queries the database again.
      if (blogIndexes != null)
      {
        getCache().put(INDEXES_CACHE, blogId.toExternalString(), blogIndexes);
      }
    }
    return blogIndexes;
  }

  /**
   * Retrieve a BlogEntry object from a cache and optionally compare the update timetamp.
   * If update timestamp is specified and it does not match, then a new BlogEntry object will get loaded from
   * a database and put back to the cache.
   *
   * @param blogEntryId
   * @param lastUpdateTime - null indicates that a user simply wants to get an entry.
   * @return the entry, or null if it does not exist
   */
  public BlogEntry getBlogEntry(Id blogEntryId, Calendar lastUpdateTime)
  {
    assert blogEntryId != null;
    BlogEntry blogEntry = (BlogEntry) getCache().get(ENTRIES_CACHE, blogEntryId.toExternalString());
    // With a null lastUpdateTime any cached entry is returned; otherwise a copy updated before
    // that time is reloaded.
    if (blogEntry == null ||
        (lastUpdateTime != null && blogEntry.getUpdateDate().compareTo(lastUpdateTime) < 0))
    {
      try
      {
        blogEntry = BlogEntryDAO.get().loadById(blogEntryId);
        getCache().put(ENTRIES_CACHE, blogEntryId.toExternalString(), blogEntry);
      }
      catch (KeyNotFoundException knfe)
      {
        // A missing entry yields null, and nothing is put in the cache.
        blogEntry = null;
      }
    }

    return blogEntry;
  }

  public BlogEntryComments getBlogEntryComments(Id blogId, Id blogEntryId, Calendar lastBlogCommentUpdateTime)
  {
    assert blogEntryId != null;

    // Per-entry change dates come from the blog-level map. If the entry has no date there, cached
    // comments are reused as they are.
    CommentUpdateDates updateDates = getCommentUpdateDates(blogId, lastBlogCommentUpdateTime).get(blogEntryId);
    Calendar lastEntryCommentUpdateTime = updateDates == null ? null : updateDates.getLastChangeUpdateDate();
    BlogEntryComments comments = (BlogEntryComments) getCache().get(COMMENTS_CACHE, blogEntryId.toExternalString());
    // Reload when a comment changed after the cached comments were loaded.
    if (comments == null ||
        (null != lastEntryCommentUpdateTime && lastEntryCommentUpdateTime.compareTo(comments.getLoadTime()) > 0))
    {
      comments = BlogEntryCommentDAO.get().getBlogEntryComments(blogEntryId);
      getCache().put(COMMENTS_CACHE, blogEntryId.toExternalString(), comments);
    }

    return comments;
  }

  /**
   * Retrieve entry's last comment update dates from a cache and optionally compare to the last comment update time.
   * If update timestamp is specified and it does not match, then new map object will get loaded from a database
   * and put back to the cache.
   *
   * @param blogId blogId
   * @param lastCommentUpdateDate - null indicates that a user simply wants to get new data.
   * @return - map blogEntryId::Date
   */
  public Map<Id, CommentUpdateDates> getCommentUpdateDates(Id blogId, Calendar lastCommentUpdateDate)
  {
    try
    {
      Element cacheElement = getCache().getElement(COMMENT_DATES_CACHE, blogId.toExternalString());
      if (needsReload(cacheElement, lastCommentUpdateDate))
      {
        Map<Id, CommentUpdateDates> datesByEntryId =
                BlogEntryDAO.get().getLastEntryCommentUpdateByEntryId(blogId);
        getCache().put(COMMENT_DATES_CACHE, blogId.toExternalString(), datesByEntryId);
        return datesByEntryId;

      }
      else
      {
        Map<Id, CommentUpdateDates> result = (Map<Id, CommentUpdateDates>) cacheElement.getObjectValue();
        return result;
      }
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("cannot load update dates from cache for blogId " +
              blogId.toExternalString(), e);
      // On any failure, callers get an empty immutable map; getBlogEntryComments then falls back
      // on whatever comments are cached.
      return Collections.emptyMap();
    }
  }

  /**
   * Checks whether the cache element needs to be reloaded
   * @param cacheElement - element in the cache, may be null
   * @param lastUpdateTime - time against which cache element creation date needs to be compared,
   *                       null forces a reload
   * @return whether the element needs to be reloaded
   */
  private boolean needsReload(Element cacheElement, Calendar lastUpdateTime)
  {
    if (cacheElement == null || lastUpdateTime == null)
    {
      return true;
    }

    // allow one second of tolerance between the cache creation time and lastUpdateTime
    final int ONE_SECOND = 1000;
    // Example: element created at 10,000 ms. A lastUpdateTime of 9,500 gives 9,000 < 9,500 and
    // reloads; one of 8,999 keeps the cached value.
    return cacheElement.getCreationTime() - ONE_SECOND < lastUpdateTime.getTimeInMillis();
  }

  /**
   * Returns entries where a particular commentor made comments
   * @param blogId blog ID
   * @param commentorId commentor ID
   * @param lastBlogCommentUpdateTime
   * @return entry IDs
   */
  public List<Id> getEntriesByCommentor(final Id blogId, final Id commentorId, Calendar lastBlogCommentUpdateTime)
  {
    try
    {
      Element cacheElement = getCache().getElement(COMMENTOR_ENTRIES_CACHE, blogId.toExternalString());

      Map<Id, List<Id>> commentorEntries;
      if (needsReload(cacheElement, lastBlogCommentUpdateTime))
      {
        commentorEntries = BlogEntryCommentDAO.get().getCommentorEntries(blogId);
        getCache().put(COMMENTOR_ENTRIES_CACHE, blogId.toExternalString(), commentorEntries);
      }
      else
      {
        Map<Id, List<Id>> cacheValue = (Map<Id, List<Id>>) cacheElement.getObjectValue();
        commentorEntries = cacheValue;
      }

      // Returns null when the commentor has no entries in the map, but an empty list on failure;
      // callers must handle both.
      return commentorEntries.get(commentorId);
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("cannot load commentor entries from cache for blogId " +
              blogId.toExternalString(), e);
      return Collections.emptyList();
    }
  }

  /**
   * The name of a course member as shown in blogs, from the course member names cache.
   */
  public String getLocaleName(Id courseUserId)
  {
    return CourseMemberNamesCache.get().getLocaleName(courseUserId);
  }

}
