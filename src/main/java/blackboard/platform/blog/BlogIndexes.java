package blackboard.platform.blog;

import blackboard.persist.Id;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The posted entries of a blog grouped by period (week or month, after the blog's index type),
 * as loaded at one time; cached until the blog's entries change after that time.
 */
public class BlogIndexes
{
  private final BlogIndexType _type;
  private final List<BlogIndex> _indexes;
  private final Calendar _lastUpdateTime;

  private BlogIndexes( BlogIndexType type, List<BlogIndex> indexes, Calendar lastUpdateTime )
  {
    _type = type;
    _indexes = indexes;
    _lastUpdateTime = lastUpdateTime;
  }

  /**
   * Groups the entries, in the order given, into one index per period of their creation date.
   */
  public static BlogIndexes entriesToBlogIndexes( Id blogId, BlogIndexType type, List<BlogEntry> entries,
                                                  Calendar loadTime )
  {
    Map<BlogIndexId, List<BlogIndex.EntryInfo>> byPeriod = new LinkedHashMap<BlogIndexId, List<BlogIndex.EntryInfo>>();
    for ( BlogEntry entry : entries )
    {
      BlogIndexId indexId = type.getIndexId( blogId, entry.getCreationDate() );
      List<BlogIndex.EntryInfo> infos = byPeriod.get( indexId );
      if ( null == infos )
      {
        infos = new ArrayList<BlogIndex.EntryInfo>();
        byPeriod.put( indexId, infos );
      }
      infos.add( new BlogIndex.EntryInfo( entry.getId(), entry.getTitle(), entry.getCreatorCourseUserId(),
                                          entry.isAnonymous(), entry.getUpdateDate() ) );
    }
    List<BlogIndex> indexes = new ArrayList<BlogIndex>( byPeriod.size() );
    for ( Map.Entry<BlogIndexId, List<BlogIndex.EntryInfo>> e : byPeriod.entrySet() )
    {
      indexes.add( new BlogIndex( e.getKey(), e.getValue() ) );
    }
    return new BlogIndexes( type, indexes, loadTime );
  }

  public BlogIndexType getType()
  {
    return _type;
  }

  public Calendar getLastUpdateTime()
  {
    return _lastUpdateTime;
  }

  /**
   * The contributors of the indexed entries with the number of entries of each, sorted. Anonymous
   * entries count for one anonymous contributor unless their authors are to be shown.
   */
  public List<BlogContributor> getContributors( boolean showAnonymousAuthors )
  {
    Map<Id, Integer> counts = new LinkedHashMap<Id, Integer>();
    for ( BlogIndex index : _indexes )
    {
      for ( BlogIndex.EntryInfo info : index.getEntryInfos() )
      {
        Id courseUserId = showAnonymousAuthors ? info.getCourseUserId() : info.getCourseUserIdAnonymousAsUnset();
        Integer count = counts.get( courseUserId );
        counts.put( courseUserId, ( null == count ) ? 1 : count + 1 );
      }
    }
    List<BlogContributor> contributors = new ArrayList<BlogContributor>( counts.size() );
    for ( Map.Entry<Id, Integer> e : counts.entrySet() )
    {
      contributors.add( new BlogContributor( e.getKey(), e.getValue() ) );
    }
    Collections.sort( contributors );
    return contributors;
  }
}
