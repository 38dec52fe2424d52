/*
 * Validates and stores a grader's rubric evaluation together with its cell evaluations (one per
 * rubric row), and copies one result onto another rubric definition. Saving runs inside
 * SaveRubricMemberResultTxn in a fixed order: it checks the rubric status, then validates, then
 * persists the evaluation, then persists the cell evaluations. Cell evaluations are keyed by row
 * id throughout. On an update they are matched by row against the stored ones: new or changed rows
 * are written and unhandled stored rows are deleted. Validation also sets the evaluation's
 * completed flag, which is true only when every rubric row has a selection.
 */
package blackboard.platform.rubric;

import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricCell;
import blackboard.data.rubric.RubricCellEvaluation;
import blackboard.data.rubric.RubricColumn;
import blackboard.data.rubric.RubricEvaluation;
import blackboard.data.rubric.RubricLink;
import blackboard.data.rubric.RubricRow;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.rubric.RubricCellEvaluationDbPersister;
import blackboard.persist.rubric.RubricEvaluationDbLoader;
import blackboard.persist.rubric.RubricEvaluationDbPersister;
import blackboard.persist.rubric.RubricLinkDbLoader;
import blackboard.persist.rubric.RubricRowDbLoader;
import blackboard.platform.rubric.common.FailedToCreateException;
import blackboard.platform.rubric.common.FailedToSaveRubricMemberResultException;
import blackboard.platform.rubric.common.RubricDefinition;
import blackboard.platform.rubric.common.RubricMemberResult;
import blackboard.platform.rubric.common.RubricNoLongerExistsException;
import blackboard.util.FormattedTextUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RubricMemberResultHelper
{
  /**
   * Builds an id-to-row index so that copy can turn a cell's row id into a row position; if two
   * rows share an id, the later one wins.
   */
  public Map<Id, RubricRow> getRowMap(final RubricDefinition definition)
  {
    final List<RubricRow> rows = definition.getRowList();
    final Map<Id, RubricRow> rowMap = new HashMap<Id, RubricRow>(rows.size());

    for (final RubricRow row : rows)
    {
      rowMap.put(row.getId(), row);
    }

    return rowMap;
  }

  /**
   * Same indexing as getRowMap, but for columns; copy uses it to find a cell's column position.
   */
  public Map<Id, RubricColumn> getColumnMap(final RubricDefinition definition)
  {
    final List<RubricColumn> columns = definition.getColumnList();
    final Map<Id, RubricColumn> columnMap = new HashMap<Id, RubricColumn>(columns.size());

    for (final RubricColumn column : columns)
    {
      columnMap.put(column.getId(), column);
    }

    return columnMap;
  }

  /**
   * Copies the respondent, reviewer, evaluation and link properties onto the target and rebuilds
   * the target's cell evaluations against the target's own definition. It throws if the source has
   * no evaluation or no link, and creates an empty target evaluation or link when one is missing.
   * Nothing is persisted here.
   */
  @SuppressWarnings("cast")
  protected void copy(final RubricMemberResult source, final RubricMemberResult target) throws PersistenceException
  {
    target.setRespondent(source.getRespondent());
    target.setReviewer(source.getReviewer());

    RubricEvaluation sourceEval = source.getRubricEvaluation();
    if (sourceEval == null)
    {
      throw new PersistenceException("Source evaluation must exist");
    }

    RubricEvaluation targetEval = target.getRubricEvaluation();
    if (targetEval == null)
    {
      target.setRubricEvaluation(targetEval = new RubricEvaluation());
    }

    targetEval.copyProperties(sourceEval);

    RubricLink sourceLink = source.getRubricLink();
    if (sourceLink == null)
    {
      throw new PersistenceException("Source evaluation must exist");
    }

    RubricLink targetLink = target.getRubricLink();
    if (targetLink == null)
    {
      target.setRubricLink(targetLink = new RubricLink());
    }

    targetLink.copyProperties(sourceLink);

    RubricDefinition sourceDefinition = source.getRubricDefinition();
    RubricDefinition targetDefinition = target.getRubricDefinition();

    // These lookups turn each source cell evaluation into a (row position, column position) pair,
    // which is what carries across definitions.
    Map<Id, RubricCell> sourceCellMap = sourceDefinition.getCellIdToCellMap();
    Map<Id, RubricRow> sourceRowMap = getRowMap(sourceDefinition);
    Map<Id, RubricColumn> sourceColumnMap = getColumnMap(sourceDefinition);

    Map<Id, RubricCellEvaluation> sourceCellEvalMap = source.getRowIdToCellEvaluationMap();

    // A source without cell evaluations is treated as empty, so the target still ends up with an
    // empty, non-null map.
    if (sourceCellEvalMap == null)
    {
      sourceCellEvalMap = new HashMap<Id, RubricCellEvaluation>();
    }

    Map<Id, RubricCellEvaluation> targetCellEvalMap = new HashMap<Id, RubricCellEvaluation>(sourceCellEvalMap.size());
    // The target's previous cell evaluations are replaced rather than merged.
    target.setRowIdToCellEvaluationMap(targetCellEvalMap);

    for (RubricCellEvaluation sourceCellEval : sourceCellEvalMap.values())
    {
      RubricCell sourceCell = sourceCellMap.get(sourceCellEval.getRubricCellId());
      RubricRow sourceRow = sourceRowMap.get(sourceCell.getRubricRowId());
      RubricColumn sourceColumn = sourceColumnMap.get(sourceCell.getRubricColumnId());

      // Ids differ between definitions, so cells are matched by position. For example, a source
      // cell in the row at position 2 and the column at position 1 maps to the target cell at (2,
      // 1). The target definition must have a cell at every position used by the source.
      RubricCell targetCell = targetDefinition.getRubricCellByRowAndColumnIndex(sourceRow.getPosition(), sourceColumn.getPosition());

      RubricCellEvaluation targetCellEval = new RubricCellEvaluation();
      targetCellEval.copyProperties(sourceCellEval);
      // The copied evaluation is re-pointed at the target cell and the target row, so the map key
      // below is the target row id.
      targetCellEval.setRubricCellId(targetCell.getId());
      targetCellEval.setRubricRowId(targetCell.getRubricRowId());

      targetCellEvalMap.put(targetCellEval.getRubricRowId(), targetCellEval);
    }
  }

  /**
   * Saves the supplied RubricMemberResult. This is the rubric evaluation by a reviewer/instructor/grader.
   */
  private void saveRubricMemberResult(final RubricMemberResult rmr, Connection con)
  throws FailedToSaveRubricMemberResultException, RubricNoLongerExistsException,
  PersistenceException, ValidationException
  {
    if (null == rmr)
    {
      throw new FailedToSaveRubricMemberResultException("Failed to save rubric evaluation because RubricMemberResult is null.",
        "MemberResultNull");
    }

    // The status check runs first, so a rubric that is gone fails before any loading happens.
    // Validation must precede saving because, on an update, it swaps in the stored evaluation and
    // sets the completed flag that saveEvaluation then persists.
    checkRubricStatus(rmr, con);
    validateEvaluation(rmr, con);
    saveEvaluation(rmr, con);
  }

  private void checkRubricStatus(RubricMemberResult rmr, Connection con) throws RubricNoLongerExistsException, PersistenceException
  {
    if (rmr != null)
    {
      // Status is looked up by the rubric id held on the result's link.
      Id rubricId = rmr.getRubricLink().getRubricId();
      RubricDefinitionManager.checkRubricStatus(rubricId, con);
    }
  }

  /**
   * Returns whether every rubric row has a selected cell. It throws when there is no evaluation,
   * when a new grading lacks an association, or when the stored evaluation is not editable. It
   * also has side effects on rmr: on an update it replaces the evaluation with the stored copy,
   * and it sets the completed flag.
   */
  @SuppressWarnings("cast")
  protected boolean validateEvaluation(final RubricMemberResult rmr, Connection con)
  throws FailedToSaveRubricMemberResultException, PersistenceException
  {
    boolean completedCellEvaluation = false;
    if (rmr != null && rmr.getRubricEvaluation() != null)
    {
      if (rmr.isNewGrading())
      {
        // New grading
        if (!rmr.hasAssociation())
        {
          throw new FailedToSaveRubricMemberResultException("Failed to save rubric evaluation because of insufficient data given.",
            "MemberResultInsufficientData");
        }
        // A new grading skips the database load, because no stored evaluation exists yet.
        completedCellEvaluation = validateCellEvaluations(rmr, con);
      }
      else
      {
        // Simple update for rubric evaluation
        RubricEvaluation loadedRubricEval =
            RubricEvaluationDbLoader.Default.getInstance().loadById(rmr.getRubricEvaluation().getId(), con);

        // Editability comes from the stored record, so a flag set on the submitted object has no
        // effect here.
        if (!loadedRubricEval.getEditable())
        {
          throw new FailedToSaveRubricMemberResultException("Failed to save rubric evaluation because rubric evaluation is set to not editable.",
            "MemberResultNotEditable");
        }
        // Copy only the editable fields onto the loaded evaluation
        RubricEvaluation rubricEvalToSave = rmr.getRubricEvaluation();
        loadedRubricEval.setComments(rubricEvalToSave.getComments());
        // The total comes from the member result rather than from the submitted evaluation object.
        loadedRubricEval.setTotalValue(rmr.getTotalValue());
        loadedRubricEval.setOverrideValue(rubricEvalToSave.getOverrideValue());
        loadedRubricEval.setCalculatedPercent(rubricEvalToSave.getCalculatedPercent());
        loadedRubricEval.setMaxValue(rubricEvalToSave.getMaxValue());
        loadedRubricEval.setRubricAssociationId(rubricEvalToSave.getRubricAssociationId());
        // The loaded object replaces the submitted one, so every field not copied above keeps its
        // stored value when it is saved.
        rmr.setRubricEvaluation(loadedRubricEval);

        // Make sure completed is calculated consistently with evaluation
        completedCellEvaluation = validateCellEvaluations(rmr, con);
      }
    }
    else
    {
      throw new FailedToSaveRubricMemberResultException("Failed to save rubric evaluation because of no evaluation is provided.",
        "MemberResultInsufficientData");
    }

    return completedCellEvaluation;
  }

  /**
   * Persists the evaluation first, because the cell evaluations are stored with its id.
   */
  private void saveEvaluation(RubricMemberResult rmr, Connection con) throws PersistenceException, ValidationException
  {
    RubricEvaluation rubricEvalToPersist;

    boolean isNewGrading = rmr.isNewGrading();
    if (isNewGrading)
    {
      rubricEvalToPersist = rmr.getRubricEvaluation();
      rubricEvalToPersist.setRubricLinkId(rmr.getRubricLink().getId());
      if (rmr.getReviewer() != null)
      {
        rubricEvalToPersist.setReviewerUserId(rmr.getReviewer().getId());
        rubricEvalToPersist.setReviewerUserName(rmr.getReviewer().getUserName());
      }
      if (rmr.getRespondent() != null)
      {
        rubricEvalToPersist.setRespondentUserId(rmr.getRespondent().getId());
        rubricEvalToPersist.setRespondentUserName(rmr.getRespondent().getUserName());
      }
      // New evaluations always start editable and unpublished, whatever the caller set.
      rubricEvalToPersist.setEditable(true);
      rubricEvalToPersist.setPublished(false);
      rubricEvalToPersist.setSubmissionDate(Calendar.getInstance());
      rubricEvalToPersist.setTotalValue(rmr.getTotalValue());
      rubricEvalToPersist.setOverrideValue(rmr.getOverrideValue());
    }
    else
    {
      rubricEvalToPersist = rmr.getRubricEvaluation();
      // Updates keep the stored flags from validateEvaluation; only the submission date is
      // refreshed.
      rubricEvalToPersist.setSubmissionDate(Calendar.getInstance());
    }
    RubricEvaluationDbPersister.Default.getInstance().persist(rubricEvalToPersist, con);

    // This id is read only after persisting, because every cell evaluation below is linked to it.
    Id rubricEvalId = rubricEvalToPersist.getId();

    Map<Id, RubricCellEvaluation> cellEvalsToSave = rmr.getRowIdToCellEvaluationMap();

    RubricCellEvaluationDbPersister cellEvalPersister = RubricCellEvaluationDbPersister.Default.getInstance();

    Map<Id, RubricCellEvaluation> existingCellEvalMap = null;
    // Stored cell evaluations are loaded only for updates; a new grading has none to reconcile.
    if (!isNewGrading)
    {
      existingCellEvalMap = getExistingMapOfRowIdsToCellEvals(rubricEvalId, con);
    }

    // Plain insert path, used for a new grading or when nothing is stored yet. Every submitted
    // cell evaluation is persisted here, with no deselection check.
    if (cellEvalsToSave != null && cellEvalsToSave.size() > 0 &&
        (isNewGrading || (existingCellEvalMap == null || existingCellEvalMap.size() == 0)))
    {
      for (RubricCellEvaluation cellEvalToSave : cellEvalsToSave.values())
      {
        cellEvalToSave.setRubricEvaluationId(rubricEvalId);

        // persist Cell Evaluation
        cellEvalPersister.persist(cellEvalToSave, con);
      }
    }
    else
    {
      // Reconcile path. If nothing was submitted, this block is skipped and the deletion below
      // removes every stored cell evaluation.
      if (cellEvalsToSave != null && cellEvalsToSave.size() > 0)
      {
        for (RubricCellEvaluation cellEvalToSave : cellEvalsToSave.values())
        {
          // Match the cell evals up by row id rather than by cell eval id
          RubricCellEvaluation loadedCellEval = existingCellEvalMap.get(cellEvalToSave.getRubricRowId());

          // Save only when the cell id is set (an unset cell id means the
          // cell has been deselected) and the cell eval is new or changed.
          if (cellEvalToSave.getRubricCellId() != null && cellEvalToSave.getRubricCellId().isSet() &&
              (loadedCellEval == null || anyFieldsDifferent(cellEvalToSave, loadedCellEval)))
          {
            cellEvalToSave.setRubricEvaluationId(rubricEvalId);
            if (loadedCellEval != null)
            {
              // Reusing the stored id makes the persister write over the existing record for that
              // row instead of adding a second one.
              cellEvalToSave.setId(loadedCellEval.getId());
            }
            cellEvalPersister.persist(cellEvalToSave, con);
          }

          // Remove from existingCellEval so that we know we found it
          if (loadedCellEval != null && cellEvalToSave.getRubricCellId() != null && cellEvalToSave.getRubricCellId().isSet())
          {
            // Every matched row with a set cell id is removed here, saved or not. The deletion
            // below therefore reaches stored rows that are absent or deselected in the submitted map.
            existingCellEvalMap.remove(loadedCellEval.getRubricRowId());
          }
        }
      }
      // Anything left in existingCellEvalMap hasn't been handled, delete it now
      if (existingCellEvalMap != null && existingCellEvalMap.size() > 0)
      {
        // Trace: stored rows A, B and C; submitted A unchanged, B with a new cell, and C with an
        // unset cell id. A is not saved but is removed from the map; B is saved under its stored
        // id and removed; C is skipped and stays in the map, so it is deleted here.
        for (RubricCellEvaluation loadedCellEval : existingCellEvalMap.values())
        {
          cellEvalPersister.deleteById(loadedCellEval.getId(), con);
        }
      }
    }
  }

  /**
   * Compares the cell id, then the feedback, then the selected percent, stopping at the first
   * difference. The caller has already ensured that cellEvalToSave has a non-null cell id.
   */
  @SuppressWarnings("boxing")
  private boolean anyFieldsDifferent(final RubricCellEvaluation cellEvalToSave,
                                     final RubricCellEvaluation loadedCellEval)
  {
    boolean different = false;

    if (!cellEvalToSave.getRubricCellId().equals(loadedCellEval.getRubricCellId()))
    {
      different = true;
    }
    if (!different && !FormattedTextUtil.isEqual(cellEvalToSave.getFeedback(), loadedCellEval.getFeedback()))
    {
      different = true;
    }
    if (!different)
    {
      Float toSavePercent = cellEvalToSave.getSelectedPercent();
      Float loadedPercent = loadedCellEval.getSelectedPercent();

      // Exactly one null percent counts as a change; two nulls count as equal.
      if ( (toSavePercent == null && loadedPercent != null) ||
           (toSavePercent != null && loadedPercent == null) )
      {
        different = true;
      }
      else if (toSavePercent != null && loadedPercent != null)
      {
        // BigDecimal built from a float carries the float's exact binary value. For example, 0.1f
        // becomes 0.100000001490116119384765625, which rounds to 0.1000000 at scale 7.
        BigDecimal newPercentDecimal = new BigDecimal(toSavePercent.floatValue());
        BigDecimal existingPercentDecimal = new BigDecimal(loadedPercent.floatValue());

        // Compare both values at a fixed scale of 7 so that float
        // representation noise is not treated as a change.
        newPercentDecimal = newPercentDecimal.setScale(7, RoundingMode.HALF_EVEN);
        existingPercentDecimal = existingPercentDecimal.setScale(7, RoundingMode.HALF_EVEN);
        // BigDecimal.equals also compares scale; both sides were just set to 7, so only the value
        // decides.
        if (!newPercentDecimal.equals(existingPercentDecimal))
        {
          different = true;
        }
      }
    }

    return different;
  }

  /**
   * The returned map is keyed by row id, which is the key saveEvaluation uses to match submitted
   * cell evaluations.
   */
  private Map<Id, RubricCellEvaluation> getExistingMapOfRowIdsToCellEvals(final Id rubricEvalId, final Connection con)
  throws PersistenceException
  {
    return RubricMemberResultFactory.getInstance().getMapOfRowIdsToCellEvals(rubricEvalId, con);
  }

  /**
   * Compares the selections with the rubric's rows. With 3 rows: 2 selections mark the evaluation
   * incomplete but still valid, 4 selections throw, and 3 selections where one is keyed by a row
   * outside the rubric also throw. A rubric with zero rows and an empty map counts as completed; a
   * null map never does.
   */
  @SuppressWarnings("cast")
  private boolean validateCellEvaluations(final RubricMemberResult rmr, final Connection con)
  throws FailedToSaveRubricMemberResultException, PersistenceException
  {
    int numberOfRowsInRubric = 0;
    Set<Id> rowIdSet = null;
    boolean completedCellEvaluation = true;
    if ( (rmr != null) && (rmr.getRubricEvaluation() != null))
    {
      rowIdSet = getCompleteRowIdSet(rmr, con);
      numberOfRowsInRubric = rowIdSet.size(); // each row must have a column selected

      // check if the number of cells in the member result is less than the number of rows.
      // then mark the evaluation as not completed.
      Map<Id, RubricCellEvaluation> cellsSelected = rmr.getRowIdToCellEvaluationMap();

      if ( (cellsSelected == null) || (cellsSelected.size() < numberOfRowsInRubric))
      {
        completedCellEvaluation = false;
      }
      else if (cellsSelected.size() > numberOfRowsInRubric)
      {
        // more cells than rows: throw an exception showing what happened.
        throw new FailedToSaveRubricMemberResultException("Failed to save rubric evaluation because there are more cells selected than rows in the rubric.",
          "MemberResultInvalidCellEvals");
      }
      else
      {
        for (Id rowId : rowIdSet)
        {
          if (null == cellsSelected.get(rowId))
          {
            throw new FailedToSaveRubricMemberResultException("Failed to save rubric evaluation because " +
                                                              "although the number of cells selected is correct there is no cell selected for row id = " + rowId + " and thus the result contains invalid row data.",
                                                              "MemberResultInvalidCellEvals");
          }
        }
      }

      // set whether this evaluation is a completed cell evaluation.
      rmr.getRubricEvaluation().setCompleted(completedCellEvaluation);
    }
    else
    {
      throw new FailedToSaveRubricMemberResultException("Failed to save rubric evaluation because of no evaluation is provided.",
        "MemberResultInsufficientData");
    }
    return completedCellEvaluation;
  }

  /**
   * Prefers the row id set carried by the result. Otherwise it loads the rubric's rows, finding
   * the rubric through the result's link or, if that is missing, through the evaluation's link id.
   */
  private Set<Id> getCompleteRowIdSet(final RubricMemberResult rmr, final Connection con)
  throws FailedToSaveRubricMemberResultException, PersistenceException
  {
    Set<Id> rowIdSet = null;

    if (rmr != null)
    {
      rowIdSet = rmr.getCompleteRowIdSet();

      if (rowIdSet == null)
      {
        RubricLink rubricLink = rmr.getRubricLink();
        if (rubricLink == null)
        {
          // try loading the rubric link by id
          rubricLink = getRubricLinkById(rmr.getRubricEvaluation().getRubricLinkId());
        }

        if (rubricLink == null)
        {
          // no rubric link could be found
          throw new FailedToSaveRubricMemberResultException("Failed to save rubric evaluation because rubric link no longer exists.",
            "MemberResultInvalidRubricLink");
        }
        Id rubricId = rubricLink.getRubricId();

        // Rows come from the database here, not from the result's in-memory definition.
        List<RubricRow> listOfRubricRows = RubricRowDbLoader.Default.getInstance().loadAllByRubricId(rubricId, con);

        rowIdSet = new HashSet<Id>();
        for (RubricRow row : listOfRubricRows)
        {
          rowIdSet.add(row.getId());
        }
      }
    }

    return rowIdSet;
  }

  /**
   * Turns a missing key into null, so the caller can raise its own invalid-link error.
   */
  private RubricLink getRubricLinkById(final Id rubricLinkId) throws PersistenceException
  {
    RubricLink rubricLink = null;
    try
    {
      rubricLink = RubricLinkDbLoader.Default.getInstance().loadById(rubricLinkId);
    }
    catch (KeyNotFoundException kne)
    {
      // no rubric link with that id
      rubricLink = null;
    }
    return rubricLink;
  }

  /**
   * Only builds the transaction; nothing is validated or saved until it is run.
   */
  public DatabaseTransaction getSaveRubricMemberResultTxn(final RubricMemberResult rmr)
  {
    return new SaveRubricMemberResultTxn(rmr);
  }

  /**
   * An inner (non-static) class, so that run can call the enclosing helper's private save method.
   */
  protected class SaveRubricMemberResultTxn extends DatabaseTransaction
  {
    private final RubricMemberResult _rmr;

    public SaveRubricMemberResultTxn(final RubricMemberResult rmr)
    {
      super("save.member.result");
      _rmr = rmr;
    }

    @Override
    public void run(final Connection con)
    throws PersistenceException
    {
      // run declares only PersistenceException, so the other checked exceptions from the save are
      // wrapped, keeping the original as the cause.
      try
      {
        saveRubricMemberResult(_rmr, con);
      }
      catch (RubricNoLongerExistsException rnlee)
      {
        // rubric has been marked for delete
        throw new PersistenceException("Rubric no longer exists for rubric id = " + _rmr.getRubricLink().getRubricId(), rnlee);
      }
      catch (FailedToCreateException ftce)
      {
        throw new PersistenceException("Failed to save rubric member result.", ftce);
      }
      catch (ValidationException rnlee)
      {
        throw new PersistenceException("Failed to save rubric member result due to validation exception.", rnlee);
      }
    }
  }
}
