package blackboard.persist.blti;

import blackboard.data.blti.BasicLTIContent;
import blackboard.persist.Id;
import blackboard.persist.content.impl.ContentDbMap;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.plugin.ContentHandlerInfo;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO for the basic LTI links of courses: the content items of the basic LTI handler.
 */
public class BasicLTIContentDAO extends SimpleDAO<BasicLTIContent>
{
  public static BasicLTIContentDAO getInstance()
  {
    return new BasicLTIContentDAO();
  }

  public BasicLTIContentDAO()
  {
    super(ContentDbMap.MAP);
    getDAOSupport().setPermissionTarget("Content");
  }

  /**
   * @return every basic LTI link of the course, with all of its data
   */
  public List<BasicLTIContent> loadHeavyByCourseId(Id courseId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "c");
    query.addWhere("CourseId", courseId);
    query.addWhere("ContentHandler", ContentHandlerInfo.BasicLTI.getHandle());
    return getDAOSupport().loadList(query);
  }

  /**
   * @return every basic LTI link of every course
   */
  @Override
  public List<BasicLTIContent> loadAll()
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "c");
    query.addWhere("ContentHandler", ContentHandlerInfo.BasicLTI.getHandle());
    return getDAOSupport().loadList(query);
  }

  /**
   * @return the links of the course whose URL (or alternate URL) is on the domain or one of its
   *         subdomains
   */
  public List<BasicLTIContent> loadByCourseIdAndDomain(Id courseId, String domain)
  {
    List<BasicLTIContent> result = new ArrayList<BasicLTIContent>();
    for (BasicLTIContent content : loadHeavyByCourseId(courseId))
    {
      if (isOnDomain(content.getUrl(), domain) || isOnDomain(content.getAlternateUrl(), domain))
      {
        result.add(content);
      }
    }
    return result;
  }

  public int loadCountByCourseIdAndDomain(Id courseId, String domain)
  {
    return loadByCourseIdAndDomain(courseId, domain).size();
  }

  /**
   * "tool.example.com" is on "example.com" and on "tool.example.com", not on "ample.com".
   */
  static boolean isOnDomain(String url, String domain)
  {
    if (url == null || domain == null)
    {
      return false;
    }
    try
    {
      String host = new URI(url.trim()).getHost();
      if (host == null)
      {
        return false;
      }
      host = host.toLowerCase();
      String d = domain.trim().toLowerCase();
      return host.equals(d) || host.endsWith("." + d);
    }
    catch (Exception e)
    {
      return false;
    }
  }
}
