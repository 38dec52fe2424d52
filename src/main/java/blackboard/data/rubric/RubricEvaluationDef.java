/*
 * Lists the property names of a rubric evaluation as string constants, one for each getter and
 * setter pair on RubricEvaluation. Each constant is the property name with a lower-case first
 * letter, such as "totalValue" for getTotalValue.
 */
package blackboard.data.rubric;

import blackboard.data.BbObjectDef;

public interface RubricEvaluationDef extends BbObjectDef
{
  public static final String RUBRIC_LINK_ID = "rubricLinkId";
  public static final String RUBRIC_ASSOCIATION_ID = "rubricAssociationId";
  public static final String REVIEWER_USER_ID = "reviewerUserId";
  public static final String RESPONDENT_USER_ID = "respondentUserId";
  public static final String EDITABLE = "editable";
  public static final String SUBMISSION_DATE = "submissionDate";
  public static final String CALCULATED_PERCENT = "calculatedPercent";
  public static final String COMMENTS = "comments";
  public static final String TOTAL_VALUE = "totalValue";
  public static final String MAX_VALUE = "maxValue";
  public static final String OVERRIDE_VALUE = "overrideValue";
  public static final String PUBLISHED = "published";
  public static final String REVIEWER_USER_NAME = "reviewerUserName";
  public static final String RESPONDENT_USER_NAME = "respondentUserName";
  public static final String COMPLETED = "completed";
}
