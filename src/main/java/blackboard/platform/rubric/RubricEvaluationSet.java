/*
 * Connects rubric grading views to the rubric tables. The loading constructor resolves an
 * association entity and an evaluation entity, loads their rubrics and associations, picks a
 * grading rubric and gathers member results for the rubrics the view may show; toJSON then turns
 * that state into a JSON document. The parsing constructor reads such a document back, finds or
 * creates the evaluation entity, and calls persistRubricEvaluation for each rubric, leaving the
 * grading rubric for last. Both paths share the entity ids, the grading rubric id and the member
 * result list, and an inner database transaction reads the outer evaluation entity id to find or
 * create each rubric link.
 */
package blackboard.platform.rubric;

import blackboard.base.FormattedText;
import blackboard.data.ValidationException;
import blackboard.data.rubric.AssociationEntity;
import blackboard.data.rubric.EvaluationEntity;
import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricAssociation;
import blackboard.data.rubric.RubricCell;
import blackboard.data.rubric.RubricCellEvaluation;
import blackboard.data.rubric.RubricEvaluation;
import blackboard.data.rubric.RubricLink;
import blackboard.data.rubric.RubricRow;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.rubric.AssociationEntityDbLoader;
import blackboard.persist.rubric.EvaluationEntityDbLoader;
import blackboard.persist.rubric.EvaluationEntityDbPersister;
import blackboard.persist.rubric.RubricAssociationDbLoader;
import blackboard.persist.rubric.RubricDbLoader;
import blackboard.persist.rubric.RubricEvaluationDbLoader;
import blackboard.persist.rubric.RubricLinkDbLoader;
import blackboard.persist.rubric.RubricLinkDbPersister;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.rubric.common.RubricMemberResult;
import blackboard.util.RequestUtil;
import blackboard.util.StringUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

/**
 * Name:  RubricEvaluationSet
 * Description:  This class is a helper class for rubric grading views.  It understands
 *               how to parse JSON coming from Javascript and is constructed either with
 *               database generated objects and it can provide JSON data for the view
 *               to present. Note this class does cause database operations.
 *
 */
public class RubricEvaluationSet
{
  /**
   * Id of the AssociationEntity that the rubrics hang off. When the constructor gets another
   * entity's id, it resolves that id through the loader. It stays null if resolution fails, and
   * then the loading constructor stops early.
   */
  private Id _associationEntityId;
  /**
   * Holds either an EvaluationEntity id or an id typed FAKE_DATA_TYPE. The fake type makes the
   * loading constructor look up results with a null evaluation id. It is also written as
   * evalDataType, so the parsing constructor can use the caller's new id instead.
   */
  private Id _evaluationEntityId;
  /**
   * The JSON most recently produced by toJSON or received by the parsing constructor. The parsing
   * constructor reserializes it when it resets the grading rubric's override.
   */
  private String _lastParsedJson;
  /**
   * Data type given to evaluation ids that are not PkId instances, and to ids made by
   * resetEvaluationId. Its name is what the parsing constructor compares evalDataType against.
   */
  public static final DataType FAKE_DATA_TYPE = new DataType(RubricEvaluationSet.class);

  /**
   * In the loading constructor this holds one result per rubric the view may see, in loaded order.
   * In the parsing constructor it holds one result per rubric that had an edit and has both a link
   * and an association.
   */
  private List<RubricMemberResult> _rubricMemberResults = new ArrayList<RubricMemberResult>();
  /**
   * Starts as the rubric with 100 percent of the grade, or else the first loaded rubric. Any link
   * flagged used-for-grading then overrides it. When parsing, it is set from the rubric at
   * grading_rubric_index.
   */
  private Id _gradingRubricId = null;
  /**
   * Stays null when the association entity cannot be resolved or the load fails.
   */
  private List<Rubric> _associatedRubrics = null;
  /**
   * Keyed by rubric id, so if two associations share a rubric, the one loaded later replaces the
   * earlier.
   */
  private Map<Id, RubricAssociation> _associations = new HashMap<Id, RubricAssociation>();
  /**
   * Max value passed in by the caller. When it is non-null, toJSON writes it instead of each
   * evaluation's stored max value.
   */
  private String _maxValue = null;
  /**
   * Becomes true only once at least one member result exists. While it is false, toJSON returns an
   * empty string.
   */
  private boolean _possibleEvaluation = false;
  private boolean _isGraded = false;

  /**
   * Defaults to the student-only view. When the view's getShowAllRubrics is true, every visibility
   * check is skipped.
   */
  private RubricGradingView _view = RubricGradingView.STUDENTONLY;

