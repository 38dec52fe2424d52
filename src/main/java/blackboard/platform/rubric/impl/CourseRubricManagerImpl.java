package blackboard.platform.rubric.impl;

import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricAssociation;
import blackboard.data.rubric.RubricLink;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.rubric.CourseRubricManager;
import blackboard.platform.rubric.RubricAssociationFactory;
import blackboard.platform.rubric.RubricAssociationManager;
import blackboard.platform.rubric.RubricDeletionManager;
import blackboard.platform.rubric.common.BaseRubricAssocComposite;
import blackboard.platform.rubric.common.RubricAssociationComposite;

import java.util.ArrayList;
import java.util.List;

/**
 * Here is the implementation of all the necessary methods for RubricManager.
 * Here is where we actually do the work.
 * 
 * A mere facade is the CourseRubricManager itself.
 */
public class CourseRubricManagerImpl implements CourseRubricManager
{
  /**
   * @return List of ALL associations for this gbColumn, even "hidden" ones.
   */
  @Override
  public List<BaseRubricAssocComposite> loadAllAssociationsByGbColumnId(Id gBColumnId) throws PersistenceException
  {
    // A KeyNotFoundException and a null result both end in the empty list below, so callers never
    // receive null.
    try
    {
      List<BaseRubricAssocComposite> assocs = 
        RubricAssociationFactory.getInstance().getRubricAssociationCompositeByEntityObjectId(gBColumnId, true, null);
      if (assocs != null)
      {
        return assocs;
      }
    }
    catch (KeyNotFoundException knfe)
    {
      // THIS IS ACTUALLY ALLOWED!
    }

    return new ArrayList<BaseRubricAssocComposite>();
  }

  @Override
  public RubricAssociation addAssociation(
    Id gbColumnId,
    Id rubricId,
    Integer weight,
    boolean visibleAfterGrading, 
    boolean visibleBeforeGrading)
  throws ValidationException, PersistenceException
  {
    // Only rubric id and weight come from the caller besides the two display flags; the other
    // settings are the same for every course association.
    RubricAssociation association = new RubricAssociation();
    association.setRubricId(rubricId);
    association.setPercentOfGrade(weight);

    // These are kind of "pre-defined" for the course case.
    association.setRubricVisible(true);
    association.setDisplayAfterGrading(visibleAfterGrading);
    association.setDisplayBeforeGrading(visibleBeforeGrading);

    // Display the graded rubric itself
    association.setDisplayGradedRubric(true);
    
    // Added last, once all the settings above are in place.
    RubricAssociationManager.getInstance().addAssociation(gbColumnId, association);
    return association;
  }

  @Override
  public RubricLink addEvaluationLink(Id rubricId, Id evaluatedObjectId, boolean usedForGrading)
  throws PersistenceException
  {
    // The cast assumes the created association is a RubricLink; any other subtype fails here with
    // ClassCastException.
    return (RubricLink)RubricAssociationManager.getInstance()
      .createNewRubricAssociation(rubricId, evaluatedObjectId, usedForGrading)
      .getRubricAssociation();
  }

  /**
   * A null lookup is turned into KeyNotFoundException, so callers only ever see a missing
   * association as this exception, never as null.
   */
  private RubricAssociationComposite
    loadAssociationByRubricAndGbColumnId(Id rubricId, Id columnId)
  throws PersistenceException
  {
    RubricAssociationComposite rac = RubricAssociationFactory.getInstance()
      .getRubricAssociationComposite(rubricId, columnId, null);
    if (rac == null)
    {
      throw new KeyNotFoundException("No association for "
                                     + rubricId.toExternalString() + ", "
                                     + columnId.toExternalString());
    }
    return rac;
  }

  @Override
  public boolean doesAssociationExist(Id rubricId, Id gBColumnId) throws PersistenceException
  {
    RubricAssociationComposite cRA;
    // Only KeyNotFoundException becomes false; any other PersistenceException still reaches the
    // caller.
    try
    {
      cRA = loadAssociationByRubricAndGbColumnId(rubricId, gBColumnId);
    }
    catch(KeyNotFoundException e)
    {
      // THIS IS ACTUALLY PERFECTLY ACCEPTABLE CONTROL FLOW!!
      return false;
    }

    // If we get here, this implies that we DID find an association:
    if (cRA != null)
    {
      return true;
    }

    // We shouldn't get here, but if we do, it implies that we did NOT find an assoc
    return false;

  }
  
  @Override
  public void deleteAssociation(Id rubricId, Id gBColumnId) throws KeyNotFoundException, PersistenceException
  {
    List<Id> rubricIds = new ArrayList<Id>();
    // The deletion manager takes a list of rubric ids, so the single id is wrapped in a
    // one-element list.
    rubricIds.add(rubricId);
    
    RubricDeletionManager.getInstance()
                         .removeRubricAssociations(rubricIds, gBColumnId);
  }

}
