/*
 * Declares the operations for loading and saving per-user content status records, for firing the
 * status event of a content and user, and for moving a user's status on a content to a given
 * state.
 */
package blackboard.data.content.datamanager;

import blackboard.data.ValidationException;
import blackboard.data.content.ContentStatus;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.util.List;

public interface ContentStatusManager {
    public List<ContentStatus> loadStatusByContentId(Id content_id) throws PersistenceException;

    public ContentStatus loadByContentIdAndUserId(Id content_id, Id user_id) throws PersistenceException;

    public void save(ContentStatus contentStatus) throws ValidationException, PersistenceException;

    public void fireContentStatusEvent(Id contentId, Id userId);

    /**
     * In the implementation shown, the state passed here is a target that only ever raises the
     * stored state and never lowers it.
     */
    public void transferTo(Id contentId, Id userId, ContentStatus.State reviewed) throws PersistenceException, ValidationException;
}
