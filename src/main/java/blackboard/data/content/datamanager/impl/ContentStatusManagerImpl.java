/*
 * Implements the content status manager by sending loads to ContentStatusDbLoader and writes to
 * ContentStatusDbPersister. Each save that persists without error is followed by a content status
 * event for the record's content and user, so the registered handlers see every change. transferTo
 * moves a user's status on a content upward only, by comparing enum ordinals. It reuses save, so
 * the event fires in that case too.
 */
package blackboard.data.content.datamanager.impl;

import blackboard.data.ValidationException;
import blackboard.data.content.ContentStatus;
import blackboard.data.content.datamanager.ContentStatusManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentStatusDbLoader;
import blackboard.persist.content.ContentStatusDbPersister;

import java.util.List;

public class ContentStatusManagerImpl implements ContentStatusManager
{
    public List<ContentStatus> loadStatusByContentId(Id content_id) throws PersistenceException, KeyNotFoundException
    {
        return ContentStatusDbLoader.Default.getInstance().loadStatusByContentId(content_id);
    }

    public ContentStatus loadByContentIdAndUserId(Id content_id, Id user_id) throws PersistenceException, KeyNotFoundException
    {
        return ContentStatusDbLoader.Default.getInstance().loadByContentIdAndUserId(content_id, user_id);
    }

    public void save(ContentStatus contentStatus) throws ValidationException, PersistenceException, KeyNotFoundException
    {
        // A null record is rejected with a PersistenceException before anything is persisted or
        // fired.
        if(null == contentStatus)
        {
            throw new PersistenceException("Cannot save a null contentStatus");
        }
        //Persist the content status
        ContentStatusDbPersister.Default.getInstance().persist(contentStatus);
        // Runs only after persist returns; if persist throws, no event is sent.
        fireContentStatusEvent(contentStatus.getContentId(), contentStatus.getUserId());
    }

    public void fireContentStatusEvent(Id contentId, Id userId)
    {
        ContentStatusEventManager.Factory.getInstance().trigerParentContentUpdate(contentId, userId);
    }

    @Override
    public void transferTo(Id contentId, Id userId, ContentStatus.State reviewed) throws PersistenceException, ValidationException
    {
        // None is never a meaningful target, so asking for it changes nothing and loads nothing.
        if (ContentStatus.State.None.equals(reviewed))
        {
            return;
        }
        ContentStatus existed = ContentStatusDbLoader.Default.getInstance().loadByContentIdAndUserId(contentId, userId);
        if (existed == null)
        {
            // A missing record starts at None and is not saved yet, so any target with a higher
            // ordinal is persisted below as a new record.
            existed = contentStatus(contentId, userId, ContentStatus.State.None);
        }
        // Promotion follows the declaration order of ContentStatus.State. If the stored ordinal is
        // 2 and the target's is 1, or both are 2, nothing is saved. Only a target of ordinal 3 or
        // more would be saved.
        if (existed.getState().ordinal() < reviewed.ordinal())
        {
            existed.setState(reviewed);
            save(existed);
        }
    }

    private ContentStatus contentStatus(Id contentId, Id userId, ContentStatus.State state)
    {
        ContentStatus cs = new ContentStatus();
        cs.setUserId(userId);
        cs.setContentId(contentId);
        cs.setState(state);
        return cs;
    }
}
