/*
 * Resolves "conference" tokens from the Conference passed in. "title" and "name" both give its
 * title, "pk_string" gives its id in external form, and any other name gives null.
 */
package blackboard.util.resolver;

import blackboard.data.discussionboard.Conference;

public class ConferenceResolver implements ResolverComponent
{
    private Conference _conf = null;

    public ConferenceResolver(Conference conf)
    {
        _conf = conf;
    }
    
    public String[] getKeys()
    {
        return new String[] { "conference" };
    }

    public String resolve(String key, String[] hints)
    {
        String rc = null;
        // The key must be non-null, and matching ignores case.
        if(key.equalsIgnoreCase("title") || key.equalsIgnoreCase("name"))
        {
            rc = _conf.getTitle();
        }
        else if(key.equalsIgnoreCase("pk_string"))
        {
            rc = _conf.getId().toExternalString();
        }

        return rc;
        
    }
}
