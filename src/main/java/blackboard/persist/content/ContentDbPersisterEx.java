package blackboard.persist.content;

import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.PersistenceException;

import java.sql.Connection;

/**
 * Content Db persister that extends the default ContentDbPersister with methods to update
 * the position of a content item.
 */
public interface ContentDbPersisterEx extends ContentDbPersister
{
  /**
   * Factory for this interface, created under the name "ContentDbPersister" rather than this
   * interface's own name.
   */
  public static final DbPersisterFactory<ContentDbPersisterEx> Default = DbPersisterFactory.newInstance(ContentDbPersisterEx.class, "ContentDbPersister");

  public void updatePosition(Content cont)
  throws ValidationException, PersistenceException;

  /**
   * Caller-supplied connection variant; unlike the one-argument form it declares no
   * ValidationException.
   */
  public void updatePosition(Content cont, Connection conn)
  throws PersistenceException;
}
