/*
 * Holds one combination of notification recipients: group Ids, user Ids, course roles,
 * user-in-group pairs, and an optional recipient status. Instances come only from the static
 * factories. Each factory fills only the fields it names and leaves the rest null. The has...
 * methods report which fields are non-null. DiscoveryManager methods take these objects as their
 * recipient arguments.
 */
package blackboard.platform.nautilus.service;

import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.nautilus.internal.NotificationItemRecipient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotificationActors
{

    /**
     * Null means no groups were given; an empty set still counts as present for hasGroups.
     */
    private Set<Id> _groups;
    
    private Set<Id> _users;

    private List<CourseMembership.Role> _courseRoles;

    private List<NotificationGroupUser> _groupUsers;

    /**
     * Set only by the factories that take a Status; null otherwise.
     */
    private NotificationItemRecipient.Status _status;
    
    /**
     * Private so that instances come only from the factories below.
     */
    private NotificationActors()
    {
        
    }
    /**
     * Stores the caller's set without copying, so later changes to it show through getGroups.
     */
    public static NotificationActors createGroups(Set<Id> groups)
    {
        NotificationActors recipient = new NotificationActors();
        recipient._groups = groups;
        return recipient;
    }
    
    /**
     * Wraps one group Id in a new HashSet; a null id is accepted and stored.
     */
    public static NotificationActors createGroup(Id groupId)
    {
        NotificationActors recipient = new NotificationActors();
        Set<Id> groupList = new HashSet<Id>();
        groupList.add(groupId);
        recipient._groups = groupList;
        return recipient;
    }
    
    public static NotificationActors createUsers(Set<Id> users)
    {
        NotificationActors recipient = new NotificationActors();
        recipient._users = users;
        return recipient;
    }
    
    /**
     * Collects each user's Id into a new set, so users with the same Id become one entry. A null
     * set throws NullPointerException in the loop.
     */
    public static NotificationActors createUserSet(Set<User> users)
    {
        NotificationActors recipient = new NotificationActors();
        Set<Id> userSet = new HashSet<Id>();
        for (User user : users)
        {
            userSet.add(user.getId());
        }
        recipient._users = userSet;
        return recipient;
    }
            
    /**
     * Builds a one-element list holding a single user-and-group pair; no other field is set.
     */
    public static NotificationActors createGroupUser(Id userId, Id groupId)
    {
        NotificationGroupUser groupUser = new NotificationGroupUser(userId, groupId);
        List<NotificationGroupUser> groupUsers = new ArrayList<NotificationGroupUser>();
        groupUsers.add(groupUser);
        NotificationActors recipient = new NotificationActors();
        recipient._groupUsers = groupUsers;
        return recipient;
    }

    public static NotificationActors createGroupUser(Id userId, Id groupId, NotificationItemRecipient.Status status)
    {
        NotificationActors recipient = createGroupUser(userId, groupId);
        recipient._status = status;
        return recipient;
    }

    /**
     * Makes one pair per user Id, all with the same group; because a list is used, duplicate user
     * Ids are kept.
     */
    public static NotificationActors createGroupUsers(List<Id> userIds, Id groupId)
    {
        List<NotificationGroupUser> groupUsers = new ArrayList<NotificationGroupUser>();
        for (Id userId : userIds) 
        {
            NotificationGroupUser groupUser = new NotificationGroupUser(userId, groupId);
            groupUsers.add(groupUser);
        }
        NotificationActors recipient = new NotificationActors();
        recipient._groupUsers = groupUsers;
        return recipient;
    }
    
    /**
     * Unlike the other factories, rejects a null or unset id with IllegalArgumentException; the
     * Status overload below gets the same check by calling this.
     */
    public static NotificationActors createUser(Id userId)
    {
        if(userId == null || !userId.getIsSet())
        {
            throw new IllegalArgumentException("Invalid user id passed in to createUser in NotificationActor");
        }
        NotificationActors recipient = new NotificationActors();
        Set<Id> userList = new HashSet<Id>();
        userList.add(userId);
        recipient._users = userList;
        return recipient;
    }
    
    public static NotificationActors createGroupUsers(List<Id> userIds, Id groupId, NotificationItemRecipient.Status status)
    {
        NotificationActors recipient = createGroupUsers(userIds, groupId);
        recipient._status = status;
        return recipient;
    }

    public static NotificationActors createUser(Id userId, NotificationItemRecipient.Status status)
    {
        NotificationActors recipient = createUser(userId);
        recipient._status = status;
        return recipient;
    }

    /**
     * Stores the caller's list without copying.
     */
    public static NotificationActors createRoles(List<CourseMembership.Role> courseRoles)
    {
        NotificationActors recipient = new NotificationActors();
        recipient._courseRoles = courseRoles;
        return recipient;
    }
    
    public static NotificationActors createRole(CourseMembership.Role courseRole)
    {
        NotificationActors recipient = new NotificationActors();
        List<CourseMembership.Role> roles = new ArrayList<CourseMembership.Role>();
        roles.add(courseRole);
        recipient._courseRoles = roles;
        return recipient;
    }
    
    /**
     * Fills three fields at once; any argument may be null, leaving that part absent for the
     * has... methods.
     */
    public static NotificationActors createAll(Set<Id> users, Set<Id> groups, List<CourseMembership.Role> courseRoles)
    {
        NotificationActors recipient = new NotificationActors();
        recipient._courseRoles = courseRoles;
        recipient._users = users;
        recipient._groups = groups;
        return recipient;
    }

    public Set<Id> getGroups()
    {
        return (_groups);
    }

    public Set<Id> getUsers()
    {
        return (_users);
    }

    public List<CourseMembership.Role> getCourseRoles()
    {
        return (_courseRoles);
    }
    
    public List<NotificationGroupUser> getGroupUsers()
    {
        return (_groupUsers);
    }
    
    /**
     * @return the status given to the recipients of these actors, or null for the default
     */
    public NotificationItemRecipient.Status getStatus()
    {
        return (_status);
    }

    /**
     * True for any non-null set, even an empty one.
     */
    public boolean hasGroups()
    {
        return (_groups != null);
    }

    public boolean hasUsers()
    {
        return (_users != null);
    }

    public boolean hasCourseRoles()
    {
        return (_courseRoles != null);
    }
    
    public boolean hasGroupUsers()
    {
        return (_groupUsers != null);
    }
}
