/*
 * Answers tab tokens from the Tab given to the constructor: resolve matches the key ignoring case,
 * with pk_string/id and label/title as aliases, and returns that tab field, or null for any other
 * key.
 */
package blackboard.util.resolver;

import blackboard.data.navigation.Tab;

/**
 * Resolves tab tokens under the "tab" key.
 */
public class TabResolver implements ResolverComponent
{
    private Tab _tab = null;

    public TabResolver(Tab tab)
    {
        _tab = tab;
    }

    public String[] getKeys()
    {
        return new String[] { "tab" };
    }

    public String resolve(String key, String[] hints)
    {
        String rc = null;
        if (key.equalsIgnoreCase("pk_string") || key.equalsIgnoreCase("id"))
        {
            // A matched key needs a non-null tab and Id, since the field is read straight from
            // them.
            rc = _tab.getId().toExternalString();
        }
        else if (key.equalsIgnoreCase("label") || key.equalsIgnoreCase("title"))
        {
            rc = _tab.getLabel();
        }
        else if (key.equalsIgnoreCase("url"))
        {
            rc = _tab.getUrl();
        }
        else if (key.equalsIgnoreCase("ext_ref"))
        {
            rc = _tab.getExtRef();
        }
        return rc;
    }
}
