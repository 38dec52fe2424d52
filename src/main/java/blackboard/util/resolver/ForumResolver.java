/*
 * Resolves "forum" tokens from the Forum passed in. "title" and "name" both give its title,
 * "pk_string" gives its external id, and other names give null.
 */
package blackboard.util.resolver;

import blackboard.data.discussionboard.Forum;

public class ForumResolver implements ResolverComponent
{
    private Forum _forum = null;

    public ForumResolver(Forum forum)
    {
        _forum = forum;
    }
    
    public String[] getKeys()
    {
        return new String[] { "forum" };
    }

    public String resolve(String key, String[] hints)
    {
        String rc = null;
        // Matching ignores case, and a null key throws.
        if(key.equalsIgnoreCase("title") || key.equalsIgnoreCase("name"))
        {
            rc = _forum.getTitle();
        } 
        else if(key.equalsIgnoreCase("pk_string"))
        {
            rc = _forum.getId().toExternalString();
        } 

        return rc;
    }

}
