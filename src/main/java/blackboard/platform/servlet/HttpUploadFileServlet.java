package blackboard.platform.servlet;

import blackboard.persist.PersistenceException;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.MultipartRequest;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpUploadFileServlet extends HttpDownloadFileServlet
{
	
	//constants
	public static final String FILE_NAME_ATTR="uploaded_file";
	
	public void service( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException{
		
		ContextManager ctxMgr = null;

		try{
			ctxMgr = ContextManagerFactory.getInstance();
			ctxMgr.setContext( request );
						
			try
			{
				//upload that file, please
				doUploadFile(request);
				
				//if that worked, go to receipt page...
				RequestDispatcher rd = getServletContext().getRequestDispatcher("/receipt.jsp");
				rd.forward(request, response);
			}
			catch( Exception e ){
				//nope that broke.  Go to error page.
				throw new ServletException(buildMessage("filesys.err.upload"),e);
			}
				
		}
		catch( ServletException se ){
			//setup request for error page
			request.setAttribute("exception", se );
			
			//forward to error page
			RequestDispatcher rd = getServletContext().getRequestDispatcher("/error.jsp");
			rd.forward(request, response);
			
			return;
		}
		finally{
			if( ctxMgr != null )			
				ctxMgr.releaseContext();
		}
	}
	
	/**
	 * Replaces the old file with the file uploaded in the request.
	 * 
	 * @param request
	 * @throws FileSystemException
	 * @throws SecurityException
	 * @throws IOException
	 * @throws FileNotFoundException
	 * @throws PersistenceException
	 */
    protected void doUploadFile( HttpServletRequest request ) throws FileSystemException, SecurityException, IOException, FileNotFoundException, PersistenceException{
    	//get the new file...the dropped file
    	File nuFile = getFileFromRequest(request);

    	//get the file name
    	//we need to cut it off at ".tmp"
    	String fileName = nuFile.getName();
    	int tmpStart = fileName.lastIndexOf(".tmp");
    	if( tmpStart >= 0 )
    		fileName = fileName.substring(0,tmpStart);
    	
    	//get the old file that we are replacing
    	File oldFile = getOldFile(fileName);
    	
    	//replace the old with the new
    	FileUtil.copyFile(nuFile, oldFile);

    }
    
    /**
     * This method uses the FileSystemService to get a MultiPartRequest.  We then take the file from 
     * that multi part request.
     * 
     * @param request
     * @return File
     * @throws FileSystemException
     * @throws IOException
     * @throws FileNotFoundException
     */
    private File getFileFromRequest(HttpServletRequest request) throws FileSystemException, IOException, FileNotFoundException
    {
        FileSystemService fileSys;
        fileSys = FileSystemServiceFactory.getInstance();
        MultipartRequest mpReq = fileSys.processUpload(request);
        
        if(null == mpReq){
        	throw new FileSystemException("Unable to parse file from multi-part request.");
        }
        
        File file = mpReq.getFileFromParameterName(FILE_NAME_ATTR);

        return file;
    }
    
    protected File getOldFile(String fileName) throws PersistenceException, FileSystemException{
    	File oldFile = new File(FileSystemServiceFactory.getInstance().getVIDataDirectory(), fileName);
    	return oldFile;
    }
    
    protected File getAbsFileName(File aFile) throws SecurityException, PersistenceException{
    	
    	return aFile;
    }
    
    /**
     * helper method to grab message from bundle
     * @param key
     * @return
     */
    private String buildMessage(String key){
    	return BundleManagerFactory.getInstance().getBundle("platform").getString(key);
    }
}
