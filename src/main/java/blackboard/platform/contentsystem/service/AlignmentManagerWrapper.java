/*
 * Declares how alignments between an item, keyed by Id, and course identifier strings are added,
 * removed, listed and copied.
 */
package blackboard.platform.contentsystem.service;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.util.List;

public interface AlignmentManagerWrapper
{
  void addAlignment(Id itemId, String cetainCourseId) throws PersistenceException;
  
  void removeAlignment(Id itemId, String cetainCourseId) throws PersistenceException;
  
  /**
   * Unlike the other methods, this one takes a document id string rather than an Id.
   */
  void removeAlignmentByItemId(String documentId) throws PersistenceException;
    
  List<String> loadAlignments(Id itemId);
  
  void copyAlignments(Id sourceId,Id targetId);
}
