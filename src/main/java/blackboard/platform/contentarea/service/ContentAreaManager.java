package blackboard.platform.contentarea.service;

import blackboard.data.BbFile;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.contentarea.ContentArea;
import blackboard.platform.security.AccessException;

import java.util.List;

/**
 * ContentAreaManager provides access to content areas and their attachments.
 */
public interface ContentAreaManager {

	 /** Returns a list of all ContentAreaViews matching the query*/
    public List<ContentAreaView> getContentAreaListForUser(ContentAreaViewQuery caViewQuery) throws Exception;

    /**
     * Return a fully vivified ContentArea
     * @param contentAreaId
     * @return
     */
    public ContentArea getContentAreaById(Id contentAreaId) throws Exception;
    
    /**
     * Persist a ContentArea to the database.  Store all of the files as attachments
     * @param ca
     * @param files List<BbFile>
     * @param fileIds
     */
    public void saveContentArea(ContentArea ca, List<BbFile> files, List<Id>fileIds) throws Exception;
    
    /**
     * returns all of the ContentAttachments for a given ContentArea
     * @param contentAreaId
     * @return
     * @throws Exception
     */
    public List<Attachment> getContentAttachmentsByContentId(Id contentAreaId) throws Exception;
    
    /**
     * Stores the given Attachment for the given ContentArea
     * @param contentAreaId
     * @param attachment : the Attachment to store
     * @throws Exception
     */
    public void storeFIleForContentArea(Id contentAreaId, Attachment attachment) throws Exception;

    /**
     * Delete a Content Area
     * @param caId
     * @throws AccessException if access is disallowed
     */
    public void deleteById(Id caId) throws AccessException;

    /**
     * Get a count of content items for the logged on user.
     *
     * @return
     */
    public int getContentAreaCountForLoggedOnUser() throws Exception;

    /**
     * Tests to see if the specified <tt>User</tt> has permission to view the <tt>ContentArea</tt> item.
     *
     * @param user this is the user to check against.
     * @param contentArea this is the ContentArea to verify visibility against.
     *
     * @return true if the provided user can see the ContentArea given to them
     */
    public boolean canView(User user, ContentArea contentArea);
}
