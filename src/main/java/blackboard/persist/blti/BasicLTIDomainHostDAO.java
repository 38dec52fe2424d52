/*
 * Queries the host rows of basic LTI domain configurations: by configuration, by domain name, and
 * a bulk delete by configuration. BasicLTIDomainConfigDAO uses all three to build, find and delete
 * configurations.
 */
package blackboard.persist.blti;

import blackboard.data.blti.BasicLTIDomainHost;
import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;

import java.util.List;

/**
 * DAO for the hosts of basic LTI domain configurations.
 */
public class BasicLTIDomainHostDAO extends SimpleDAO<BasicLTIDomainHost>
{
  public static BasicLTIDomainHostDAO getInstance()
  {
    // Returns a new DAO on each call.
    return new BasicLTIDomainHostDAO();
  }

  public BasicLTIDomainHostDAO()
  {
    super(BasicLTIDomainHost.class);
    getDAOSupport().setPermissionTarget("BasicLTIDomainHost");
  }

  /**
   * @return the hosts of the configuration, the primary one first
   */
  public List<BasicLTIDomainHost> loadByDomainConfigId(Id domainConfigId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "h");
    query.addWhere("basicLTIDomainConfigId", domainConfigId);
    // This is the only sort key, so the hosts after the primary come in no set order.
    query.addOrderBy("primary", false);
    return getDAOSupport().loadList(query);
  }

  /**
   * Host names are compared without regard to case.
   */
  public List<BasicLTIDomainHost> loadByDomain(String domain)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "h");
    // Rows are chosen by the domain column alone; BasicLTIDomainConfigDAO treats an empty list as
    // no configuration for the domain.
    query.addCaseInsensitiveWhere("domain", domain);
    return getDAOSupport().loadList(query);
  }

  public void deleteByDomainConfigId(Id domainConfigId)
  {
    DeleteQuery query = new DeleteQuery(getDAOSupport().getMap());
    // Deletes every host of the configuration in one statement rather than loading them first.
    query.getCriteria().add(query.getCriteria().equal("basicLTIDomainConfigId", domainConfigId));
    getDAOSupport().execute(query);
  }
}
