package blackboard.platform.reporting.impl;

import blackboard.platform.reporting.ParameterInfo;
import blackboard.platform.reporting.Prompt;
import blackboard.util.StringUtil;

/**
 * Abstract base class for Prompt implementations.
 *
 */
public abstract class AbstractPrompt implements Prompt
{
  private ParameterInfo _parameterInfo;

  /**
   * Creates a new AbstractPrompt with the given ParameterInfo.
   * 
   * @param parameterInfo
   */
  public AbstractPrompt(ParameterInfo parameterInfo)
  {
    _parameterInfo = parameterInfo;
  }

  /**
   * @see blackboard.platform.reporting.Prompt#getParameterInfo()
   */
  public ParameterInfo getParameterInfo()
  {
    return _parameterInfo;
  }

  /**
   * @see blackboard.platform.reporting.Prompt#getLabel()
   */
  public String getLabel()
  {
    // Empty prompt text falls back to the parameter name, so a label is always given.
    return StringUtil.isEmpty(getParameterInfo().getPromptText()) ? getName() : getParameterInfo().getPromptText();
  }

  /**
   * @see blackboard.platform.reporting.Prompt#getName()
   */
  public String getName()
  {
    return getParameterInfo().getName();
  }

  /**
   * @see blackboard.platform.reporting.Prompt#getHelpText()
   */
  public String getHelpText()
  {
    return null;
  }

  /**
   * Escapes the HTML special characters of the text; null stays null.
   */
  protected static String escapeHtml(String text)
  {
    if (text == null)
    {
      return null;
    }
    // "&" must be replaced first. Otherwise the entities made by the later replacements would be
    // escaped again, for example "<" turning into "&amp;lt;".
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
  }
}
