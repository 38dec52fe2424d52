/*
 * Lets Jackson pick the concrete ToolAttemptDetail class for polymorphic JSON by using a score
 * provider handle as the type id. When writing, the id is the handle taken from the object. When
 * reading, the handle is looked up in the ScoreProviderHelper registry, and that tool's
 * attempt-detail provider supplies the implementation class.
 */
package blackboard.platform.rest.content;

import blackboard.platform.gradebook2.ScoreProviderHelper;
import blackboard.platform.gradebook2.ScoreProviderTool;
import blackboard.platform.rest.attempt.ToolAttemptDetail;
import blackboard.platform.rest.util.AbstractTypeIdResolver;

import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.JavaType;

public class ToolAttemptDetailProviderTypeIdResolver extends AbstractTypeIdResolver<ToolAttemptDetail>
{
  public ToolAttemptDetailProviderTypeIdResolver()
  {
    super(ToolAttemptDetail.class);
  }

  @Override
  public String idForType(ToolAttemptDetail input)
  {
    return input.getScoreProviderHandle();
  }

  @Override
  public Class<?> typeForId(String partTypeId)
  {
    ScoreProviderHelper helper = ScoreProviderHelper.getInstance();
    ScoreProviderTool scoreProviderTool = helper.getTool(partTypeId);

    return scoreProviderTool.getToolAttemptDetailProvider().getToolAttemptDetailImplementationClass();
  }

  @Override
  public String idFromBaseType()
  {
    // No type id exists for the base type itself.
    return null;
  }

  @Override
  public JavaType typeFromId(DatabindContext context, String id)
  {
    // The context is not used; resolution goes through the single-argument overload.
    return typeFromId(id);
  }
}
