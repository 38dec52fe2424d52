/*
 * Holds one rubric evaluation in memory: the rubric link it belongs to, the reviewer and
 * respondent user ids and names, free-text comments, score values, and editable, published and
 * completed flags. Fields start at the defaults declared at the bottom of the class. Either
 * constructor can override them, and a setter can change any field afterwards. Getters for
 * comments and user names replace null with an empty value. equals and hashCode compare content
 * rather than the object id, and copyProperties moves content from one evaluation to another
 * through those getters and setters.
 */
package blackboard.data.rubric;

import blackboard.base.FormattedText;
import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.util.CompareUtil;
import blackboard.util.FormattedTextUtil;
import blackboard.util.StringUtil;

import java.util.Calendar;

public class RubricEvaluation implements Identifiable
{
  /**
   * These constants match the initializers of _editable, _published and _completed below, but
   * neither those initializers nor the constructors read them, so changing a constant does not
   * change a new object's defaults.
   */
  public static final DataType DATA_TYPE = new DataType(RubricEvaluation.class);
  public static final boolean DEFAULT_EDITABLE = true;
  public static final boolean DEFAULT_PUBLISHED = false;
  public static final boolean DEFAULT_COMPLETED = false;


  public RubricEvaluation()
  {
  }

  /**
   * Leaves _id and _rubricAssociationId unset, _completed false, and _submissionDate at the time
   * the object was built.
   */
  public RubricEvaluation(Id rubricLinkId, Id reviewerUserId, Id respondentUserId, boolean isEditable,
      FormattedText comments, Float totalValue, boolean isPublished, String reviewerUserName,
      String respondentUserName, Float overrideValue, Float calculatedPercent, Float maxValue)
  {
    _rubricLinkId = rubricLinkId;
    _reviewerUserId = reviewerUserId;
    _respondentUserId = respondentUserId;
    _editable = isEditable;
    _comments = comments;
    _totalValue = totalValue;
    _published = isPublished;
    _reviewerUserName = reviewerUserName;
    _respondentUserName = respondentUserName;
    _overrideValue = overrideValue;
    _calculatedPercent = calculatedPercent;
    _maxValue = maxValue;
  }

  /**
   * Sets every field the shorter constructor does, then also sets the completed flag, which the
   * shorter constructor leaves false.
   */
  public RubricEvaluation(Id rubricLinkId, Id reviewerUserId, Id respondentUserId, boolean isEditable,
      FormattedText comments, Float totalValue, boolean isPublished, String reviewerUserName,
      String respondentUserName, Float overrideValue, boolean completedEval, Float calculatedPercent,
      Float maxValue)
  {
    this(rubricLinkId, reviewerUserId, respondentUserId, isEditable, comments, totalValue, isPublished,
        reviewerUserName, respondentUserName, overrideValue, calculatedPercent, maxValue);
    _completed = completedEval;
  }

  public Id getId()
  {
    return _id;
  }

  public void setId(Id id)
  {
    _id = id;
  }

  public FormattedText getComments()
  {
    // The empty FormattedText is made anew on each call and is not stored, so edits to it are
    // lost; call setComments to keep them.
    if (_comments == null)
    {
      return new FormattedText();
    }
    return _comments;
  }

  public void setComments(FormattedText comments)
  {
    _comments = comments;
  }

  public boolean getEditable()
  {
    return _editable;
  }

  public void setEditable(boolean isEditable)
  {
    _editable = isEditable;
  }

  public boolean getPublished()
  {
    return _published;
  }

  public void setPublished(boolean isPublished)
  {
    _published = isPublished;
  }

  public boolean getCompleted()
  {
    return _completed;
  }

  public void setCompleted(boolean completed)
  {
    _completed = completed;
  }

  public Id getRespondentUserId()
  {
    return _respondentUserId;
  }

  public void setRespondentUserId(Id respondentUserId)
  {
    _respondentUserId = respondentUserId;
  }

  public Id getReviewerUserId()
  {
    return _reviewerUserId;
  }

  public void setReviewerUserId(Id reviewerUserId)
  {
    _reviewerUserId = reviewerUserId;
  }

  public Calendar getSubmissionDate()
  {
    return _submissionDate;
  }

  public void setSubmissionDate(Calendar submissionDate)
  {
    _submissionDate = submissionDate;
  }

  public Id getRubricLinkId()
  {
    return _rubricLinkId;
  }

  public void setRubricLinkId(Id rubricLinkId)
  {
    _rubricLinkId = rubricLinkId;
  }

  public Id getRubricAssociationId()
  {
    return _rubricAssociationId;
  }

  public void setRubricAssociationId(Id rubricAssociationId)
  {
    _rubricAssociationId = rubricAssociationId;
  }

  public Float getTotalValue()
  {
    return _totalValue;
  }

  public void setTotalValue(Float totalValue)
  {
    _totalValue = totalValue;
  }

  public Float getMaxValue()
  {
    return _maxValue;
  }

  public void setMaxValue(Float maxValue)
  {
    _maxValue = maxValue;
  }

  public Float getOverrideValue()
  {
    return _overrideValue;
  }

  public void setOverrideValue(Float overrideValue)
  {
    _overrideValue = overrideValue;
  }

