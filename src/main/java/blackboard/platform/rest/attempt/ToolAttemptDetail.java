package blackboard.platform.rest.attempt;

import blackboard.platform.rest.content.ToolAttemptDetailProviderTypeIdResolver;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

/**
 * The part of an attempt that belongs to the tool the attempt was made in. Each tool has its own
 * subclass; the "scoreProviderHandle" property names the tool, and through it the subclass a
 * value is read as.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.CUSTOM, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "scoreProviderHandle")
@JsonTypeIdResolver(ToolAttemptDetailProviderTypeIdResolver.class)
public abstract class ToolAttemptDetail
{
  /**
   * @return the handle of the score provider (tool) the attempt belongs to
   */
  public abstract String getScoreProviderHandle();
}
