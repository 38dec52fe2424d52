/*
 * Reads, writes and deletes report brands through the brand loader, the brand persister and
 * queries built on the shared map from ReportBrandMappingFactory. Each query method builds a
 * SimpleSelectQuery on alias "b", adds criteria, runs it through the database persistence manager,
 * and then reads its results. Checked persistence and validation failures are rethrown as
 * unchecked exceptions: ReportingException in most methods, and plain RuntimeException when
 * loading by id.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.RuntimeBbServiceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.reporting.ReportBrand;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.ReportBrandDbLoader;
import blackboard.platform.reporting.service.ReportBrandDbPersister;
import blackboard.platform.reporting.service.ReportBrandManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the ReportBrandManager interface for working with <code>ReportBrand</code>
 * objects.
 */
public class ReportBrandManagerImpl implements ReportBrandManager
{
  /*
   * (non-Javadoc)
   * @see
   * blackboard.platform.reporting.service.ReportBrandManager#isReportBrandNameUnique(java.lang.String
   * )
   */
  @Override
  public boolean isReportBrandNameUnique(String oReportBrandName)
  {
    // Unique here means that no stored brand has this exact name, across all units, because
    // isUnique adds no unit filter.
    return isUnique("name", oReportBrandName);
  }

  /*
   * (non-Javadoc)
   * @seeblackboard.platform.reporting.service.ReportBrandManager#retrieveReportBrandFor(blackboard.
   * persist.Id)
   */
  @Override
  public ReportBrand retrieveReportBrandFor(Id oBrandId)
  {
    ReportBrand aReportBrand = null;

    try
    {
      // A missing id is not reported as null; it reaches the caller as a RuntimeException wrapping
      // KeyNotFoundException.
      aReportBrand = ReportBrandDbLoader.Default.getInstance().loadById(oBrandId);
    }
    catch (KeyNotFoundException e)
    {
      throw new RuntimeException(e);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }

    return aReportBrand;
  }

  /*
   * (non-Javadoc)
   * @see
   * blackboard.platform.reporting.service.ReportBrandManager#retrieveAllReportBrands()
   */
  @Override
  public List<ReportBrand> retrieveAllReportBrands()
  {
    List<ReportBrand> brands = new ArrayList<ReportBrand>();
    try
    {
      // The empty list assigned above is replaced by the loader's result, and on failure the
      // method throws, so the placeholder list is never returned.
      brands = ReportBrandDbLoader.Default.getInstance().loadAll();
    }
    catch (KeyNotFoundException e)
    {
      throw new ReportingException(e);
    }
    catch (PersistenceException e)
    {
      throw new ReportingException(e);
    }
    return brands;
  }

  /*
   * (non-Javadoc)
   * @see
   * blackboard.platform.reporting.service.ReportBrandManager#retrieveReportBrandsFor(blackboard
   * .persist.Id)
   */
  @Override
  public List<ReportBrand> retrieveReportBrandsFor(Id oUnitId)
  {
    SimpleSelectQuery aQuery = new SimpleSelectQuery(ReportBrandMappingFactory.getMap(), "b");

    Criteria criteria = aQuery.getCriteria();
    // Matches the brands owned by the given unit plus the system-wide brands, whose unitId is
    // null; for unit U the result holds U's own brands and every unowned brand.
    criteria.add(criteria.or(criteria.equal("unitId", oUnitId), criteria.isNull("unitId")));

    try
    {
      // The query must run before QueryLoader reads its results below, or there is nothing to
      // read.
      PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(aQuery);
    }
    catch (PersistenceException e)
    {
      throw new ReportingException(e);
    }
    catch (RuntimeBbServiceException e)
    {
      throw new ReportingException(e);
    }

    return new QueryLoader<ReportBrand>().getResults(aQuery);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.reporting.service.ReportBrandManager#save(blackboard.platform.
   * reporting .ReportBrand)
   */
  @Override
  public void save(ReportBrand oReportBrand)
  {
    try
    {
      // A ValidationException from the persister is wrapped the same way as persistence errors, so
      // callers see only the unchecked ReportingException.
      ReportBrandDbPersister.Default.getInstance().persist(oReportBrand);
    }
    catch (PersistenceException e)
    {
      throw new ReportingException(e);
    }
    catch (ValidationException e)
    {
      throw new ReportingException(e);
    }
  }

  private boolean isUnique(String oAttribute, String oValue)
  {
    // oAttribute is a mapped property name from ReportBrandMappingFactory, such as "name" or
    // "unitId", not a column name.
    SimpleSelectQuery aQuery = new SimpleSelectQuery(ReportBrandMappingFactory.getMap(), "b");

    Criteria criteria = aQuery.getCriteria();
    criteria.add(criteria.equal(oAttribute, oValue));

    try
    {
      PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(aQuery);
    }
    catch (PersistenceException e)
    {
      throw new ReportingException(e);
    }
    catch (RuntimeBbServiceException e)
    {
      throw new ReportingException(e);
    }

    // True only when the query returned zero rows; one or more matches gives false.
    return (aQuery.getResults().size() < 1);
  }

  @Override
  public List<ReportBrand> retrieveReportBrandsForSystem()
  {

    SimpleSelectQuery aQuery = new SimpleSelectQuery(ReportBrandMappingFactory.getMap(), "b");

    Criteria criteria = aQuery.getCriteria();
    // Only brands with no owning unit, which are the same rows that retrieveReportBrandsFor adds
    // alongside a unit's own brands.
    criteria.add(criteria.isNull("unitId"));

    try
    {
      PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(aQuery);
    }
    catch (PersistenceException e)
    {
      throw new ReportingException(e);
    }
    catch (RuntimeBbServiceException e)
    {
      throw new ReportingException(e);
    }

    return new QueryLoader<ReportBrand>().getResults(aQuery);
  }

  @Override
  public void remove(Id oBrandId)
  {
    try
    {
      // A KeyNotFoundException from the persister is wrapped in ReportingException, like other
      // persistence errors.
      ReportBrandDbPersister.Default.getInstance().deleteById(oBrandId);
    }
    catch (KeyNotFoundException e)
    {
      throw new ReportingException(e);
    }
    catch (PersistenceException e)
    {
      throw new ReportingException(e);
    }
  }
}
