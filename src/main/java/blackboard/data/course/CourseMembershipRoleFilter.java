package blackboard.data.course;

import blackboard.base.ListFilter;

/**
 * A ListFilter implementation which filters out CourseMembership objects that
 * do not have the specified course role.
 */
public class CourseMembershipRoleFilter extends ListFilter
{
    private CourseMembership.Role _roleTarget;
    
    public static final boolean INCLUDE_IF_UNKNOWN = false;
    
    public CourseMembershipRoleFilter(CourseMembership.Role roleTarget)
    {
        _roleTarget = roleTarget;
    }
    
    /**
     * Matches by identity, which works because Role values are singletons; NONE is the same object
     * as STUDENT.
     */
    protected boolean passesFilter(Object object)
    {
        // Objects that are not memberships are dropped, since INCLUDE_IF_UNKNOWN is false.
        if (object instanceof CourseMembership)
            return _roleTarget == ((CourseMembership)object).getRole();
        else
            return INCLUDE_IF_UNKNOWN;
    }
}
