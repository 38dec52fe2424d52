/*
 * Pairs a gradebook outcome definition with the course content item it grades; both are required,
 * fixed at construction and exposed only through getters.
 */
package blackboard.platform.coursecontent.impl;

import blackboard.data.content.Content;
import blackboard.data.gradebook.impl.OutcomeDefinition;

public class GradableCourseContent
{
  private OutcomeDefinition _outcomeDefinition;
  private Content _content;
  
  public GradableCourseContent(OutcomeDefinition outcomeDefinition, Content content)
  {
    if (outcomeDefinition == null || content == null)
    {
      String message = "Invalid parameters passed in to construct GradableCourseContent - ";
      // When both are null the message names only the outcome definition, because that check comes
      // first.
      message = (outcomeDefinition == null)? message + "null OutcomeDefinition": message + "null Content";
      throw new IllegalArgumentException(message);
    }
    
    _outcomeDefinition = outcomeDefinition;
    _content = content;
  }
  
  public Content getContent()
  {
    return _content;
  }
  
  public OutcomeDefinition getOutcomeDefinition()
  {
    return _outcomeDefinition;
  }
}
