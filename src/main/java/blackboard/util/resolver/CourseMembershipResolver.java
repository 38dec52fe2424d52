/*
 * Resolves the "enrollment" token "pk_string" to the external id of the course membership passed
 * in. Any other name gives null.
 */
package blackboard.util.resolver;

import blackboard.data.course.CourseMembership;

public class CourseMembershipResolver implements ResolverComponent
{
    private CourseMembership _cm = null;

    public CourseMembershipResolver(CourseMembership cm)
    {
        _cm = cm;
    }
    
    public String[] getKeys()
    {
        return new String[] { "enrollment" };
    }

    public String resolve(String key, String[] hints)
    {
        String rc = null;
        // Matching ignores case, and a null key would throw.
        if(key.equalsIgnoreCase("pk_string"))
        {
            rc = _cm.getId().toExternalString();
        } 

        return rc;
    }

}