  /**
   * Keys shared by toJSON and the parsing constructor. Renaming one breaks the round trip unless
   * the JSON on the other side changes too.
   */
  private static final String RUBRIC_EVAL_ID = "rubricEvalId";
  private static final String RUBRIC_ID = "id";
  private static final String RUBRIC_TITLE = "title";
  private static final String RUBRICS = "rubrics";
  private static final String ROWS = "rows";
  private static final String ROW_ID = "row_id";
  private static final String CELL_ID = "cell_id";
  private static final String FEEDBACK = "feedback";
  private static final String SELECTED_PERCENT = "selected_percent";
  private static final String CALCULATED_PERCENT = "calculated_percent";
  private static final String TOTAL_VALUE = "total_value";
  private static final String MAX_VALUE = "max_value";
  private static final String OVERRIDE_VALUE = "override_value";
  private static final String RUBRIC_CELL_EVAL = "rubric_cell_eval";
  private static final String CLIENT_CHANGED = "client_changed";
  private static final String EVAL_ENTITY_ID = "evalEntityId";
  private static final String EVAL_DATA_TYPE = "evalDataType";
  private static final String ASSOC_ENTITY_ID = "assocEntityId";
  private static final String HIDDEN = "hidden";
  private static final String GRADING_RUBRIC_INDEX = "grading_rubric_index";
  
  
  public boolean isPossibleEvaluation()
  {
    return _possibleEvaluation;
  }

  /**
   * Returns the live list rather than a copy, so later additions made by parsing are visible to
   * callers.
   */
  public List<RubricMemberResult> getRubricMemberResults()
  {
    return _rubricMemberResults;
  }
  
  /**
   * Returns the last JSON that was parsed to persist the evaluations.  This should not
   * be modified and returned to Javascript (use toJSON()) instead.
   */
  public String getLastParsedJson()
  {
    return _lastParsedJson;
  }

  public List<Rubric> getAssociatedRubrics()
  {
    return _associatedRubrics;
  }

  public Map<Id, RubricAssociation> getAssociations()
  {
    return _associations;
  }
  
  public Id getGradingRubricId()
  {
    return _gradingRubricId;
  }

  /**
   * Constructor for case where we have an existing evaluation in the database
   */
  public RubricEvaluationSet(Id originalAssocId, Id originalEvaluationId, String maxValue, RubricGradingView view, boolean isGraded)
  {
    // Delegates with a null reviewer and respondent, which are passed through to
    // RubricMemberResultManager unchanged.
    this(originalAssocId, originalEvaluationId, maxValue, view, isGraded, null, null);
  }
  
