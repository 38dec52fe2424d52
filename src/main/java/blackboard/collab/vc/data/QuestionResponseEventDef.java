/*
 * Attribute names for a question response, which QuestionResponseEvent itself keeps under TextArg
 * and ParentEventId.
 */
package blackboard.collab.vc.data;

import blackboard.data.BbObjectDef;

public interface QuestionResponseEventDef extends BbObjectDef
{
  static final String RESPONSE_TEXT = "ResponseText";

  static final String QUESTION_ID = "QuestionId";
}
