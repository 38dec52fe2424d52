/*
 * Service-layer entry points for content areas. Reads go through ContentAreaDbLoader or
 * ContentAreaDbLoaderEx, writes go through ContentAreaDbPersister, and most failures are rethrown
 * as a RuntimeException that wraps the cause. saveContentArea uses one database transaction: it
 * persists the content area, adds each new file as an attachment, then removes the listed file
 * ids. Each new file becomes an attachment in one of three ways: a BbFile without a local File
 * becomes a content-system attachment as it is; a local file is uploaded to the content system
 * when the file manager is available and there is a course context; otherwise it is stored as a
 * local attachment.
 */
package blackboard.platform.contentarea.service.impl;

import blackboard.data.BbFile;
import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.contentarea.ContentArea;
import blackboard.platform.contentarea.service.ContentAreaDbLoader;
import blackboard.platform.contentarea.service.ContentAreaDbLoaderEx;
import blackboard.platform.contentarea.service.ContentAreaDbPersister;
import blackboard.platform.contentarea.service.ContentAreaManager;
import blackboard.platform.contentarea.service.ContentAreaView;
import blackboard.platform.contentarea.service.ContentAreaViewQuery;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.security.AccessException;
import blackboard.util.IOUtil;

import java.io.FileInputStream;
import java.sql.Connection;
import java.util.List;

/**
 * This service provides methods for the Manager layer interaction with content areas and their files.
 */
public class ContentAreaManagerImpl implements ContentAreaManager {
	

	@Override
	public List<ContentAreaView> getContentAreaListForUser(ContentAreaViewQuery query) throws Exception{
		try{
			return ContentAreaDbLoaderEx.Default.getInstance().search(query);
		}
		catch(Exception exception){
			exception.printStackTrace();
			throw new RuntimeException("error while loading all content areas for a user ", exception);
		}
	}	

	@Override
	public int getContentAreaCountForLoggedOnUser()throws Exception{
		try{
		    // The count is for the user in the current context. Any exception, including one from
		    // reading the context, yields 0 rather than an error, and a null list also counts as
		    // 0.
		    Id userId = ContextManagerFactory.getInstance().getContext().getUserId();
		    List<ContentAreaView> contentAreaList = ContentAreaDbLoaderEx.Default.getInstance().search(new ContentAreaViewQuery(userId));
		    return contentAreaList == null ? 0 : contentAreaList.size();
		}
		catch(Exception exception){
			return 0 ;
		}		
	}
	
	@Override
	public ContentArea getContentAreaById(Id contentAreaId)throws Exception{
		try{
			return ContentAreaDbLoader.Default.getInstance().loadById(contentAreaId);
		}
		catch(Exception exception){
			exception.printStackTrace();
			throw new RuntimeException("error while loading all content areas for a user ", exception);
		}	
	}
	
	@Override
	public void saveContentArea(final ContentArea contentArea, final List<BbFile> addedFiles, final List<Id> removedFiles)throws Exception{
		try{
			// The content area is persisted first because each addFile below uses
			// contentArea.getId().
			ConnectionManager.getDefaultInstance().performTransaction(new DatabaseTransaction(ContentAreaManagerImpl.class.getName())
			{
				@Override
				public void run(Connection con)throws PersistenceException, ValidationException
				{
					ContentAreaDbPersister.Default.getInstance().persist(contentArea, con);
					// Neither list may be null. A null list fails in its loop, and the failure
					// surfaces wrapped in the RuntimeException below.
					for (BbFile file : addedFiles)
					{
						Attachment attachment;
						if(file.getFile() == null){
							attachment = Attachment.newCSInstance(file);
						}
						else if(ContentSystemServiceExFactory.getInstance().isFileManagerAvailableToUser() && (ContextManagerFactory.getInstance().getContext().hasCourseContext())){
							// The content-system path is the context's location, a slash and the
							// file name; a file named notes.pdf goes to the location followed by
							// "/notes.pdf".
							StringBuilder location = new StringBuilder();
							DocumentManagerEx docMgr = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
							location.append(docMgr.getLocationByContext());
							location.append("/");
							location.append(file.getFilename());
							// The stream is closed in finally whether or not the write succeeds.
							// Any failure during the upload becomes a PersistenceException, which
							// aborts the transaction and so the content area save as well.
							try{
								FileInputStream is = new FileInputStream(file.getFile());
								try{
								String xythos = docMgr.writeToContentSystem(location.toString(), is, true);
								BbFile newFile = new BbFile(xythos,file.getFilename(), file.getSize());
								attachment = Attachment.newCSInstance(newFile);
								}
								finally {IOUtil.silentClose(is);}
							}
							catch(Exception exc)
							{
								throw new PersistenceException(exc);
							}
						}
						else{
							attachment = Attachment.newLocalInstance(file);
						}
						ContentAreaDbPersister.Default.getInstance().addFile(contentArea.getId(), attachment, con);
					}
					// Removals run after all additions, in the same transaction.
					for(Id id : removedFiles){
						ContentAreaDbPersister.Default.getInstance().removeFile(id, con);
					}
				}
			});
		}
		catch(Exception exception){
			// Every failure of the save, including one from performTransaction itself, is wrapped
			// into a RuntimeException.
			throw new RuntimeException("error while saving content areas for a user ", exception);
		}	
	}
	
	@Override
	public List<Attachment> getContentAttachmentsByContentId(Id contentAreaId)throws Exception{
		try{
			return ContentAreaDbLoader.Default.getInstance().loadFiles(contentAreaId);
		}
		catch(Exception exception){
			exception.printStackTrace();
			throw new RuntimeException("error while loading all files for this content area ", exception);
		}	
	}
	
	@Override
	public void storeFIleForContentArea(Id contentAreaId, Attachment file)throws Exception{
		try{
			ContentAreaDbPersister.Default.getInstance().addFile(contentAreaId, file);
		}
		catch(Exception exception){
			exception.printStackTrace();
			throw new RuntimeException("error while saving content areas file ", exception);
		}	
	}

	@Override
	public void deleteById(Id caId) throws AccessException {
		try 
		{
			// The no-connection overload is used, so the attachment and content area deletes run
			// in a transaction of their own.
			ContentAreaDbPersister.Default.getInstance().deleteById(caId);
		}
		catch(PersistenceException e) {
			throw new RuntimeException(e);
		}
	}

	
	/**
	 * This method checks whether the user has requisite permissions for viewing ContentArea. 
	 * @param user
	 * @param contentArea
	 * @return true / false whether the user is approved for viewing the ContentArea.
	 */
	@Override
	public boolean canView(User user, ContentArea contentArea)
	{
        // Null arguments are rejected with an exception rather than answered with false.
        if(user == null || contentArea== null)
		{
        	throw new IllegalArgumentException();
		}
		Id userId = user.getId();
		boolean isAllowedAccess = false;
		if(!isAllowedAccess){
			// Access is granted only when the user's id and the content area's owner id give the
			// same external string; any other user gets false.
			isAllowedAccess = userId.getExternalString().equals(contentArea.getUserId().getExternalString());
		}
		return isAllowedAccess;
	}
}
