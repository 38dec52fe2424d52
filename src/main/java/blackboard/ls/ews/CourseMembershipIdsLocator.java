/*
 * Process-wide cache that maps a course id to a list of course membership ids. It is reached
 * through getInstance, and callers store lists with cache and read them back with lookUpBy or
 * isCached.
 */
package blackboard.ls.ews;

import blackboard.persist.Id;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CourseMembershipIdsLocator
{
    private static final CourseMembershipIdsLocator _instance = new CourseMembershipIdsLocator();

    /**
     * A ConcurrentHashMap rejects null keys and values, so cache needs a non-null course id and
     * list.
     */
    private ConcurrentHashMap<Id, List<Id>> _cachedMembershipIds = new ConcurrentHashMap<Id, List<Id>>();

    /**
     * Returns the shared instance.
     * 
     * @return CourseMembershipIdsLocator The shared instance.
     */
    public static CourseMembershipIdsLocator getInstance()
    {
        return _instance;
    }

    public List<Id> lookUpBy(Id aCourseId)
    {
        // Because values are never null, a missing course gives the same null result as get alone
        // would.
        if (!_cachedMembershipIds.containsKey(aCourseId))
            return null;

        return _cachedMembershipIds.get(aCourseId);
    }

    public void cache(Id aCourseId,  List<Id> membershipIds )
    {
        // Replaces any earlier list for the course; the given list object is kept, not copied.
        _cachedMembershipIds.put(aCourseId, membershipIds);
    }
    
    public boolean isCached(Id aCourseId)
    {
        return _cachedMembershipIds.containsKey(aCourseId);
    }
    
}
