/*
 * Identifies one index bucket of a blog by type, blog id, year and a units number. Equality and
 * hashing use a composed string key. Sorting is by year, then units. Localized titles are cached
 * per locale name.
 */
package blackboard.platform.blog;

import blackboard.persist.Id;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.log.LogServiceFactory;

import java.util.HashMap;
import java.util.Map;

public class BlogIndexId implements Comparable<BlogIndexId>
{
  private BlogIndexType type;
  private Id blogId;
  private int year;
  private int units;
  private String innerId;

  private Map<String, String> titleByLocale = new HashMap<String, String>();

  public BlogIndexId(BlogIndexType type, Id blogId, int year, int units)
  {
    this.type = type;
    this.blogId = blogId;
    this.year = year;
    this.units = units;
    // Key form is "<blog external id>:<type>_<year>_<units>"; equals, hashCode and toString all
    // rely on it.
    this.innerId = blogId.toExternalString() + ":" + type.toString() + "_" + year + "_" + units;
  }

  public int hashCode()
  {
    return innerId.hashCode();
  }

  public boolean equals(Object o)
  {
    if(!(o instanceof BlogIndexId))
    {
      return false;
    }
    BlogIndexId indexId = (BlogIndexId)o;
    return this.innerId.equals(indexId.innerId);
  }

  /**
   * Ids from a different blog or type are only logged, and comparison continues. Year decides
   * first: 5 against 3 returns 2. Equal years fall back to the units difference.
   */
  public int compareTo(BlogIndexId o)
  {
    if (!o.blogId.equals(this.blogId) || o.type != this.type)
    {
      LogServiceFactory.getInstance().logError(
          "Illegal argument when sorting blog indexes: " + o.toString() + " " + this.toString());
    }

    if (o.year != year)
    {
      return year - o.year;
    }

    return units - o.units;
  }

  /**
   * Keyed by the current locale's name; the first lookup asks the type for the title and stores it
   * for reuse.
   */
  public String getLocaleTitle()
  {
    String localeName = LocaleManagerFactory.getInstance().getLocale().getName();
    String title = titleByLocale.get(localeName);
    if (title != null)
    {
      return title;
    }

    title = type.getLocaleName(year, units);

    titleByLocale.put(localeName, title);

    return title;
  }

  public String toString()
  {
    return innerId;
  }

}
