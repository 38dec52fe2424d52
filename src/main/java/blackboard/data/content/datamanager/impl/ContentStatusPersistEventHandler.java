/*
 * Handles a content status event by recomputing the same user's status on the content's parent.
 * This happens when the parent is a lesson, or when it is a folder that is not a Bb page and whose
 * own parent is a lesson. The parent becomes Completed when every available child has a Completed
 * record for the user, and Started otherwise, and it is written back through the content status
 * manager. If this handler is registered for the extension point, that save fires another event
 * for the parent, so the update can climb one level per event while each ancestor qualifies. Load
 * and save failures are logged rather than thrown.
 */
package blackboard.data.content.datamanager.impl;

import blackboard.data.content.Content;
import blackboard.data.content.ContentStatus;
import blackboard.data.content.datamanager.ContentStatusManagerFactory;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentStatusDbLoader;
import blackboard.platform.log.LogServiceFactory;

import java.util.List;

public class ContentStatusPersistEventHandler implements ContentStatusEventHandler
{
    @Override
    public void trigerParentContentUpdate(Id contentId, Id userId)
    {
        try
        {
            Content content = ContentDbLoader.Default.getInstance().loadById(contentId);
            Id parentId = content.getParentId();
            if (parentId != null)
            {
                Content parent = ContentDbLoader.Default.getInstance().loadById(parentId);
                // && binds tighter than ||, so this reads as (folder, not a Bb page, with a lesson
                // as its parent) or (the parent is itself a lesson).
                if (parent.getIsFolder() && !parent.getIsBbPage() && parent.getParent() != null && parent.getParent().getIsLesson() || parent.getIsLesson())
                {
                    markContentFolderReviewed(parent, userId);
                }
            }
        }
        catch (PersistenceException e)
        {
            LogServiceFactory.getInstance().logError("Error in ContentStatusPersistEventHandler.trigerParentContentUpdate.", e);
        }
    }

    private void markContentFolderReviewed(Content contentFolder, Id userId)
    {
        try
        {
            List<Content> listChildren = ContentDbLoader.Default.getInstance().loadChildren(contentFolder.getId());
            ContentStatusDbLoader contentStatusloader = ContentStatusDbLoader.Default.getInstance();
            ContentStatus folderContentState = contentStatusloader.loadByContentIdAndUserId(contentFolder.getId(), userId);
            // Starts as true, so a folder with no available children, or none at all, is marked
            // Completed.
            boolean completed = true;
            for (Content child : listChildren)
            {
                // Unavailable children are ignored and can never hold back completion.
                if (!child.getIsAvailable())
                {
                    continue;
                }
                ContentStatus contentStatus = contentStatusloader.loadByContentIdAndUserId(child.getId(), userId);
                // A child with no record, or with any state other than Completed, makes the folder
                // Started; the loop stops at the first such child.
                if (contentStatus == null || !contentStatus.getState().equals(ContentStatus.State.Completed))
                {
                    completed = false;
                    break;
                }
            }
            // There is no record yet for this user and folder, so a fresh one keyed by folder and
            // user is created.
            if (folderContentState == null)
            {
                folderContentState = new ContentStatus();
                folderContentState.setContentId(contentFolder.getId());
                folderContentState.setUserId(userId);
            }
            if (completed)
            {
                folderContentState.setState(ContentStatus.State.Completed);
            }
            else
            {
                // This also lowers an existing Completed folder record to Started when some
                // available child is not Completed.
                folderContentState.setState(ContentStatus.State.Started);
            }
            // Saving through the manager rather than the persister fires the status event for this
            // folder as well.
            ContentStatusManagerFactory.getInstance().save(folderContentState);
        }
        catch (Exception e)
        {
            // failed to update content folder reviewed flag
            LogServiceFactory.getInstance().logError("Failed to update review state of content folder", e);
        }
    }
}
