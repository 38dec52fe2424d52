package blackboard.platform.rubric.common;

import blackboard.base.FormattedText;
import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricCell;
import blackboard.data.rubric.RubricCellEvaluation;
import blackboard.data.rubric.RubricEvaluation;
import blackboard.data.rubric.RubricLink;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.util.CompareUtil;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Holds one reviewer's evaluation of one respondent against a rubric definition. When the
 * evaluation is null, most getters return defaults and most setters do nothing.
 */
public class RubricMemberResult
{
  /**
   * Constructor for RubricMemberResult class
   * @param rubricDefinition the rubric model
   * @param rubricLink the rubric link for the associated grid
   * @param evaluation the rubric evaluation data
   * @param rowIdToCellEvalMap rows to evaluated cells mapping data
   * @param reviewer the reviewer
   * @param respondent the respondent
   */
  public RubricMemberResult(RubricDefinition rubricDefinition, 
                            RubricLink rubricLink,
                            RubricEvaluation evaluation,
                            Map<Id, RubricCellEvaluation> rowIdToCellEvalMap,
                            User reviewer,
                            User respondent)
  {
    _rubricDefinition = rubricDefinition;
    _rubricLink = rubricLink;
    _rubricEvaluation = evaluation;
    _rowIdToCellEvaluationMap = rowIdToCellEvalMap;
    _reviewer = reviewer;
    _respondent = respondent;
  }
  
  /**
   * Gets the rubric definition
   * @return RubricDefinition the rubric definition
   */
  public RubricDefinition getRubricDefinition()
  {
    return _rubricDefinition;
  }
  
  /**
   * Sets the rubric definition
   * @param rubricDefinition
   */
  public void setRubricDefinition(RubricDefinition rubricDefinition)
  {
    _rubricDefinition = rubricDefinition;
  }
  
  public Rubric getRubric()
  {
    Rubric rubric = null;
    if (_rubricDefinition != null)
    {
      rubric = _rubricDefinition.getRubric();
    }
    return rubric;
  }
  
  /**
   * Gets the rubric link
   * @return RubricLink
   */
  public RubricLink getRubricLink()
  {
    return _rubricLink;
  }
  
  /**
   * Sets the rubric link
   * @param rubricLink
   */
  public void setRubricLink(RubricLink rubricLink)
  {
    _rubricLink = rubricLink;
  }
  
  /**
   * Gets the rubric evaluation
   * @return RubricEvaluation the rubric evaluation
   */
  public RubricEvaluation getRubricEvaluation()
  {
    return _rubricEvaluation;
  }
  
  /**
   * Sets the rubric evaluation
   * @param rubricEvaluation
   */
  public void setRubricEvaluation(RubricEvaluation rubricEvaluation)
  {
    _rubricEvaluation = rubricEvaluation;
  }
  
  /**
   * Set row Id to evaluated cell mapping data
   * @param rowIdToCellEvaluationMap mapping object
   */
  public void setRowIdToCellEvaluationMap(Map<Id, RubricCellEvaluation> rowIdToCellEvaluationMap)
  {
    _rowIdToCellEvaluationMap = rowIdToCellEvaluationMap;
  }

  /**
     * Gets the users cell evaluations
     * @return Map of row Id to RubricCellEvaluation objects
     */
  public Map<Id, RubricCellEvaluation> getRowIdToCellEvaluationMap()
  {
    return _rowIdToCellEvaluationMap;
  }
  
  /**
   * Set reviewer
   * @param reviewer the reviewer
   */
  public void setReviewer(User reviewer)
  {
    _reviewer = reviewer;
  }
  
  /**
   * Get Reviewer
   * @return User the reviewer
   */
  public User getReviewer()
  {
    return _reviewer;
  }
  
  /**
   * Set respondent
   * @param respondent
   */
  public void setRespondent(User respondent)
  {
    _respondent = respondent;
  }
  
  /**
   * Gets respondent
   * @return User the respondent
   */
  public User getRespondent()
  {
    return _respondent;
  }
  
