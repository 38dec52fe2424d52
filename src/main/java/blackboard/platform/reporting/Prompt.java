package blackboard.platform.reporting;

import java.io.IOException;

import javax.servlet.jsp.PageContext;

/**
 * Defines a prompt for an input of a 'run' Stored Procedure.
 */
public interface Prompt
{
  /**
   * Gets the name of the parameter associated with this prompt. This should be unique across all
   * parameters in the same report.
   */
  public String getName();

  /**
   * Gets the ParameterInfo which defines the parameter and other useful information.
   */
  public ParameterInfo getParameterInfo();

  /**
   * Gets a system-wide 'friendly' label to be given to the prompt.
   * 
   * @return The label; never null.
   */
  public String getLabel();

  /**
   * Gets prompt-specific help text for the user.
   * 
   * @return The help text or null if none.
   */
  public String getHelpText();

  /**
   * Renders the prompt to the response stream.
   * 
   * @param ctx
   * @throws IOException
   */
  public void render(PageContext ctx) throws IOException;
}