  /**
   * Constructor for case where we have an existing evaluation in the database
   */
  public RubricEvaluationSet(Id originalAssocId, Id originalEvaluationId, String maxValue, RubricGradingView view, boolean isGraded, Id reviewer, Id respondent)
  {
    // These two are set before any early return, so they hold even when loading stops.
    _isGraded = isGraded;
    _view = view;
    // Without a valid association id the set stays empty and toJSON returns an empty string.
    if (!Id.isValid(originalAssocId)) return;
    // An invalid evaluation id is replaced by a new id of the EvaluationEntity type, so the type
    // check below keeps it as it is.
    if (!Id.isValid(originalEvaluationId)) originalEvaluationId = Id.newId(EvaluationEntity.DATA_TYPE);
    // An AssociationEntity id is used directly. Any other type is treated as an entity object id
    // that must be mapped to its association entity.
    if (originalAssocId.getDataType().equals(AssociationEntity.DATA_TYPE))
    {
      _associationEntityId = originalAssocId;
    }
    else
    {
      // lookup associated entity
      try
      {
        AssociationEntity assocEntity = AssociationEntityDbLoader.Default.getInstance().loadByEntityObjectId(originalAssocId);
        _associationEntityId = assocEntity.getId();
      }
      catch (KeyNotFoundException knfe)
      {
        // No association entity means no rubrics are attached, so the set stays empty and nothing
        // is logged.
        return;
      }
      catch (PersistenceException pe)
      {
        LogServiceFactory.getInstance().logError("Failed to load association entity for " + originalAssocId, pe);
        return;
      }
    }
    
    // EvaluationEntity ids and fake ids are kept as given. Other types are mapped to their
    // evaluation entity.
    if (originalEvaluationId.getDataType().equals(EvaluationEntity.DATA_TYPE) || originalEvaluationId.getDataType().equals(FAKE_DATA_TYPE))
    {
      _evaluationEntityId = originalEvaluationId;
    }
    else
    {
      try
      {
        EvaluationEntity evalEntity = EvaluationEntityDbLoader.Default.getInstance().loadByEntityObjectId(originalEvaluationId);
        _evaluationEntityId = evalEntity.getId();
      }
      catch (KeyNotFoundException ex)
      {
        // When no evaluation entity exists yet, the raw object id is kept. Its type name then goes
        // into evalDataType, and the parsing constructor can create the entity through
        // getOrCreateEvaluationEntity.
        _evaluationEntityId = originalEvaluationId;
      }
      catch (PersistenceException pe)
      {
        LogServiceFactory.getInstance().logError("Failed to load evaluation entity for " + originalAssocId, pe);
        return;
      }
    }
    
    // Ids not backed by a database key get the fake type, so the lookups below pass null instead
    // of them.
    if (!(_evaluationEntityId instanceof PkId)) 
    {
      _evaluationEntityId.setDataType(RubricEvaluationSet.FAKE_DATA_TYPE);
    }
    
    try
    {
      // A failure here is logged and leaves _associatedRubrics null. That skips the grading rubric
      // search, and the constructor then returns at the bail-out below.
      _associatedRubrics = RubricDbLoader.Default.getInstance().loadAllByAssociatedEntityId(_associationEntityId);
      List<RubricAssociation> associations = RubricAssociationDbLoader.Default.getInstance().loadAllByAssociationEntityId(_associationEntityId);
      for (RubricAssociation association : associations)
      {
        _associations.put(association.getRubricId(), association);
      }
    }
    catch (PersistenceException pe)
    {
      LogServiceFactory.getInstance().logError("Failed to load associated rubrics for " + _associationEntityId, pe);
    }
    
    // find a rubric with 100% of the grade
    Rubric gradingRubric = null;
    // Looks for an association carrying 100 percent of the grade whose rubric is in the loaded
    // list. If several match, the last one in map iteration order wins.
    if (_associatedRubrics != null && _associatedRubrics.size() > 0 && _associations != null)
    {
      for (RubricAssociation r : _associations.values())
      {
        if (r.getPercentOfGrade().intValue() == 100)
        {
          Id rubricId = r.getRubricId();
          for (Rubric rubric : _associatedRubrics)
          {
            if (rubric.getId().equals(rubricId))
            {
              gradingRubric = rubric;
            }
          }
        }
      }
      // For example, with two rubrics at 40 and 60 percent nothing matches, and the first loaded
      // rubric becomes the grading rubric.
      if (gradingRubric == null)
      {
        // just take the first one
        gradingRubric = _associatedRubrics.get(0);
      }
    }
    
    // With no rubrics, _maxValue stays null and _possibleEvaluation stays false.
    if (gradingRubric == null) return;  // bail out if there isn't one
    
    _gradingRubricId = gradingRubric.getId();

    try
    {
      // get the rubric evaluation associated with the evaluation
      Id evalIdToUse = _evaluationEntityId;
      // A fake evaluation id has no stored results or links, so the lookups get null.
      if (evalIdToUse.getDataType().equals(FAKE_DATA_TYPE))
      {
        evalIdToUse = null;
      }
      for (Rubric associatedRubric : _associatedRubrics)
      {
        RubricAssociation association = _associations.get(associatedRubric.getId());
        // Rubrics the view may show get their member result. Hidden ones only have their link
        // checked, so a hidden rubric that was used for grading still sets _gradingRubricId.
        if (_view.getShowAllRubrics() || checkThatStudentCanSee(association, isGraded))
        {
          // reviewer and respondent come from the seven-argument constructor; they are null when
          // the shorter constructor is used.
          RubricMemberResult rubricMemberResult = RubricMemberResultManager.getInstance().getRubricMemberResult(associatedRubric.getId(), evalIdToUse, reviewer, respondent);
          if (rubricMemberResult != null)
          {
            if (_view.getShowAllRubrics() || checkThatStudentCanSee(association, isGraded))
            {
              _rubricMemberResults.add(rubricMemberResult);
            }
            RubricLink rubricLink = rubricMemberResult.getRubricLink();
            // A link flagged for grading overrides the earlier choice. The last flagged link in
            // rubric order wins.
            if (rubricLink != null && rubricLink.getUsedForGrading())
            {
              _gradingRubricId = rubricLink.getRubricId();
            }
          }
        }
        else
        {
          // determine if we have been graded against this rubric
          try
          {
            RubricLink rubricLink = RubricLinkDbLoader.Default.getInstance().loadByRubricIdAndEvalEntityIdAndSubAssocId(associatedRubric.getId(), evalIdToUse, null, null);
            if (rubricLink != null)
            {
              if (rubricLink.getUsedForGrading())
              {
                _gradingRubricId = rubricLink.getRubricId();
              }
            }
          }
          catch (PersistenceException pe)
          {
            // A failure for one rubric is logged, and the loop goes on to the next rubric.
            LogServiceFactory.getInstance().logError("Failed to load rubric link for rubric " + associatedRubric.getId(), pe);
          }
        }
      }
    }
    catch (PersistenceException pe)
    {
      // A failure from the member result manager ends the loop but keeps the results gathered so
      // far.
      LogServiceFactory.getInstance().logError("Failed to load rubricmemberresult for " + _associationEntityId, pe);
    }
    
    // Set only when loading reaches this point; every early return leaves it null.
    _maxValue = maxValue;

    if (!_rubricMemberResults.isEmpty())
    {
      _possibleEvaluation = true;
    }
  }

