/*
 * Resolves "group" tokens for one course group. "pk_string" gives its external id, while "title"
 * and "group_name" are aliases that both give its title.
 */
package blackboard.util.resolver;

import blackboard.data.course.Group;

public class GroupResolver implements ResolverComponent
{
    private Group _group = null;
    
    public GroupResolver(Group group)
    {
        _group = group;
    }

    public String[] getKeys()
    {
        return new String[] { "group" };
    }

    public String resolve(String key, String[] hints)
    {

        String rc = null;
        // Matching ignores case. Unmatched names return null, and a null key throws.
        if(key.equalsIgnoreCase("pk_string"))
        {
            rc = _group.getId().toExternalString();
        }
        else if(key.equalsIgnoreCase("title"))
        {
          rc = _group.getTitle();
        } 
        else if(key.equalsIgnoreCase("group_name"))
        {
          rc = _group.getTitle();
        } 

        return rc;

    }
}