  public String getReviewerUserName()
  {
    // A null name reads as "", so callers never see null here.
    return _reviewerUserName == null ? "" : _reviewerUserName;
  }

  public void setReviewerUserName(String userName)
  {
    _reviewerUserName = userName;
  }

  public String getRespondentUserName()
  {
    return _respondentUserName == null ? "" : _respondentUserName;
  }

  public void setRespondentUserName(String userName)
  {
    _respondentUserName = userName;
  }


  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }

    // Two evaluations match when their link, reviewer and respondent ids, flags, comments, the
    // four score values and both names match. _id, _rubricAssociationId, _submissionDate and
    // _completed are ignored, so two saved records with different ids can be equal.
    if (obj instanceof RubricEvaluation)
    {
      RubricEvaluation target = (RubricEvaluation)obj;
      return ((_rubricLinkId.equals(target._rubricLinkId)) && (_reviewerUserId.equals(target._reviewerUserId))
          && (_respondentUserId.equals(target._respondentUserId)) && (_editable == target._editable)
          && (_published == target._published) && (FormattedTextUtil.isEqual(_comments, target._comments))
          && (CompareUtil.isEqual(_totalValue, target._totalValue))
          && (CompareUtil.isEqual(_maxValue, target._maxValue))
          && (CompareUtil.isEqual(_calculatedPercent, target._calculatedPercent))
          && (CompareUtil.isEqual(_overrideValue, target._overrideValue))
          && (StringUtil.isEqual(_reviewerUserName, target._reviewerUserName))
          && (StringUtil.isEqual(_respondentUserName, target._respondentUserName)));
    }

    return false;
  }

  @Override
  public int hashCode()
  {
    // Hashes the same twelve fields that equals compares, with a null field adding 0. The values
    // 1231 and 1237 are the ones Boolean.hashCode returns for true and false. Starting from 1,
    // each step computes 31 times the running result plus the next field's hash.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((_rubricLinkId == null) ? 0 : _rubricLinkId.hashCode());
    result = prime * result + ((_reviewerUserId == null) ? 0 : _reviewerUserId.hashCode());
    result = prime * result + ((_respondentUserId == null) ? 0 : _respondentUserId.hashCode());
    result = prime * result + (_editable ? 1231 : 1237);
    result = prime * result + (_published ? 1231 : 1237);
    result = prime * result + ((_comments == null) ? 0 : _comments.hashCode());
    result = prime * result + ((_totalValue == null) ? 0 : _totalValue.hashCode());
    result = prime * result + ((_maxValue == null) ? 0 : _maxValue.hashCode());
    result = prime * result + ((_calculatedPercent == null) ? 0 : _calculatedPercent.hashCode());
    result = prime * result + ((_overrideValue == null) ? 0 : _overrideValue.hashCode());
    result = prime * result + ((_reviewerUserName == null) ? 0 : _reviewerUserName.hashCode());
    result = prime * result + ((_respondentUserName == null) ? 0 : _respondentUserName.hashCode());
    return result;
  }

  public Float getCalculatedPercent()
  {
    return _calculatedPercent;
  }

  public void setCalculatedPercent(Float calculatedPercent)
  {
    _calculatedPercent = calculatedPercent;
  }

  /**
   * Copies everything except _id, _rubricLinkId and _rubricAssociationId, so the target keeps its
   * own identity and link. Because the getters normalize values, a null source comment becomes an
   * empty FormattedText in the target and null names become "". The target also stores the same
   * Calendar object as the source rather than a copy.
   */
  public void copyProperties(RubricEvaluation sourceEval)
  {
    setComments(sourceEval.getComments());
    setCalculatedPercent(sourceEval.getCalculatedPercent());
    setCompleted(sourceEval.getCompleted());
    setEditable(sourceEval.getEditable());
    setMaxValue(sourceEval.getMaxValue());
    setOverrideValue(sourceEval.getOverrideValue());
    setPublished(sourceEval.getPublished());
    setRespondentUserId(sourceEval.getRespondentUserId());
    setRespondentUserName(sourceEval.getRespondentUserName());
    setReviewerUserId(sourceEval.getReviewerUserId());
    setReviewerUserName(sourceEval.getReviewerUserName());
    setSubmissionDate(sourceEval.getSubmissionDate());
    setTotalValue(sourceEval.getTotalValue());

  }

  /**
   * Every id field starts as Id.UNSET_ID rather than null.
   */
  private Id _id = Id.UNSET_ID;
  private Id _rubricLinkId = Id.UNSET_ID;
  private Id _rubricAssociationId = Id.UNSET_ID;
  private Id _reviewerUserId = Id.UNSET_ID;
  private Id _respondentUserId = Id.UNSET_ID;
  private boolean _editable = true;
  private boolean _published = false;
  /**
   * Set to the current time when the object is created, unless a setter replaces it.
   */
  private Calendar _submissionDate =  Calendar.getInstance();
  /**
   * The comment and the four score values start as null and stay null until set.
   */
  private FormattedText _comments;
  private Float _calculatedPercent;
  private Float _totalValue;
  private Float _maxValue;
  private Float _overrideValue;
  private String _reviewerUserName = "";
  private String _respondentUserName = "";
  private boolean _completed = false;
}
