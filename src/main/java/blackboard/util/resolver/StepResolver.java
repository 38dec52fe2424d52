/*
 * Answers variables under the "step" key from one form step: its title, its external id string and
 * its form's external id; any other method resolves to null.
 */
package blackboard.util.resolver;

import blackboard.platform.forms.Step;

/**
 * Resolves form step tokens under the "step" key.
 */
public class StepResolver implements ResolverComponent
{
    private Step _step = null;

    public StepResolver(Step step)
    {
        _step = step;
    }

    public String[] getKeys()
    {
        return new String[] { "step" };
    }

    public String resolve(String key, String[] hints)
    {
        String rc = null;
        // Method names match in any case; "id" and "pk_string" give the same value, and the hints
        // are not used.
        if (key.equalsIgnoreCase("title"))
        {
            rc = _step.getTitle();
        }
        else if (key.equalsIgnoreCase("id") || key.equalsIgnoreCase("pk_string"))
        {
            rc = _step.getId().toExternalString();
        }
        else if (key.equalsIgnoreCase("form_id"))
        {
            rc = _step.getFormId().toExternalString();
        }
        return rc;
    }
}
