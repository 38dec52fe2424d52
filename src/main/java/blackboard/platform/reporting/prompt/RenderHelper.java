/*
 * Supplies the form field name and preselected value a prompt uses when rendering.
 */
package blackboard.platform.reporting.prompt;

public abstract interface RenderHelper
{
  public abstract String getFieldName();

  public abstract String getDefaultValue();
}
