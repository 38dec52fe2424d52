/*
 * Holds a user Id and a group Id, set once in the constructor with no setters; NotificationActors
 * builds these pairs for its group-user recipients.
 */
package blackboard.platform.nautilus.service;

import blackboard.persist.Id;

public class NotificationGroupUser
{

    private Id _userId;
    private Id _groupId;
    
    public NotificationGroupUser(Id userId, Id groupId)
    {
        _userId = userId;
        _groupId = groupId;
    }

    /**
     * @return the _groupId
     */
    public Id getGroupId()
    {
        return _groupId;
    }

    /**
     * @return the _userId
     */
    public Id getUserId()
    {
        return _userId;
    }
    
}
