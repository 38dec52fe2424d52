/*
 * Saves PortfolioRole records and deletes them by id through PortfolioRoleDbMap.MAP. The
 * one-argument persist and deleteById forward to their Connection-taking overloads with null.
 * Those overloads do the work: persist calls the inherited doPersist, and deleteById runs a
 * DeleteByIdQuery on the "id" property. The base persister is parameterized on Identifiable, and
 * each PortfolioRole goes to doPersist as that argument.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.portfolio.PortfolioRole;
import blackboard.platform.portfolio.service.PortfolioRoleDbPersister;

import java.sql.Connection;

public class PortfolioRoleDbPersisterImpl extends NewBaseDbPersister<Identifiable> implements PortfolioRoleDbPersister
{
  public PortfolioRoleDbPersisterImpl()
  {
    super(false);
  }

  /**
   * @see blackboard.platform.portfolio.service.PortfolioRoleDbPersister#persist(blackboard.platform.portfolio.PortfolioRole)
   */
  public void persist(PortfolioRole PortfolioRole) throws ValidationException, PersistenceException
  {
    // The parameter shares its name with the PortfolioRole type; in this expression position Java
    // resolves the name to the argument, not the class.
    persist(PortfolioRole, null);
  }

  /**
   * @see blackboard.platform.portfolio.service.PortfolioRoleDbPersister#persist(blackboard.platform.portfolio.PortfolioRole, java.sql.Connection)
   */
  public void persist(PortfolioRole PortfolioRole, Connection con) throws ValidationException, PersistenceException
  {
    // Uses the same map as PortfolioRoleDbLoaderImpl, so a role written here is read back through
    // the same field mapping.
    doPersist(PortfolioRoleDbMap.MAP, PortfolioRole, con);
  }

  /**
   * @see blackboard.platform.portfolio.service.PortfolioRoleDbPersister#deleteById(blackboard.persist.Id)
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  /**
   * @see blackboard.platform.portfolio.service.PortfolioRoleDbPersister#deleteById(blackboard.persist.Id, java.sql.Connection)
   */
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Removes only the row whose "id" matches the given Id, without first loading the role.
    runQuery(new DeleteByIdQuery(PortfolioRoleDbMap.MAP, "id", id), con);
  }
}
