/*
 * Declares lookup, bulk delete, status change and save operations for per-domain LTI tool provider
 * configurations. It also offers counts and associated courses for listings, and
 * ensureDomainConfig for obtaining a configuration by domain name.
 */
package blackboard.platform.blti;

import blackboard.data.blti.BasicLTIDomainConfig;
import blackboard.data.course.Course;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;

import java.util.List;

public interface BasicLTIDomainConfigManager
{
  public BasicLTIDomainConfig loadById(Id id) throws KeyNotFoundException;
  public BasicLTIDomainConfig loadByDomain(String domain) throws KeyNotFoundException;
  public List<BasicLTIDomainConfig> loadAll();

  public List<BasicLTIDomainConfig> loadAllWithCounts();
  public List<Course> loadAssociatedCoursesById(Id domainConfigId);

  public void deleteById(Id id);

  /**
   * Bulk delete is annotated as one transaction, unlike the single deleteById above.
   */
  @Transaction
  public void deleteByIds(List<Id> ids);

  @Transaction
  public void save(BasicLTIDomainConfig config);

  public void setStatus(List<Id> domainConfigIds, BasicLTIDomainConfig.Status status);

  public BasicLTIDomainConfig generateNewDefaultConfig();
  public BasicLTIDomainConfig ensureDomainConfig(String domain);
}
