/*
 * Turns a form field into an upload of a stored local file, whose path is given in a request
 * parameter.
 */
package blackboard.util.upload;

import blackboard.platform.filesystem.MultipartRequest;
import blackboard.util.FileUtil;

import java.io.File;

public class LocalFileUploadHandler implements FileUploadHandler {
    
    public String getName() {
        return "LocalFile";
    }

    public FileUpload getFileUpload(final String name, final MultipartRequest multipartRequest) throws FileUploadException {
        // For example, the field "photo" reads the parameter "photo_LocalFile".
        String filePath = multipartRequest.getParameter(name + "_" + getName());

        // A missing or empty path returns null so other handlers can try.
        if (filePath != null && !filePath.equals("")) {
            File newFile = multipartRequest.getFile(filePath);

            // A zero-length file counts as not found.
            if (newFile.length() < 1) {
                throw FileUploadNotFoundException.create(filePath);
            }
            String fileName = FileUtil.getFileName(filePath);

            return new LocalFileUpload(fileName, newFile);
        } else {
            return null;
        }
    }

}
