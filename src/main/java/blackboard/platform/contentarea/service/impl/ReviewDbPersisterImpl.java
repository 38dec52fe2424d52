/*
 * Saves and deletes Review records through the inherited base persister. Each two-argument
 * overload forwards to its three-argument form with a null connection, so the delete query and the
 * persist call each live in one place.
 */
package blackboard.platform.contentarea.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.contentarea.Review;
import blackboard.platform.contentarea.service.ReviewDbPersister;

import java.sql.Connection;

public class ReviewDbPersisterImpl extends NewBaseDbPersister<Review> implements
    ReviewDbPersister {

  public ReviewDbPersisterImpl() {
    super(false);
  }

  @Override
  public void deleteById(DbObjectMap oMap, Id reviewId, Connection con)
      throws KeyNotFoundException, PersistenceException {
    // Builds a delete query that matches reviewId against the "id" column of the table mapped by
    // oMap, then runs it on the given connection.
    runQuery(new DeleteByIdQuery(oMap, "id", reviewId), con);
  }

  @Override
  public void deleteById(DbObjectMap oMap, Id reviewId)
      throws KeyNotFoundException, PersistenceException {
    this.deleteById(oMap, reviewId, null);
  }

  @Override
  public void persist(DbObjectMap oMap, Review review, Connection con)
      throws ValidationException, PersistenceException {
    // All persist work is done by the inherited doPersist; this overload only forwards its
    // arguments.
    this.doPersist(oMap, review, con);
  }

  @Override
  public void persist(DbObjectMap oMap, Review review)
      throws ValidationException, PersistenceException {
    this.persist(oMap, review, null);
  }

}
