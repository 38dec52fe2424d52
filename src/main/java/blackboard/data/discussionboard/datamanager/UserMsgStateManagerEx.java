/*
 * Declares one operation that takes a message id and a user id, returns a UserMsgState, and may
 * throw persistence or validation exceptions.
 */
package blackboard.data.discussionboard.datamanager;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.util.lang.Prerelease;

@Prerelease
public interface UserMsgStateManagerEx {

    public UserMsgState incrementMessageReadCount(Id messageId, Id userId)
            throws PersistenceException, ValidationException;

}
