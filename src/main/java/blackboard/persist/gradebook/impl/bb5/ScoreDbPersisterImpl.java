/*
 * Saves and deletes scores by handing each Score's Outcome to the outcome persister, which is
 * resolved from the persistence manager. Each score is validated before its outcome is written, in
 * both the single and the list paths, and a score id is deleted as an outcome id. Overloads
 * without a connection pass null through.
 */
package blackboard.persist.gradebook.impl.bb5;

import blackboard.data.ValidationException;
import blackboard.data.gradebook.Score;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.ScoreDbPersister;
import blackboard.persist.gradebook.impl.OutcomeDbPersister;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;

public class ScoreDbPersisterImpl extends NewBaseDbPersister<Score> implements ScoreDbPersister {

  public void persist(Score score) throws ValidationException, PersistenceException {
    persist(score, null);
  }

  public void persist(Score score, Connection con) throws ValidationException, PersistenceException {

    score.validate();
    getOutcomeDbPersister().persist(score.getOutcome(), con);
  }

  public void persist(List<Score> scores) throws ValidationException, PersistenceException {
    persist(scores, null);
  }

  public void persist(List<Score> scores, Connection con)
      throws ValidationException, PersistenceException {

    // The persister is resolved once for the whole list. Scores are validated and written in turn,
    // so an invalid score stops the loop after the earlier ones have already been saved.
    OutcomeDbPersister persister = getOutcomeDbPersister();

    for (Iterator<Score> i=scores.iterator(); i.hasNext(); ) {
      Score score = i.next();
      score.validate();
      persister.persist(score.getOutcome(), con);
    }
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {

    // The id goes straight to the outcome persister, the same key that ScoreDbLoaderImpl.loadById
    // reads by.
    getOutcomeDbPersister().deleteById(id, con);
  }

  private OutcomeDbPersister getOutcomeDbPersister() throws PersistenceException {
    return (OutcomeDbPersister)_pm.getPersister("OutcomeDbPersister");
  }
}
