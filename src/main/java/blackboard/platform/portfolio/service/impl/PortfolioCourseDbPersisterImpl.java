/*
 * Writes and deletes PortfolioCourse records through the base persister. persist hands the object
 * to doPersist along with PortfolioCourseDbMap.MAP, and deleteById runs a DeleteByIdQuery on the
 * mapped id field. Each overload without a connection forwards with a null Connection, so callers
 * can either share a connection or let the base class handle it.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.portfolio.PortfolioCourse;
import blackboard.platform.portfolio.service.PortfolioCourseDbPersister;

import java.sql.Connection;

public class PortfolioCourseDbPersisterImpl extends NewBaseDbPersister<Identifiable> implements PortfolioCourseDbPersister{
  public PortfolioCourseDbPersisterImpl()
  {
    super(false);
  }

  public void persist(PortfolioCourse portfolioCourseToPersist) throws ValidationException, PersistenceException{
    persist(portfolioCourseToPersist, null);
  }

  public void persist(PortfolioCourse portfolioCourseToPersist, Connection connection) throws ValidationException, PersistenceException
  {
    // The map tells the base persister how the course object's fields are stored.
    doPersist(PortfolioCourseDbMap.MAP, portfolioCourseToPersist, connection);
  }

  public void deleteById(Id portfolioIdToDelete) throws KeyNotFoundException, PersistenceException{
    deleteById(portfolioIdToDelete, null);
  }

  /**
   * Despite the parameter name, the value is matched against the course record's own id field, not
   * a portfolioId field, so a PortfolioCourse id must be passed.
   */
  public void deleteById(Id portfolioIdToDelete, Connection connection) throws KeyNotFoundException, PersistenceException
  {
    runQuery(new DeleteByIdQuery(PortfolioCourseDbMap.MAP, "id", portfolioIdToDelete), connection);
  }
}
