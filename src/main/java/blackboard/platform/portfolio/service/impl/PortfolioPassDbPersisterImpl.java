/*
 * Saves PortfolioPass records and removes them by id, both through PortfolioPassDbMap.MAP. Each
 * operation has a form that takes a Connection and one that forwards with null, so the work lives
 * in the two-argument methods. There, persist hands the object to the inherited doPersist, and
 * deleteById runs a DeleteByIdQuery keyed on the "id" property.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.portfolio.PortfolioPass;
import blackboard.platform.portfolio.service.PortfolioPassDbPersister;

import java.sql.Connection;

public class PortfolioPassDbPersisterImpl extends NewBaseDbPersister<PortfolioPass> implements PortfolioPassDbPersister
{
  public PortfolioPassDbPersisterImpl()
  {
    super(false);
  }

  /**
   * @see blackboard.platform.portfolio.service.PortfolioPassDbPersister#persist(blackboard.platform.portfolio.PortfolioPass)
   */
  public void persist(PortfolioPass portfolioPass) throws ValidationException, PersistenceException
  {
    // Passing null keeps a single code path: both persist overloads end in the same doPersist
    // call.
    persist(portfolioPass, null);
  }

  /**
   * @see blackboard.platform.portfolio.service.PortfolioPassDbPersister#persist(blackboard.platform.portfolio.PortfolioPass, java.sql.Connection)
   */
  public void persist(PortfolioPass portfolioPass, Connection con) throws ValidationException, PersistenceException
  {
    // doPersist gets the same map that PortfolioPassDbLoaderImpl selects with, so saved fields
    // line up with what the loader reads back.
    doPersist(PortfolioPassDbMap.MAP, portfolioPass, con);
  }

  /**
   * @see blackboard.platform.portfolio.service.PortfolioPassDbPersister#deleteById(blackboard.persist.Id)
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  /**
   * @see blackboard.platform.portfolio.service.PortfolioPassDbPersister#deleteById(blackboard.persist.Id, java.sql.Connection)
   */
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Deletes by key alone, so the caller needs only the Id, not a loaded PortfolioPass.
    runQuery(new DeleteByIdQuery(PortfolioPassDbMap.MAP, "id", id), con);
  }
}
