/*
 * Pairs one course member with their entry count on a blog and orders contributors for display.
 * Anonymous contributors, marked by the shared Id.UNSET_ID instance, sort first. Everyone else
 * sorts by locale name from CourseMemberNamesCache, ignoring case.
 */
package blackboard.platform.blog;

import blackboard.data.course.CourseMemberNamesCache;
import blackboard.persist.Id;
import blackboard.util.BundleUtil;

/**
 *  This class represents the total number of entries of a contributor on a blog
 */
public class BlogContributor implements Comparable<BlogContributor>
{
  private final Id courseUserId;

  private int numOfEntries = 0;

  public BlogContributor(Id courseUserId)
  {
    assert (courseUserId != null);
    this.courseUserId = courseUserId;
  }

  public BlogContributor(Id courseUserId, int numOfEntries)
  {
    assert (courseUserId != null);
    this.courseUserId = courseUserId;
    this.numOfEntries = numOfEntries;
  }

  public Id getCourseUserId()
  {
    return courseUserId;
  }

  public String getLocaleName()
  {
    // Matches only the UNSET_ID instance itself, by identity; anonymous contributors get the
    // "blog.anonymous" text from the "blogs" bundle.
    if (courseUserId == null || courseUserId == Id.UNSET_ID)
    {
      return BundleUtil.getMessage("blogs", "blog.anonymous");
    }
    else
    {
      return CourseMemberNamesCache.get().getLocaleName(courseUserId);
    }
  }

  @Override
  public int compareTo(BlogContributor o)
  {
    // Two anonymous contributors compare equal, so their relative order is left to the sort.
    if (courseUserId == Id.UNSET_ID && o.courseUserId == Id.UNSET_ID)
    {
      return 0;
    }
    if (courseUserId == Id.UNSET_ID)
    {
      return -1;
    }
    else if (o.courseUserId == Id.UNSET_ID)
    {
      return 1;
    }
    //now, compare real names of real users, case insensitive
    return getLocaleName().compareToIgnoreCase(o.getLocaleName());
  }

  public int getNumOfEntries()
  {
    return numOfEntries;
  }
}
