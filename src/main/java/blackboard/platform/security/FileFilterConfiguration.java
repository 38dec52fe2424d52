/*
 * Declares what a file filter extension supplies: whether a MIME type or file type may be uploaded
 * or is filtered, and its mapped MIME type.
 */
package blackboard.platform.security;

/**
 * Interface to implementable extension point.
 * 
 */

public interface FileFilterConfiguration 
{
	public boolean isUploadPermittedMimeType(String mime);	
	public boolean isFilteredMimeType(String mime);	
	public boolean isUploadPermittedFileType(String fType);	
	public boolean isFilteredFileType(String fType);	
	public String getMappedMimeTypeForMimeType(String mime);
	public String getMappedMimeTypeForFileType(String fType);
}