  /**
   * Find out if evaluation is editable
   * @return boolean
   */
  public boolean getEditable()
  {
    //By default all evaluations that are not already created are editable.
    boolean editable = true;
    
    // With no evaluation yet, the result is editable; otherwise the evaluation's own flag decides.
    if (_rubricEvaluation != null)
    {
      editable = _rubricEvaluation.getEditable();
    }
    
    return editable;
  }
  
  /**
   * Get the completed value
   * @return boolean true if completed, false otherwise
   */
  public boolean getCompleted()
  {
    // With no evaluation, the result never counts as completed.
    boolean isCompleted = false;
    if (_rubricEvaluation != null)
    {
      isCompleted = _rubricEvaluation.getCompleted();
    }
    
    return isCompleted;
  }
  
  /**
   * Find out if grading is new or already exists
   * @return boolean
   */
  public boolean isNewGrading()
  {
    //By default all new rubrics are new gradings.
    boolean newGrading = true;
    
    //Only already saved evaluations are not new gradings.
    if ((_rubricEvaluation != null) && (Id.isValid(_rubricEvaluation.getId())))
    {
      newGrading = false;
    }
    
    return newGrading;
  }

  /**
   * Find out if result has an association (not new rubric)
   * @return boolean
   */
  public boolean hasAssociation()
  {
    boolean hasAssociation = false;
    // A link whose Id is null or unset has not been saved, so there is no association.
    if ((_rubricLink != null) && (_rubricLink.getId() != null) && (_rubricLink.getId().isSet()))
    {
      hasAssociation = true;
    }
    return hasAssociation;
  }

  /**
   * Gets the total score determined by the evaluated rubric cells
   * @return Float calculated total value
   */
  public Float getTotalValue()
  {
    Float currentTotal = null;

    // With no evaluation, this returns null without computing anything.
    if (_rubricEvaluation != null)
    {
      currentTotal = _rubricEvaluation.getTotalValue();

      if (_rubricDefinition != null)
      {
        Float newTotal = calculateTotal();

        if (!CompareUtil.isEqual(currentTotal, newTotal))
        {
          _rubricEvaluation.setTotalValue(newTotal);
          currentTotal = newTotal;
        }
      }
    }

    return currentTotal;
  }

  /**
   * Get the override value
   * @return Float calculated override
   */
  public Float getOverrideValue()
  {
    Float overrideValue = null;
    if (_rubricEvaluation != null)
    {
      overrideValue = _rubricEvaluation.getOverrideValue();
    }
    return overrideValue;
  }

  /**
   * Set the override value
   * @param overrideValue override value
   */
  public void setOverrideValue(Float overrideValue)
  {
    if (_rubricEvaluation != null)
    {
      // With no evaluation, the override is dropped without notice.
      _rubricEvaluation.setOverrideValue(overrideValue);
    }
  }

  /**
   * Gets the final value, based on override if present, otherwise default to total score
   * @return Float final value
   */
  public Float getFinalValue()
  {
    // An override of 0 still wins; only null falls back to the total. The fallback can update the
    // evaluation's stored total.
    Float finalValue = getOverrideValue();
    if (finalValue == null)
    {
      finalValue = getTotalValue();
    }
    return finalValue;
  }

  /**
   * Gets the comments for this evaluation result
   * @return FormattedText the comments
   */
  public FormattedText getComments()
  {
    FormattedText comments = null;
    if (_rubricEvaluation != null)
    {
      comments = _rubricEvaluation.getComments();
    }
    return comments;
  }

  /**
   * Sets the comments for this evaluation result
   * @param comments
   */
  public void setComments(FormattedText comments)
  {
    if (_rubricEvaluation != null)
    {
      // With no evaluation, the comments are dropped without notice.
      _rubricEvaluation.setComments(comments);
    }
  }

  //
  // Private Methods
  //
  private Float calculateTotal()
  {
    Float total = null;
    // Returns null, not 0, when there is no grid or no evaluated cell.
    if ((_rubricDefinition != null) && (_rubricDefinition.getCellIdToCellMap() != null) &&
            (_rowIdToCellEvaluationMap != null) && (_rowIdToCellEvaluationMap.size() > 0))
    {
      total = calculateTotal(_rubricDefinition.getCellIdToCellMap(), _rowIdToCellEvaluationMap.values());
    }

    return total;
  }

