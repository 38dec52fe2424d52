package blackboard.persist.rubric;

/**
 * The interface <code>CourseRubricEvalXmlDef</code>
 * defines the XML Strings to be used
 * by the <code>CourseRubricEvalXmlLoader</code> and the <code>CourseRubricEvalXmlPersister</code>
 */
public interface CourseRubricEvalXmlDef
{
  /**
   * The <code>STR_XML_CRE</code> value is the XML Element Name
   * for all the Rubric Evaluations data.
   */
  public static final String STR_XML_CRE = "RUBRIC_EVALUATION_COLLECTION";

  /**
   * The <code>STR_XML_RUBRIC_EVALUATION</code> value is the XML Element Name
   * for the Rubric Evaluation  Data
   */
  public static final String STR_XML_RUBRIC_EVALUATION = "RUBRIC_EVALUATION";

  /**
   * The <code>STR_XML_LEARN_RUBRIC_ID</code> value is the XML Element Name
   * for the Rubric ID.
   */
  public static final String STR_XML_LEARN_RUBRIC_ID = "RUBRIC_ID";

  /**
   * The <code>STR_XML_USED_FOR_GRADING</code> value is the XML Element
   * Name for the usedForGrading status data.
   */
  public static final String STR_XML_USED_FOR_GRADING = "USED_FOR_GRADING";
  
  /**
   * The <code>STR_XML_PORTFOLIO_ID</code> value is the XML Element Name
   * for the Learn portfolio ID.
   */
  public static final String STR_XML_PORTFOLIO_ID = "PORTFOLIO_ID";
  
  /**
   * The <code>STR_XML_EVIDENCE_AREA_ID</code> value is the XML Element Name
   * for the Learn evidence area ID.
   */
  public static final String STR_XML_EVIDENCE_AREA_ID = "EVIDENCE_AREA_ID";

  /**
   * The <code>STR_XML_GRADEBOOK_GRADE_ID</code> value is the XML Element Name
   * for Learn gradebook grade ID.
   */
  public static final String STR_XML_GRADEBOOK_GRADE_ID = "GRADEBOOK_GRADE_ID";
  
  /**
   * The <code>STR_XML_ATTEMPT_ID</code> value is the XML Element Name
   * for Learn attempt ID.
   */
  public static final String STR_XML_ATTEMPT_ID = "ATTEMPT_ID";
  
  /**
   * The <code>STR_XML_GROUP_ATTEMPT_ID</code> value is the XML Element Name
   * for Learn group attempt ID.
   */
  public static final String STR_XML_GROUP_ATTEMPT_ID = "GROUP_ATTEMPT_ID";
  
  /**
   * The <code>STR_XML_QTI_RESULT_DATA_ID</code> value is the XML Element Name
   * for Learn QTI result data ID.
   */
  public static final String STR_XML_QTI_RESULT_DATA_ID = "QTI_RESULT_DATA_ID";
  
  /**
   * The <code>STR_XML_GRADEBOOK_LOG_ID</code> value is the XML Element Name
   * for Learn gradebook log ID.
   */
  public static final String STR_XML_GRADEBOOK_LOG_ID = "GRADEBOOK_LOG_ID";

  /**
   * The <code>STR_XML_RUBRIC_EVAL</code> value is the XML Element Name
   * for a Learn evaluation of a piece of context, which can hold the value of the rubric being evaluated.
   */
  public static final String STR_XML_RUBRIC_EVAL = "RUBRIC_EVAL";
  
  /**
   * The <code>STR_XML_REVIEWER_USER_ID</code> value is the XML Element Name
   * for the changedBy user ID value data in the evaluation.
   */
  public static final String STR_XML_REVIEWER_USER_ID = "REVIEWER_USER_ID";

  /**
   * The <code>STR_XML_RUBRIC_ASSOCIATION_ID</code> value is the XML Element Name
   * for the Rubric Associatio ID value data in the Evaluation.
   */
  public static final String STR_XML_RUBRIC_ASSOCIATION_ID = "RUBRIC_ASSOCIATION_ID";

  /**
   * The <code>STR_XML_RESPONDENT_USER_ID</code> value is the XML Element Name
   * for the respondentUserID value data in the Evaluation.
   */
  public static final String STR_XML_RESPONDENT_USER_ID = "RESPONDENT_USER_ID";

  /**
   * The <code>STR_XML_REVIEWER_USER_NAME</code> value is the XML Element Name
   * for the reviewer User Name value data in the Evaluation.
   */
  public static final String STR_XML_REVIEWER_USER_NAME = "REVIEWER_USER_NAME";