  /**
   * This constructor accepts a JSON input string that is expected to be in the
   * same format as that produced by toJSON().
   * @param json
   * @param savedScore - the score that was saved for this evaluation
   * @param newEvaluationId - the id to use for the evaluation when the JSON carries the fake data type
   */
  public RubricEvaluationSet(String json, Float savedScore, Id newEvaluationId)
      throws PersistenceException
  {
    // Kept as received unless the grading rubric's override is reset below.
    _lastParsedJson = json;
    // The cast fails with ClassCastException if the text is a JSON array. Later, getString throws
    // JSONException for any key that is absent.
    JSONObject rubricEvaluationCollection = (JSONObject) JSONSerializer.toJSON(json);
    
    String assocEntId = rubricEvaluationCollection.getString(ASSOC_ENTITY_ID);
    // A missing association id stops parsing before any database work.
    if (RequestUtil.isNull(assocEntId)) return;
    _associationEntityId = Id.generateId(AssociationEntity.DATA_TYPE, assocEntId);
    
    String evalEntId = rubricEvaluationCollection.getString(EVAL_ENTITY_ID);
    if (RequestUtil.isNull(evalEntId)) return;
    
    String evalEntityType = rubricEvaluationCollection.getString(EVAL_DATA_TYPE);
    // Mirrors evalDataType from toJSON. The fake type means no entity existed when the JSON was
    // built, so the caller's newEvaluationId is used. The EvaluationEntity type rebuilds that id.
    // Any other type name is mapped through EvaluationEntity.Type to rebuild the original object
    // id.
    if (evalEntityType.equalsIgnoreCase(FAKE_DATA_TYPE.getName()))
    {
      _evaluationEntityId = newEvaluationId;  // the fake data type was used so we want id to be what's passed in
    }
    else if (evalEntityType.equalsIgnoreCase(EvaluationEntity.DATA_TYPE.getName()))
    {
      _evaluationEntityId = Id.generateId(EvaluationEntity.DATA_TYPE, evalEntId);
    }
    else
    {
      _evaluationEntityId = Id.generateId(EvaluationEntity.Type.fromDataTypeName(evalEntityType).getDataType(), evalEntId);
    }
    
    // get/create an evaluation entity for this id so we have something to tie rubrics to
    EvaluationEntity evalEntity = getOrCreateEvaluationEntity(_evaluationEntityId);
    
    // the new evaluation id may map to a different entity type than the one loaded
    if (Id.isValid(newEvaluationId))
    {
      // verify that they are the same entity type
      String haveMapping = EvaluationEntity.Type.fromDataType(evalEntity.getEntityDataType()).getMappingName();
      String newMapping = EvaluationEntity.Type.fromDataType(newEvaluationId.getDataType()).getMappingName();
      // Example: if the loaded entity's type maps to one mapping name and newEvaluationId's type
      // maps to another, the entity for newEvaluationId is fetched or created and used instead.
      if (!haveMapping.equals(newMapping))
      {
        // use new evaluation entity
        evalEntity = getOrCreateEvaluationEntity(newEvaluationId);
      }
    }
    // From here on, every rubric link is tied to this id. The transaction reads it from this
    // field, so it must not change while the rubrics below are persisted.
    _evaluationEntityId = evalEntity.getId();  // updates entity id to possibly changed value
    
    // A whole number indexing the rubrics array. Integer.valueOf throws NumberFormatException for
    // anything else, and a null marker means there is no grading rubric.
    Integer gradingRubricIndex = parseJavascriptIntNumber(rubricEvaluationCollection.getString(GRADING_RUBRIC_INDEX));
    JSONArray rubricArray = rubricEvaluationCollection.getJSONArray(RUBRICS);
    
    boolean needToUpdateParsedJson = false;
    
    // Non-grading rubrics go first with isGraded false, so their links are saved with the grading
    // flag cleared before the grading rubric's link is set.
    for (int i = 0; i < rubricArray.size(); i++)
    {
      if (gradingRubricIndex == null || i != gradingRubricIndex) persistRubricEvaluation(rubricArray.getJSONObject(i), false, savedScore);  // don't update the grading rubric
    }
    
    // The grading rubric is persisted last with isGraded true. The short-circuit skips it entirely
    // when no index was sent.
    boolean useSavedEvaluation = gradingRubricIndex != null && persistRubricEvaluation(rubricArray.getJSONObject(gradingRubricIndex), true, savedScore);
    if (useSavedEvaluation)
    {
      needToUpdateParsedJson = true;
    }
    
    // persistRubricEvaluation edited the grading rubric's JSON object in place. Reserializing the
    // whole collection captures the new override_value and client_changed.
    if (needToUpdateParsedJson)
    {
      // the override value of the grading rubric was reset to the saved score, so the stored JSON changed
      _lastParsedJson = rubricEvaluationCollection.toString();
    }
  }