  private static Float calculateTotal(Map<Id, RubricCell> cellIdToCellMap, Collection<RubricCellEvaluation> cellEvaluationList)
  {
    Float sum = null;

    if ((cellIdToCellMap != null) && (cellIdToCellMap.size() > 0) &&
          (cellEvaluationList != null) && (cellEvaluationList.size() > 0))
    {
      // Skips cells missing from the map and cells without numeric points. The sum stays null
      // until the first counted cell. Example: cells worth 2.5 and 4 plus one unknown cell give
      // 6.5; only unknown cells give null.
      for(RubricCellEvaluation cellEvaluation : cellEvaluationList)
      {
        RubricCell cell = cellIdToCellMap.get(cellEvaluation.getRubricCellId());
        if ((cell != null) && (cell.getNumericPoints() != null))
        {
          if (sum == null)
          {
            sum = (float)0.0;
          }
          sum = sum + cell.getNumericPoints();     
        }
      }
    }

    return sum;
  }

  //
  // Getters
  //
  public String getReviewerUserName()
  {
    String userName = TYPETAG_EMPTY;

    // Prefers the live user's name when it is not blank, then the name stored on the evaluation,
    // then "". A name of only spaces falls through to the stored one.
    if ((_reviewer != null) && (_reviewer.getUserName() != null) && (_reviewer.getUserName().trim().length() > 0))
    {
      userName = _reviewer.getUserName();
    }
    else if ((_rubricEvaluation != null) && (_rubricEvaluation.getReviewerUserName() != null))
    {
      userName = _rubricEvaluation.getReviewerUserName();
    }
    return userName;
  }

  public String getRespondentUserName()
  {
    String userName = TYPETAG_EMPTY;

    // Same fallback order as the reviewer name.
    if ((_respondent != null) && (_respondent.getUserName() != null) && (_respondent.getUserName().trim().length() > 0))
    {
      userName = _respondent.getUserName();
    }
    else if ((_rubricEvaluation != null) && (_rubricEvaluation.getRespondentUserName() != null))
    {
      userName = _rubricEvaluation.getRespondentUserName();
    }
    return userName;
  }

  public Id getReviewerUserId()
  {
    // UNSET_ID stands in when there is no evaluation, so this does not return null in that case.
    Id reviewerUserId = Id.UNSET_ID;
    if (_rubricEvaluation != null)
    {
      reviewerUserId = _rubricEvaluation.getReviewerUserId();
    }
    return reviewerUserId;
  }

  public Id getRespondentUserId()
  {
    Id respondentUserId = Id.UNSET_ID;
    if (_rubricEvaluation != null)
    {
      respondentUserId = _rubricEvaluation.getRespondentUserId();
    }
    return respondentUserId;
  }

  public Set<Id> getCompleteRowIdSet()
  {
    Set<Id> completeRowIdSet = null;
    // Returns null when there is no definition.
    if (_rubricDefinition != null)
    {
      // keySet is a view of the definition's map, not a copy, so removing an Id here removes that
      // row from the map.
      completeRowIdSet = _rubricDefinition.getRowIdToColumnIdToCellMap().keySet();
    }
    return completeRowIdSet;
  }

  //
  // Private Members
  //

  // Rubric Grid Model
  private RubricDefinition _rubricDefinition;
  
  // Rubric Link
  private RubricLink _rubricLink;
  
  // Rubric Evaluation
  private RubricEvaluation _rubricEvaluation;

  // Mapping of Rubric cells evaluated by user, keyed by row Id
  private Map<Id, RubricCellEvaluation> _rowIdToCellEvaluationMap;
  
  // Reviewer
  private User _reviewer;
  
  // Respondent
  private User _respondent;
  
  //
  // Private Constants
  //
  private static final String TYPETAG_EMPTY = "";

}