  /**
   * The <code>STR_XML_RESPONDENT_USER_NAME</code> value is the XML Element Name
   * for the respondent User Name value data in the Evaluation.
   */
  public static final String STR_XML_RESPONDENT_USER_NAME = "RESPONDENT_USER_NAME";

  /**
   * The <code>STR_XML_EDITABLE</code> value is the XML Element Name
   * for the editable status data in the Evaluation.
   */
  public static final String STR_XML_EDITABLE = "EDITABLE";

  /**
   * The <code>STR_XML_PUBLISHED</code> value is the XML Element Name
   * for the publishedTimestamp data in the Evaluation.
   */
  public static final String STR_XML_PUBLISHED = "PUBLISHED";

  /**
   * The <code>STR_XML_COMPLETED</code> value is the XML Element Name
   * for the completed timestamp data in the Evaluation.
   */
  public static final String STR_XML_COMPLETED = "COMPLETED";

  /**
   * The <code>STR_XML_SUBMISSION_DATE</code> value is the XML Element Name
   * for the respondent-published timestamp data in the Evaluation.
   */
  public static final String STR_XML_SUBMISSION_DATE = "SUBMISSION_DATE";

  /**
   * The <code>STR_XML_COMMENTS</code> value is the XML Element Name
   * for a Learn comment in the Evaluation.
   */
  public static final String STR_XML_COMMENTS = "COMMENTS";

  /**
   * The <code>STR_XML_FORMATTED_TYPE</code> value is the XML Element Name
   * for the formatted type data in the Comment.
   */
  public static final String STR_XML_FORMATTED_TYPE = "FORMATTED_TYPE";

  /**
   * The <code>STR_XML_COMMENTS_TEXT</code> value is the XML Element Name
   * for the formatted comments text data in the Comment.
   */
  public static final String STR_XML_COMMENTS_TEXT = "COMMENTS_TEXT";

  /**
   * The <code>STR_XML_TOTAL_VALUE</code> value is the XML Element Name
   * for the totalValue data in the Evaluation.
   */
  public static final String STR_XML_TOTAL_VALUE = "TOTAL_VALUE";

  /**
   * The <code>STR_XML_OVERRIDE_VALUE</code> value is the XML Element Name
   * for the overrideValue data in the Evaluation.
   */
  public static final String STR_XML_OVERRIDE_VALUE = "OVERRIDE_VALUE";

  /**
   * The <code>STR_XML_CALCULATED_PERCENT</code> value is the XML Element Name
   * for the calculated percent data in the Evaluation.
   */
  public static final String STR_XML_CALCULATED_PERCENT = "CALCULATED_PERCENT";

  /**
   * The <code>STR_XML_MAX_VALUE</code> value is the XML Element Name
   * for the maxValue data in the Evaluation.
   */
  public static final String STR_XML_MAX_VALUE = "MAX_VALUE";

  /**
   * The <code>STR_XML_RUBRIC_CELL_EVAL</code> value is the XML Element Name
   * for the Rubric Cell Evaluation.
   */
  public static final String STR_XML_RUBRIC_CELL_EVAL = "RUBRIC_CELL_EVAL";

  /**
   * The <code>STR_XML_RUBRIC_ROW_ID</code> value is the XML Element Name
   * for the Rubric Row ID value in the Cell Evaluation.
   */
  public static final String STR_XML_RUBRIC_ROW_ID = "RUBRIC_ROW_ID";

  /**
   * The <code>STR_XML_RUBRIC_CELL_ID</code> value is the XML Element Name
   * for the Rubric Cell ID value in the Cell Evaluation.
   */
  public static final String STR_XML_RUBRIC_CELL_ID = "RUBRIC_CELL_ID";

  /**
   * The <code>STR_XML_FEEDBACK</code> value is the XML Element Name
   * for the Feedback for one cell in the Cell Evaluation.
   */
  public static final String STR_XML_FEEDBACK = "FEEDBACK";
  
  /**
   * The <code>STR_XML_FEEDBACK_TEXT</code> value is the XML Element Name
   * for the Feedback text within the Feedback element.
   */
  public static final String STR_XML_FEEDBACK_TEXT = "FEEDBACK_TEXT";
  
  /**
   * The <code>STR_XML_SELECTED_PERCENT</code> value is the XML Element Name
   * for the selected percent data in the Cell Evaluation.
   */
  public static final String STR_XML_SELECTED_PERCENT = "SELECTED_PERCENT";
}