  /**
   * Builds the document the parsing constructor reads back. It holds the entity ids and type name,
   * the index of the grading rubric within the result list, and for each rubric either its
   * evaluation fields and one entry per definition row, or a hidden flag. Absent values are
   * written as the string "null".
   */
  public String toJSON()
  {
    if (!_possibleEvaluation)
      return "";
    JSONObject rubricGradingData = new JSONObject();
    rubricGradingData.put(ASSOC_ENTITY_ID, _associationEntityId.toExternalString());
    rubricGradingData.put(EVAL_ENTITY_ID, _evaluationEntityId.toExternalString());
    rubricGradingData.put(EVAL_DATA_TYPE, _evaluationEntityId.getDataType().getName());
    
    Integer gradedRubricIndex = null;
    
    JSONArray rubricArray = new JSONArray();
    if (_rubricMemberResults != null && _rubricMemberResults.size() > 0)
    {
      for (int rubricIndex = 0; rubricIndex < _rubricMemberResults.size(); rubricIndex++)
      {
        RubricMemberResult rubricMemberResult = _rubricMemberResults.get(rubricIndex);
        // The index counts positions in _rubricMemberResults. If the grading rubric is not in that
        // list, the index stays null and is written as "null".
        if (rubricMemberResult.getRubric().getId().equals(_gradingRubricId))
        {
          gradedRubricIndex = rubricIndex;
        }
        Rubric rubric = rubricMemberResult.getRubric();
        RubricEvaluation rubricEvaluation = rubricMemberResult.getRubricEvaluation();
        
        JSONObject associatedRubric = new JSONObject();
        associatedRubric.put(RUBRIC_ID, rubric.getId().toExternalString());
        associatedRubric.put(RUBRIC_TITLE, rubric.getTitle());
        // Each entry starts as unchanged. persistRubricEvaluation rebuilds an evaluation only for
        // entries whose client_changed is "true", or whose override it resets.
        associatedRubric.put(CLIENT_CHANGED, "false");
        
        // In a restricted view, the grade shows only when the item is graded and the association
        // allows both display after grading and display of the graded rubric. Otherwise only id,
        // title, client_changed and hidden are sent.
        if (_view.getShowAllRubrics() || checkThatStudentCanSeeGrade(_associations.get(rubric.getId()), _isGraded))
        {
          associatedRubric.put(RUBRIC_EVAL_ID, rubricEvaluation != null ? rubricEvaluation.getId().toExternalString() : "null");
          associatedRubric.put(FEEDBACK, rubricEvaluation != null ? (rubricEvaluation.getComments() != null ? rubricEvaluation.getComments().getText() : "null") : "null");
          associatedRubric.put(TOTAL_VALUE, rubricEvaluation != null ? (rubricEvaluation.getTotalValue() != null ? rubricEvaluation.getTotalValue().toString() : "null") : "null");
          
          // The override is formatted for the user's locale, matching parseUserEnteredNumber on
          // the way back. The other numbers use toString, which parseJavascriptNumber reads.
          associatedRubric.put(OVERRIDE_VALUE, (rubricEvaluation != null && rubricEvaluation.getOverrideValue() != null) ? LocaleManagerFactory.getInstance().getLocale().formatNumber(rubricEvaluation.getOverrideValue().floatValue()) : "null");
          associatedRubric.put(CALCULATED_PERCENT, rubricEvaluation != null ? 
              (rubricEvaluation.getCalculatedPercent() != null ? rubricEvaluation.getCalculatedPercent().toString() : "null")
              : "null");
          // The caller's max value takes precedence over the value stored on the evaluation.
          associatedRubric.put(MAX_VALUE, _maxValue != null ? _maxValue :
              (rubricEvaluation != null ? 
                  (rubricEvaluation.getMaxValue() != null ? rubricEvaluation.getMaxValue().toString() : "null") 
                  : "null"));
          
          JSONArray rubricRowArray = new JSONArray();
          Map<Id, RubricCellEvaluation> evalCellMap = rubricMemberResult.getRowIdToCellEvaluationMap();
          // One entry per definition row, in definition order, even when no cell was chosen. Such
          // rows carry "null" for the cell, the cell evaluation and the feedback.
          for (RubricRow rubricRow : rubricMemberResult.getRubricDefinition().getRowList())
          {
            RubricCellEvaluation cellEvaluation = null;
            if (evalCellMap != null)
            {
              cellEvaluation = evalCellMap.get(rubricRow.getId());
            }
            
            JSONObject rubricCellEval = new JSONObject();
            rubricCellEval.put(ROW_ID, rubricRow.getId().toExternalString());
            rubricCellEval.put(CELL_ID, cellEvaluation != null ? cellEvaluation.getRubricCellId().toExternalString() : "null");
            rubricCellEval.put(RUBRIC_CELL_EVAL, cellEvaluation != null ? cellEvaluation.getId().toExternalString() : "null");
            rubricCellEval.put(FEEDBACK, cellEvaluation != null ? (cellEvaluation.getFeedback() != null ? cellEvaluation.getFeedback().getText() : "null") : "null");
            
            if (cellEvaluation != null && cellEvaluation.getSelectedPercent() != null)
            {
              // Fixes the percent at seven decimals in plain notation. For example, 0.5f gives
              // 0.5000000, and a float near one third gives 0.3333333 after HALF_EVEN rounding of
              // its exact binary value.
              BigDecimal selectedPercentDecimal = new BigDecimal(cellEvaluation.getSelectedPercent().floatValue());
              selectedPercentDecimal = selectedPercentDecimal.setScale(7, RoundingMode.HALF_EVEN);
              rubricCellEval.put(SELECTED_PERCENT, selectedPercentDecimal.toPlainString());
            }
            else
            {
              rubricCellEval.put(SELECTED_PERCENT, "null");
            }
            rubricRowArray.add(rubricCellEval);
          }
          associatedRubric.put(ROWS, rubricRowArray);
          
        }
        else
        {
          // Hidden entries leave out the evaluation id, values, feedback and rows, so withheld
          // grades are not sent.
          associatedRubric.put(HIDDEN, true);
        }
        
        rubricArray.add(associatedRubric);
      }
    }
    // Written as the string "null" when none of the listed rubrics is the grading rubric.
    rubricGradingData.put(GRADING_RUBRIC_INDEX, gradedRubricIndex != null ? gradedRubricIndex : "null");
    rubricGradingData.put(RUBRICS, rubricArray);
    
    // Also replaces _lastParsedJson, so getLastParsedJson returns the latest JSON in either
    // direction.
    _lastParsedJson = rubricGradingData.toString();
    return _lastParsedJson;
  }
  
