/*
 * Loads gradebook scores as wrappers over outcomes: every query fetches Outcome rows from the
 * outcome loader obtained from the persistence manager and wraps each one in a Score. A course
 * membership id is passed as the outcome's course user id and a line item id as the outcome
 * definition id, so these keys hold the same values in both models. Overloads without a connection
 * pass null through.
 */
package blackboard.persist.gradebook.impl.bb5;

import blackboard.base.BbList;
import blackboard.data.gradebook.Score;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.ScoreDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;

public class ScoreDbLoaderImpl extends NewBaseDbLoader<Score> implements ScoreDbLoader {

  public Score loadById(Id id) throws KeyNotFoundException, PersistenceException {
    return loadById(id, null);
  }
  
  public Score loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
    return new Score(getOutcomeDbLoader().loadById(id, con));
  }

  public BbList<Score> loadByCourseMembershipId(Id id)
      throws KeyNotFoundException, PersistenceException {
    return loadByCourseMembershipId(id, null);
  }
  
  public BbList<Score> loadByCourseMembershipId(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException {
    // List results go through outcomesToScores, which keeps the loader's order and returns an
    // empty list when no outcomes match.
    return outcomesToScores(getOutcomeDbLoader().loadByCourseUserId(id, con));
  }

  public BbList<Score> loadByLineitemId(Id id) throws KeyNotFoundException, PersistenceException {
    return loadByLineitemId(id, null);
  }

  public BbList<Score> loadByLineitemId(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException {
    return outcomesToScores(getOutcomeDbLoader().loadByOutcomeDefinitionId(id, con));
  }

  public Score loadByCourseMembershipIdAndLineitemId(Id cmId, Id liId)
      throws KeyNotFoundException, PersistenceException {
    return loadByCourseMembershipIdAndLineitemId(cmId, liId, null);
  }

  public Score loadByCourseMembershipIdAndLineitemId(Id cmId, Id liId, Connection con)
      throws KeyNotFoundException, PersistenceException {
    // The argument order flips here: the loader takes the definition (line item) id first and the
    // course user id second.
    return new Score(
        getOutcomeDbLoader().loadByOutcomeDefinitionIdAndCourseUserId(liId, cmId, con));
  }

  private OutcomeDbLoader getOutcomeDbLoader() throws PersistenceException {
    // Looked up on each call rather than cached, so the loader is resolved at the moment of use.
    return (OutcomeDbLoader)_pm.getLoader("OutcomeDbLoader");
  }
  
  private BbList<Score> outcomesToScores(List<Outcome> outcomes) {
    BbList<Score> scores = new BbList<Score>();
    for (Iterator<Outcome> i=outcomes.iterator(); i.hasNext(); ) {
      Outcome outcome = i.next();
      scores.add(new Score(outcome));
    }
    return scores;
  }
}
