/*
 * Narrows the generic relationship to files: related objects load as EntityContentFile, persist
 * takes BbFile values, and remove takes the Ids of related objects.
 */
package blackboard.persist.metadata;

import blackboard.data.BbFile;
import blackboard.data.content.EntityContentFile;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.util.List;

public interface FileRelationship<P> extends Relationship<P, EntityContentFile, BbFile>
  {

  List<EntityContentFile> getRelatedObjects(P obj)
      throws PersistenceException;

  void persist(P obj, List<BbFile> objs)
      throws PersistenceException;

  void remove(P obj, List<Id> uniqueIDs)
      throws PersistenceException;
  }