  /**
   * Attempts to persist a rubric evaluation.
   * 
   * @param rubricEvaluation - the json representing the evaluation
   * @param isGraded - whether the associated rubric was set for grading
   * @param savedScore - the score that was saved for this evaluation
   * @return whether the override value was reset to the saved score
   * @throws PersistenceException
   */
  private boolean persistRubricEvaluation(JSONObject rubricEvaluation, boolean isGraded, Float savedScore)
    throws PersistenceException
  {
    boolean evaluationChanged = false;
    boolean changeOverride = false;
    // Only a case-insensitive "true" marks the rubric as edited.
    String evaluationChangedStr = rubricEvaluation.getString(CLIENT_CHANGED);
    if (StringUtil.isEqualIgnoreCase(evaluationChangedStr, "true"))
    {
      evaluationChanged = true;
    }
    
    String rubricOverrideEnteredByUser = rubricEvaluation.getString(OVERRIDE_VALUE);
    // The override is parsed with the user's locale because toJSON formats it that way. Total and
    // max come back as plain numbers.
    Float rubricOverrideValue = parseUserEnteredNumber(rubricOverrideEnteredByUser);
    Float rubricTotalValue = parseJavascriptNumber(rubricEvaluation.getString(TOTAL_VALUE));
    Float maxValue = parseJavascriptNumber(rubricEvaluation.getString(MAX_VALUE));
    Float rubricCalculatedPercent = null;

    if (isGraded)
    {
      // compare the saved score against the override value of the rubric (or, if there is no override,
      // against the total value of the rubric); a mismatch resets the override to the saved score
      if (savedScore != null)
      {
        // Float.equals compares exact values. With a saved score of 8.0, no override and a total
        // of 7.5, the values differ, so the override becomes 8.0. A saved 8.0 with an override of
        // 8.0 is left alone, and a null saved score never resets anything.
        if ((rubricOverrideValue == null && (rubricTotalValue == null || !rubricTotalValue.equals(savedScore)))
            || (rubricOverrideValue != null && !rubricOverrideValue.equals(savedScore)))
        {
          changeOverride = true;
        }
      }
      if (changeOverride)
      {
        // causes the client to pick it up so we can reset the displayed value
        rubricOverrideValue = savedScore;
        // element replaces the key in the same JSON object the constructor holds, which is why the
        // constructor regenerates _lastParsedJson.
        rubricEvaluation.element(OVERRIDE_VALUE, rubricOverrideValue.toString());
        // Flags the entry as changed in the JSON too, so the reserialized document matches what is
        // built here.
        rubricEvaluation.element(CLIENT_CHANGED, "true");
        evaluationChanged = true;
      }
    }
    
    RubricLink rubricLink = null;
    
    String rubricIdString = rubricEvaluation.getString(RUBRIC_ID);
    Id rubricId = Id.generateId(Rubric.DATA_TYPE, rubricIdString);    
    
    if (isGraded)
    {
      // Records the grading rubric chosen in the JSON, so getGradingRubricId reflects it after
      // parsing.
      _gradingRubricId = rubricId; // save this in case the one we started with really wasn't the one the user selected
    }    
    
    // With an empty rubric id the link transaction is skipped. rubricLink then stays null, and
    // nothing more is done for this rubric.
    if (StringUtil.notEmpty(rubricIdString))
    {
      // toggle the used for grading setting in this case
      ConnectionManager connMgr = ConnectionManager.getDefaultInstance();
      try
      {
        // The link is found or created and its flag set inside one transaction. A
        // ValidationException is logged and leaves rubricLink null, which stops this rubric.
        RubricEvaluationSetTransaction txn = new RubricEvaluationSetTransaction(isGraded, rubricId);
        connMgr.performTransaction(txn);
        
        rubricLink = (RubricLink)txn.getResult();
      }
      catch (ValidationException e)
      {
        LogServiceFactory.getInstance().logError("Error persisting rubric_link", e);
      }
    }
    
    // The link's grading flag follows the JSON even for unchanged rubrics. The evaluation is
    // rebuilt only when the entry changed or its override was reset.
    if (rubricLink != null && (evaluationChanged || changeOverride))
    {
      List<RubricAssociation> rubricAssociations = RubricAssociationDbLoader.Default.getInstance().
          loadAllByRubricIdAndAssociationEntityId(rubricId, _associationEntityId);

      if (!rubricAssociations.isEmpty())
      {
        RubricEvaluation rubricEval = null;
        String rubricEvalIdString = rubricEvaluation.getString(RUBRIC_EVAL_ID);
        // A missing evaluation id starts a new RubricEvaluation with no reviewer or respondent
        // names.
        if (RequestUtil.isNull(rubricEvalIdString))         // then create a new RubricEval
        {
          rubricEval = new RubricEvaluation();
          rubricEval.setReviewerUserName(null);
          rubricEval.setRespondentUserName(null);
        }
        else  // load the existing RubricEval
        {
          rubricEval = RubricEvaluationDbLoader.Default.getInstance().loadById(
              Id.generateId(RubricEvaluation.DATA_TYPE, rubricEvalIdString));
          // An evaluation loaded for another link is pointed at this link and its id is unset, so
          // the result no longer carries the other record's id.
          if (!rubricEval.getRubricLinkId().equals(rubricLink.getId()))
          {
            rubricEval.setRubricLinkId(rubricLink.getId());
            rubricEval.setId(Id.UNSET_ID);
          }
        }

        // When several associations exist for this rubric and association entity, only the first
        // one loaded is used.
        rubricEval.setRubricAssociationId(rubricAssociations.get(0).getId());

        String rubricFeedback = rubricEvaluation.getString(FEEDBACK);
        if (RequestUtil.isNotNull(rubricFeedback))
        {
          rubricEval.setComments(new FormattedText(rubricFeedback, FormattedText.Type.SMART_TEXT));
        }
        else
        {
          rubricEval.setComments(null);
        }

        // The calculated percent is taken as sent; nothing here recomputes it from the cells.
        rubricCalculatedPercent = parseJavascriptNumber(rubricEvaluation.getString(CALCULATED_PERCENT));
        rubricEval.setOverrideValue(rubricOverrideValue);
        rubricEval.setTotalValue(rubricTotalValue);
        rubricEval.setCalculatedPercent(rubricCalculatedPercent);
        rubricEval.setMaxValue(maxValue);

        // Keyed by row id, so a row id repeated in the JSON keeps only its later cell.
        Map<Id, RubricCellEvaluation> rubricCellEvals = new HashMap<Id, RubricCellEvaluation>();

        JSONArray rubricRowsArray = rubricEvaluation.getJSONArray(ROWS);
        for (int i = 0; i < rubricRowsArray.size(); i++)
        {
          JSONObject rubricEvalRow = rubricRowsArray.getJSONObject(i);
          String rubricEvalRowId = rubricEvalRow.getString(ROW_ID);
          String rubricEvalCellId = rubricEvalRow.getString(CELL_ID);
          String rubricEvalCellFeedback = rubricEvalRow.getString(FEEDBACK);
          String rubricEvalCellSelectedPercent = rubricEvalRow.getString(SELECTED_PERCENT);

          // Rows with no chosen cell produce no cell evaluation.
          if (RequestUtil.isNotNull(rubricEvalCellId))
          {
            RubricCellEvaluation rubricCellEval = new RubricCellEvaluation();
            rubricCellEval.setRubricRowId(Id.generateId(RubricRow.DATA_TYPE, rubricEvalRowId));
            rubricCellEval.setRubricCellId(Id.generateId(RubricCell.DATA_TYPE, rubricEvalCellId));
            if (RequestUtil.isNotNull(rubricEvalCellFeedback))
            {
              rubricCellEval.setFeedback(new FormattedText(rubricEvalCellFeedback, FormattedText.Type.SMART_TEXT));
            }
            else
            {
              rubricCellEval.setFeedback(null);
            }

            if (RequestUtil.isNotNull(rubricEvalCellSelectedPercent))
            {
              // new Float throws NumberFormatException for text that is not a number. The
              // seven-decimal plain strings from toJSON parse here.
              rubricCellEval.setSelectedPercent(new Float(rubricEvalCellSelectedPercent));
            }
            else
            {
              rubricCellEval.setSelectedPercent(null);
            }

            rubricCellEvals.put(Id.generateId(RubricRow.DATA_TYPE, rubricEvalRowId), rubricCellEval);
          }
        }

        // Records the evaluation built from the JSON, together with its link and cell evaluations,
        // and marks the set as holding an evaluation.
        _rubricMemberResults.add(new RubricMemberResult(null, rubricLink, rubricEval, rubricCellEvals, null, null));
        _possibleEvaluation = true;
      }
      else  // We didn't find a rubric association between the rubric and the submit; don't persist
      {
        // The rubric's link is already updated at this point, but no evaluation result is added
        // for it.
        LogServiceFactory.getInstance().logError("no rubric association found between " + rubricId + " and association entity " + _associationEntityId);
      }
    }
    // Tells the constructor whether this JSON object was edited in place.
    return changeOverride;
  }

  
  /**
   * inner class to handle the transaction of toggling rubrics used for grading
   */
  private class RubricEvaluationSetTransaction extends DatabaseTransaction
  {
    /**
     * The class is non-static, so run reads the outer _evaluationEntityId at the time each
     * transaction runs.
     */
    private final boolean _graded;
    private final Id _rubricId;
    
