/*
 * Attribute names for a question, which AskQuestionEvent itself stores under TextArg and EventId.
 */
package blackboard.collab.vc.data;

import blackboard.data.BbObjectDef;

public interface AskQuestionEventDef extends BbObjectDef
{
  static final String QUESTION_TEXT = "QuestionText";

  static final String QUESTION_ID = "QuestionId";
}
