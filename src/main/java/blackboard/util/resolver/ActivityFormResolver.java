package blackboard.util.resolver;

import blackboard.platform.forms.Form;

/**
 * This class is a child of the FormResolver class and resolves the same tokens under the
 * "activityform" key.
 *
 */
public class ActivityFormResolver extends FormResolver
{
  /**
   * Constructor
   *
   * @param form Form
   */
  public ActivityFormResolver(Form form)
  {
    // All form tokens are resolved by FormResolver; only the key under which they are registered
    // differs.
    super(form);
  }

  @Override
  public String[] getKeys()
  {
    // Replaces the "form" key, so this resolver answers only to "activityform".
    return new String[] { "activityform" };
  }
}
