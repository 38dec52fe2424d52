/*
 * Finds an uploaded file in a multipart request by asking each upload handler in turn and
 * returning the first non-null result. The handler list is built once at class load: the
 * local-file handler first, then a content-system handler loaded by reflection when its class is
 * present and can be instantiated.
 */
package blackboard.util.upload;

import blackboard.platform.filesystem.MultipartRequest;

import java.util.LinkedList;
import java.util.List;

public class FilePickerResults {

    private static final String CS_FILE_UPLOAD_TYPE = "blackboard.cms.util.upload.CSFileUploadHandler";

    /**
     * Shared by all instances, and its order sets which handler is asked first.
     */
    private static final List<FileUploadHandler> UPLOAD_TYPES = new LinkedList<FileUploadHandler>();

    static {

        FileUploadHandler local = new LocalFileUploadHandler();
        if (local != null) {
            UPLOAD_TYPES.add(local);
        }

        FileUploadHandler contentSystem = getCSFileUploadHandler();
        if (contentSystem != null) {
            UPLOAD_TYPES.add(contentSystem);
        }
    }

    /**
     * Returns null rather than failing when the class is absent or cannot be created, leaving only
     * the local handler in the list.
     */
    private static FileUploadHandler getCSFileUploadHandler() {
        try {
            Class<?> contentSystemFileUploadType = Class.forName(CS_FILE_UPLOAD_TYPE);
            return (FileUploadHandler) contentSystemFileUploadType.newInstance();

        } catch (ClassNotFoundException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (InstantiationException e) {
            return null;
        }
    }

    private final MultipartRequest _multipartRequest;

    public FilePickerResults(final MultipartRequest request) {
        _multipartRequest = request;
    }

    /**
     * Returns null when no handler finds the name, and a handler's FileUploadException stops the
     * search.
     */
    public FileUpload getFileUpload(final String name) throws FileUploadException {

        for (FileUploadHandler handler : UPLOAD_TYPES) {
            FileUpload upload = handler.getFileUpload(name, _multipartRequest);

            if (upload != null) {
                return upload;
            }
        }

        return null;
    }
}
