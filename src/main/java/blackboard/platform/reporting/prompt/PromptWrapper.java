/*
 * Forwards every Prompt call and getOptions to the wrapped prompt unchanged, holding no state of
 * its own beyond the delegate.
 */
package blackboard.platform.reporting.prompt;

import blackboard.platform.reporting.ParameterInfo;
import blackboard.platform.reporting.prompt.impl.MultiOptionPrompt;

import java.io.IOException;
import java.util.Map;

import javax.servlet.jsp.PageContext;

public class PromptWrapper
  implements Prompt, MultiOptionPrompt
{
  private Prompt _delegate = null;

  public PromptWrapper(Prompt delegate)
  {
    this._delegate = delegate;
  }

  public String getName()
  {
    return this._delegate.getName();
  }

  public ParameterInfo getParameterInfo()
  {
    return this._delegate.getParameterInfo();
  }

  public String getLabel()
  {
    return this._delegate.getLabel();
  }

  public String getHelpText()
  {
    return this._delegate.getHelpText();
  }

  public boolean isMultiOption()
  {
    return this._delegate.isMultiOption();
  }

  public void render(PageContext context, RenderHelper helper)
    throws IOException
  {
    this._delegate.render(context, helper);
  }

  /**
   * The cast makes this work only when the delegate implements MultiOptionPrompt; otherwise a
   * ClassCastException is thrown. isMultiOption returns the delegate's answer and can be checked
   * first, since the wrapper itself always implements MultiOptionPrompt.
   */
  public Map<String, String> getOptions()
  {
    return ((MultiOptionPrompt)this._delegate).getOptions();
  }
}
