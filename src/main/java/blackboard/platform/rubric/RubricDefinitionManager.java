package blackboard.platform.rubric;

import blackboard.data.rubric.Rubric;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceContext;
import blackboard.persist.PersistenceException;
import blackboard.persist.rubric.RubricDbPersister;
import blackboard.platform.rubric.common.RubricDefinition;
import blackboard.platform.rubric.common.RubricNoLongerExistsException;
import blackboard.platform.workctx.WorkContext;

import java.sql.Connection;
import java.util.List;

public final class RubricDefinitionManager extends BaseRubricManager
{
  // Singleton
  private static final RubricDefinitionManager _theInstance = new RubricDefinitionManager();

  private RubricDefinitionManager()
  {
    super();
  }

  public static RubricDefinitionManager getInstance()
  {
    return _theInstance;
  }

  public void createRubric(RubricDefinition rubricDefinition) throws PersistenceException
  {
    // Runs with no import context and no caller connection.
    createRubric(rubricDefinition, null, null);
  }

  /**
   * For importing a Rubric (via a workflow, tool, or other means).  This is same as createRubric, but it passes a
   * PersistenceContext that has been properly initialized by a Tool/Workflow.  A PersistenceContext created this way
   * should clearly be used when this class is acting as the import mechanism of a Tool/Workflow.
   * @param rubricDefinition
   * @param importContext
   * @throws PersistenceException
   */
  public void importRubric(RubricDefinition rubricDefinition, PersistenceContext importContext)
    throws PersistenceException
  {
    createRubric(rubricDefinition, importContext, null);
  }

  public void createRubric(RubricDefinition rubricDefinition, PersistenceContext importContext, Connection con)
    throws PersistenceException
  {
    // Only creation passes an import context to the helper; the update and copy helpers are built
    // without one.
    DatabaseTransaction tx = new RubricDefinitionHelper(importContext).getCreateRubricTxn(rubricDefinition);
    runTransaction(tx, con);
  }

  public void updateRubric(RubricDefinition oldRubricDefinition, RubricDefinition newRubricDefinition)
    throws PersistenceException
  {
    updateRubric(oldRubricDefinition, newRubricDefinition, null);
  }

  public void updateRubric(RubricDefinition oldRubricDefinition, RubricDefinition newRubricDefinition,
    Connection con) throws PersistenceException
  {
    // Both flags are false here. updateGrid sets the first flag and updateRubricLevelData sets the
    // second.
    DatabaseTransaction tx = new RubricDefinitionHelper().
      getUpdateRubricTxn(oldRubricDefinition, newRubricDefinition, false, false);
    runTransaction(tx, con);
  }

  /**
   * Update the grid.
   * @param oldRubricDefinition Current state in database
   * @param newRubricDefinition Desired state in database
   * @throws PersistenceException
   */
  public void updateGrid(RubricDefinition oldRubricDefinition, RubricDefinition newRubricDefinition)
    throws PersistenceException
  {
    DatabaseTransaction tx = new RubricDefinitionHelper().
      getUpdateRubricTxn(oldRubricDefinition, newRubricDefinition, true, false);
    // Always runs without a caller connection.
    runTransaction(tx, null);
  }

  /**
   * Update the rubric level data.
   * @param oldRubricDefinition Current state in database
   * @param newRubricDefinition Desired state in database
   * @throws PersistenceException
   */
  public void updateRubricLevelData(RubricDefinition oldRubricDefinition, RubricDefinition newRubricDefinition)
    throws PersistenceException
  {
    DatabaseTransaction tx = new RubricDefinitionHelper().
      getUpdateRubricTxn(oldRubricDefinition, newRubricDefinition, false, true);
    // Always runs without a caller connection.
    runTransaction(tx, null);
  }

  public RubricDefinition copyRubric(Id originalRubricId, Id newWorkContextId, Id newCreatorId)
    throws PersistenceException
  {
    return copyRubric(originalRubricId, newWorkContextId, newCreatorId, false, true, null);
  }

  /**
   * Create a linked copy of a source rubric with a new creator.
   * @param sourceRubricId Rubric being copied
   * @param creatorId User doing the copying
   * @throws PersistenceException
   */
  public RubricDefinition createLinkedCopy(Id sourceRubricId, Id creatorId)
    throws PersistenceException
  {
    // No work context, linked, and no new title is generated.
    return copyRubric(sourceRubricId, null, creatorId, true, false, null);
  }

