/*
 * Extracts a named upload from a multipart request, and a null return lets the next handler try.
 */
package blackboard.util.upload;

import blackboard.platform.filesystem.MultipartRequest;

public interface FileUploadHandler {

    public String getName();
    
    public FileUpload getFileUpload(final String name, final MultipartRequest multipartRequest) throws FileUploadException;

}
