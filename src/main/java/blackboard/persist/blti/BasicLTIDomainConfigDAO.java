/*
 * Loads, counts and deletes basic LTI domain configurations and fills in their hosts. Each method
 * that returns configurations gets them through loadById or loadAll, which call loadHosts to split
 * the host rows from BasicLTIDomainHostDAO into one primary host and a list of secondary hosts.
 * isOnConfig then matches course links from BasicLTIContentDAO against those hosts, for
 * loadAllWithCounts and loadAssociatedCoursesById. deleteById removes the hosts before the
 * configuration row.
 */
package blackboard.persist.blti;

import blackboard.data.blti.BasicLTIContent;
import blackboard.data.blti.BasicLTIDomainConfig;
import blackboard.data.blti.BasicLTIDomainHost;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.dao.impl.SimpleDAO;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * DAO for basic LTI domain configurations. A configuration is always handed out with its hosts.
 */
public class BasicLTIDomainConfigDAO extends SimpleDAO<BasicLTIDomainConfig>
{
  public static BasicLTIDomainConfigDAO getInstance()
  {
    // Returns a new DAO on each call rather than a shared one.
    return new BasicLTIDomainConfigDAO();
  }

  public BasicLTIDomainConfigDAO()
  {
    super(BasicLTIDomainConfig.class);
    getDAOSupport().setPermissionTarget("BasicLTIDomainConfig");
  }

  @Override
  public BasicLTIDomainConfig loadById(Id id) throws KeyNotFoundException
  {
    // super.loadById returns the row alone; loadHosts fills in the primary and secondary hosts
    // before it is handed back.
    return loadHosts(super.loadById(id));
  }

  /**
   * @throws KeyNotFoundException when no configuration has the domain among its hosts
   */
  public BasicLTIDomainConfig loadByDomain(String domain) throws KeyNotFoundException
  {
    List<BasicLTIDomainHost> hosts = BasicLTIDomainHostDAO.getInstance().loadByDomain(domain);
    if (hosts.isEmpty())
    {
      throw new KeyNotFoundException("No basic LTI domain configuration for " + domain);
    }
    // If several hosts match the domain, only the first one's configuration is used, and the query
    // sets no row order to decide which is first.
    return loadById(hosts.get(0).getBasicLTIDomainConfigId());
  }

  @Override
  public List<BasicLTIDomainConfig> loadAll()
  {
    List<BasicLTIDomainConfig> configs = super.loadAll();
    for (BasicLTIDomainConfig config : configs)
    {
      // loadHosts changes each configuration in place, so its return value can be ignored; this
      // runs one host query per configuration.
      loadHosts(config);
    }
    return configs;
  }

  /**
   * Like loadAll, with the number of course links to the hosts of each configuration and the
   * number of its tool placements.
   */
  public List<BasicLTIDomainConfig> loadAllWithCounts()
  {
    List<BasicLTIDomainConfig> configs = loadAll();
    // All links of all courses are loaded once and then scanned for each configuration, so the
    // work grows as configurations times links.
    List<BasicLTIContent> links = BasicLTIContentDAO.getInstance().loadAll();
    for (BasicLTIDomainConfig config : configs)
    {
      int count = 0;
      for (BasicLTIContent link : links)
      {
        // A link counts once even if both its URL and alternate URL match: with hosts example.com
        // and tool.org, a link to a.example.com with an alternate on tool.org adds 1, since
        // isOnConfig returns at the first match.
        if (isOnConfig(link, config))
        {
          count++;
        }
      }
      config.setLinkCount(count);
      // Issues one placement query per configuration.
      config.setPlacementCount(BasicLTIPlacementDAO.getInstance().loadByDomainConfigId(config.getId()).size());
    }
    return configs;
  }

  /**
   * @return the courses that have links to the hosts of the configuration
   */
  public List<Course> loadAssociatedCoursesById(Id id)
  {
    List<Course> courses = new ArrayList<Course>();
    try
    {
      BasicLTIDomainConfig config = loadById(id);
      // The LinkedHashSet keeps each course once, in the order its first matching link was found,
      // so a course with three matching links is loaded once.
      Set<Id> courseIds = new LinkedHashSet<Id>();
      for (BasicLTIContent link : BasicLTIContentDAO.getInstance().loadAll())
      {
        if (isOnConfig(link, config))
        {
          courseIds.add(link.getCourseId());
        }
      }
      CourseDbLoader loader = CourseDbLoader.Default.getInstance();
      for (Id courseId : courseIds)
      {
        courses.add(loader.loadById(courseId));
      }
    }
    catch (PersistenceException e)
    {
      // Checked persistence failures are wrapped so the method needs no throws clause; one failing
      // course load ends the whole call.
      throw new PersistenceRuntimeException(e);
    }
    return courses;
  }

  /**
   * Removes the configuration with its hosts.
   */
  @Override
  public void deleteById(Id id)
  {
    // Hosts are deleted by configuration id first, then the configuration row itself.
    BasicLTIDomainHostDAO.getInstance().deleteByDomainConfigId(id);
    super.deleteById(id);
  }

  public void bulkUpdateStatus(List<Id> domainConfigIds, BasicLTIDomainConfig.Status status)
  {
    for (Id id : domainConfigIds)
    {
      try
      {
        // super.loadById skips loadHosts since only the status changes; a missing id is caught and
        // skipped so the rest of the list is still updated.
        BasicLTIDomainConfig config = super.loadById(id);
        config.setStatus(status);
        persist(config);
      }
      catch (KeyNotFoundException e)
      {
        // deleted meanwhile: nothing to update
      }
    }
  }

  /**
   * Hosts flagged primary set the primary host: if several are flagged the last one set wins, and
   * if none is, the primary host is left as it was.
   */
  private BasicLTIDomainConfig loadHosts(BasicLTIDomainConfig config)
  {
    List<BasicLTIDomainHost> secondary = new ArrayList<BasicLTIDomainHost>();
    for (BasicLTIDomainHost host : BasicLTIDomainHostDAO.getInstance().loadByDomainConfigId(config.getId()))
    {
      if (host.isPrimary())
      {
        config.setPrimaryHost(host);
      }
      else
      {
        secondary.add(host);
      }
    }
    // The secondary list is always replaced, and is empty when the configuration has no hosts.
    config.setSecondaryHosts(secondary);
    return config;
  }

  private static boolean isOnConfig(BasicLTIContent link, BasicLTIDomainConfig config)
  {
    // Copies the secondary hosts into a new list so adding the primary leaves the configuration's
    // own list unchanged; a null primary is left out.
    List<BasicLTIDomainHost> hosts = new ArrayList<BasicLTIDomainHost>(config.getSecondaryHosts());
    if (config.getPrimaryHost() != null)
    {
      hosts.add(config.getPrimaryHost());
    }
    for (BasicLTIDomainHost host : hosts)
    {
      // A link matches when its URL or alternate URL is on the host's domain or one of its
      // subdomains, as isOnDomain tests.
      if (BasicLTIContentDAO.isOnDomain(link.getUrl(), host.getDomain())
          || BasicLTIContentDAO.isOnDomain(link.getAlternateUrl(), host.getDomain()))
      {
        return true;
      }
    }
    return false;
  }
}