    public RubricEvaluationSetTransaction(boolean isGraded, Id rubricId)
    {
      super("RubricEvaluationSetTransaction");
      _graded = isGraded;
      _rubricId = rubricId;
    }

    /**
     * Finds the link for this rubric and evaluation entity and sets its grading flag. When none
     * exists, it creates one at the rubric's current version. The link ends up in _result for the
     * caller.
     */
    @Override
    public void run(Connection con) throws PersistenceException, ValidationException
    {
      RubricLink rubricLink = null;
      try
      {
        rubricLink = RubricLinkDbLoader.Default.getInstance().loadByRubricIdAndEvalEntityIdAndSubAssocId(
            _rubricId, _evaluationEntityId, null);
        // A null result is turned into KeyNotFoundException, so both not-found cases go to the
        // create branch.
        if (rubricLink == null) throw new KeyNotFoundException("rubricId=" + _rubricId + ", evaluationEntityId=" + _evaluationEntityId);

        rubricLink.setUsedForGrading(_graded);
        try
        {
          // A ValidationException on save is logged, and the link with its changed flag is still
          // returned.
          RubricLinkDbPersister.Default.getInstance().persist(rubricLink);
        }
        catch (ValidationException e)
        {
          LogServiceFactory.getInstance().logError("Failed to update rubric link for rubric " + _rubricId + " and evaluation entity " + _evaluationEntityId, e);
        }
      }
      catch (KeyNotFoundException knfe)
      {
        // persist a new rubric link
        RubricLink newRubricLink = new RubricLink();
        Rubric rubric = RubricDbLoader.Default.getInstance().loadById(_rubricId);
        newRubricLink.setEvalEntityId(_evaluationEntityId);
        newRubricLink.setRubricId(_rubricId);
        // The new link records the rubric version it was created against.
        newRubricLink.setVersion(rubric.getVersion());
        newRubricLink.setUsedForGrading(_graded);
        try
        {
          RubricLinkDbPersister.Default.getInstance().persist(newRubricLink);
          // Set only after a successful save, so a failed save leaves the result null and the
          // caller skips the evaluation.
          rubricLink = newRubricLink;
        }
        catch (ValidationException e)
        {
          LogServiceFactory.getInstance().logError("Failed to persist rubric link for rubric " + _rubricId + " and evaluation entity " + _evaluationEntityId, e);
        }
      }
      _result = rubricLink;
      // Only the grading rubric's link is passed to updateOtherUsedForGrading; every other call
      // stops after storing the result.
      if (_graded)
      {
        RubricLinkDbPersister.Default.getInstance().updateOtherUsedForGrading(rubricLink);
      }
    }
  }
  
