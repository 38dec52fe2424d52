package blackboard.platform.reporting.service;

import blackboard.platform.reporting.prompt.Prompt;

import java.util.List;

/**
 * Adds prompts beyond the primary one; getRenderOrder sets where they appear for each parameter.
 */
public interface ExtraPromptBuilder
  extends PromptBuilder {

  public List<Prompt> getExtraPrompts();
  
  /**
   * Indicates whether the prompt items for the specified parameter should be rendered
   * before or after the parameter's primary prompt.
   * 
   * @param paramName
   * @return
   */
  public Order getRenderOrder(String paramName);

  /**
   * Indicates the rendering order between the original prompt (a <select> for example)
   * and the prompt defined in the extra.
   * 
   */
  public enum Order {Before, After};
}
