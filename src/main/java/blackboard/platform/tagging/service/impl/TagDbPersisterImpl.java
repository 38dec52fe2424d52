/*
 * Saves tags through NewBaseDbPersister using TagDbMap; the one-argument form passes a null
 * Connection to the two-argument one.
 */
package blackboard.platform.tagging.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.tagging.Tag;
import blackboard.platform.tagging.service.TagDbMap;
import blackboard.platform.tagging.service.TagDbPersister;

import java.sql.Connection;

public class TagDbPersisterImpl extends NewBaseDbPersister<Tag> implements TagDbPersister
{
  public void persist(Tag tag) throws ValidationException, PersistenceException
  {
    persist(tag, null);
  }

  public void persist(Tag tag, Connection con) throws ValidationException, PersistenceException
  {
    // Nothing here first looks up an existing tag with the same value; to reuse the shared row,
    // load it with TagDbLoader.loadByTagValue before saving.
    super.doPersist(TagDbMap.MAP, tag, con);
  }
}