  /**
   * get/create an evaluation entity for this id so we have something to tie rubrics to
   * 
   * @param evalIdLookup
   * @return evaluation entity for the id
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  private EvaluationEntity getOrCreateEvaluationEntity(Id evalIdLookup)
  throws KeyNotFoundException, PersistenceException
  {
    EvaluationEntity evalEntity;
    // EvaluationEntity ids are loaded directly and throw KeyNotFoundException if absent. Any other
    // id is treated as an entity object id, and an evaluation entity is created for it on first
    // use.
    if (evalIdLookup.getDataType().equals(EvaluationEntity.DATA_TYPE))
    {
      evalEntity = EvaluationEntityDbLoader.Default.getInstance().loadById(evalIdLookup);
    }
    else
    {
      try
      {
        evalEntity = EvaluationEntityDbLoader.Default.getInstance().loadByEntityObjectId(evalIdLookup);
      }
      catch (KeyNotFoundException knfe)
      {
        // create one
        try
        {
          EvaluationEntity newEvalEntity = new EvaluationEntity();
          newEvalEntity.setEntityId(evalIdLookup);
          EvaluationEntityDbPersister.Default.getInstance().persist(newEvalEntity);
          evalEntity = newEvalEntity;
        }
        catch (Exception ve)
        {
          // Any failure while creating, including a ValidationException, is rethrown as
          // PersistenceException, so callers handle a single exception type.
          throw new PersistenceException("Failed to persist evaluation entity for object with id " + evalIdLookup.toExternalString(), ve);
        }
      }
    }
    return evalEntity;
  }
  
  public void resetEvaluationId()
  {
    // A fresh fake-typed id makes toJSON write the fake type, so the parsing constructor takes its
    // newEvaluationId instead.
    _evaluationEntityId = Id.newId(FAKE_DATA_TYPE);
  }

  /**
   * Determine if student is able to see a rubric.
   */
  private boolean checkThatStudentCanSee(RubricAssociation association, boolean isGraded)
  {
    // A null association hides the rubric. Otherwise it is visible when shown before grading, or
    // after grading once isGraded holds; displayAfterGrading with isGraded false stays hidden.
    if (association != null)
    {
      if (association.getDisplayBeforeGrading())
      {
        return true;
      }
      else if (association.getDisplayAfterGrading() && isGraded)
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Determine if student can see a grade (only relevant if they can see rubric).
   */
  private boolean checkThatStudentCanSeeGrade(RubricAssociation association, boolean isGraded)
  {
    // All three conditions must hold; display before grading alone never reveals the grade.
    if (isGraded && association.getDisplayAfterGrading() && association.getDisplayGradedRubric())
    {
      return true;
    }
    return false;
  }
  
  
  private Float parseUserEnteredNumber(String str)
  {
    // A null marker gives null, meaning no override. Other text is parsed by the user's locale
    // rules.
    if (RequestUtil.isNull(str)) return null;
    return LocalizationUtil.parseNumberAsFloat(str);
  }
  
  
  private Float parseJavascriptNumber(String str)
  {
    if (RequestUtil.isNull(str)) return null;
    // Accepts forms such as 7.5, -3 or 1e2. A locale-style 7,5 throws NumberFormatException.
    return new Float(str);  // Java understands the Javascript format just fine
  }
  
  private Integer parseJavascriptIntNumber(String str)
  {
    if (RequestUtil.isNull(str)) return null;
    // Only whole numbers parse; text such as 2.0 throws NumberFormatException.
    return Integer.valueOf(str);  // Java understands the Javascript format just fine
  }
}
