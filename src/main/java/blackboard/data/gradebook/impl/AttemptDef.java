package blackboard.data.gradebook.impl;

import blackboard.data.BbObjectDef;

public interface AttemptDef extends BbObjectDef
{
  /**
   * This is the Id of the associated Outcome persistence object.
   */
  public static final String OUTCOME_ID = "OutcomeId";

  /**
   * This is the ID of the real ASI archive object that holds question-by-question results
   * and more detailed scoring information.
   */
  public static final String ASI_RESULT_ID = "AsiResultId";

  public static final String ATTEMPT_DATE = "AttemptDate";
  public static final String S_SUMISSION = "sSubmission";
  public static final String I_COMMENTS = "iComments";
  public static final String S_COMMENTS = "sComments";
  public static final String COMMENTS = "Comments";
  public static final String SCORE = "Score";
  public static final String IS_VISIBLE = "IsVisible";
  public static final String GRADE = "Grade";
  /**
   * Same value as LINK_REF_ID; both names refer to the same attribute.
   */
  public static final String LINKREFID = "LinkRefId";
  public static final String STATUS = "Status";
  public static final String HANDLER_URL = "HandlerUrl";
  public static final String LINK_REF_ID = "LinkRefId";
  public static final String I_NOTES = "iNotes";
  public static final String CTIME = "ctime";
  public static final String MTIME = "mtime";
}