  /**
   * @param newWorkContextId Pass null for "create a linked rubric" functionality.
   * @throws PersistenceException
   */
  public RubricDefinition copyRubric(Id originalRubricId, Id newWorkContextId, Id newCreatorId, boolean link,
    boolean generateNewTitle, Connection con) throws PersistenceException
  {
    DatabaseTransaction tx =
      new RubricDefinitionHelper().getCopyRubricTxn(originalRubricId, newWorkContextId, newCreatorId, link,
        generateNewTitle);
    runTransaction(tx, con);

    // The cast relies on getCopyRubricTxn returning a CopyRubricTxn. The new definition is read
    // only after the transaction has run.
    return ((RubricDefinitionHelper.CopyRubricTxn)tx).getNewRubricDefinition();
  }

  /**
   * Prepares a copy of the first source rubric, keeping its original title.
   * @throws PersistenceException
   */
  public RubricDefinition mergeRubrics(List<RubricDefinition> sourceRubrics) throws PersistenceException
  {
    RubricDefinition mergedRubricDef = null;
    if (sourceRubrics != null && !sourceRubrics.isEmpty())
    {
      // Only the first definition is used and the rest of the list is ignored. A null or empty
      // list gives null.
      RubricDefinition origRubricDef = sourceRubrics.get(0);
      Rubric origRubric = origRubricDef.getRubric();
      // This overload generates a copy title, so the source title is set back below. The copy
      // targets the source's own work context, and nothing is persisted here.
      mergedRubricDef =
        RubricDefinitionFactory.getInstance().getRubricDefinitionForCopyByRubricId(origRubric.getId(),
          origRubric.getWorkContextId());
      mergedRubricDef.getRubric().setTitle(origRubric.getTitle());
    }
    return mergedRubricDef;
  }

  /**
   * Check to see if a rubric has been deleted or not, and throw an exception if it has.
   * @throws RubricNoLongerExistsException
   * @throws PersistenceException
   */
  public static void checkRubricStatus(Id rubricId, Connection con)
    throws RubricNoLongerExistsException, PersistenceException
  {
    // A null or unset id skips the check, and a rubric that loads as null does not throw either.
    if (rubricId != null && rubricId.isSet())
    {
      Rubric rubric = RubricDefinitionFactory.getInstance().getRubricById(rubricId, con);
      checkRubricStatus(rubric);
    }
  }

  /**
   * Check to see if a rubric has been deleted or not, and throw an exception if it has.
   * @throws RubricNoLongerExistsException
   */
  public static void checkRubricStatus(Rubric currentRubric) throws RubricNoLongerExistsException
  {
    if (currentRubric != null && currentRubric.getDeleted())
    {
      throw new RubricNoLongerExistsException("Failed to save because rubric has been deleted",
                                              "FailedToSaveDueToRubricBeingDeleted");
    }
  }

  /**
   * Update the publicInd for a Rubric.
   * @throws PersistenceException
   */
  public void updatePublicInd(Id rubricId, boolean actionOnPublicInd) throws PersistenceException
  {
    updatePublicInd(rubricId, actionOnPublicInd, null);
  }

  /**
   * Update the publicInd for a Rubric.
   * @throws PersistenceException
   */
  public void updatePublicInd(Id rubricId, boolean actionOnPublicInd, Connection con) throws PersistenceException
  {
    try
    {
      RubricDbPersister.Default.getInstance().updatePublicInd(rubricId, actionOnPublicInd, con);
    }
    catch (KeyNotFoundException knfe) // Ignore
    {
      ;
    }
  }

  /**
   * Update the location for a rubric.
   * @throws PersistenceException
   */
  public void updateLocation(Id rubricId, String workContextId) throws PersistenceException
  {
    updateLocation(rubricId, workContextId, null);
  }

  /**
   * Update the location for a rubric.
   * @param workContextId Id string of the work context.
   * @throws PersistenceException
   */
  public void updateLocation(Id rubricId, String workContextId, Connection con) throws PersistenceException
  {
    // The string is turned into a work context Id before the persister is called.
    Id wrkCtxId = Id.generateId(WorkContext.DATA_TYPE, workContextId);
    try
    {
      RubricDbPersister.Default.getInstance().updateWorkContextId(rubricId, wrkCtxId, con);
    }
    catch (KeyNotFoundException knfe) // Ignore
    {
      ;
    }
  }

}
