/*
 * Builds a localized error for an upload path that gave no usable file.
 */
package blackboard.util.upload;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;

public final class FileUploadNotFoundException extends FileUploadException {

    private FileUploadNotFoundException(String msg) {
        super(msg);
    }
    
    /**
     * The message comes from the platform bundle's upload.err.bad.filename entry with the path as
     * its one argument, and the private constructor makes this the only way to create one.
     */
    public static FileUploadNotFoundException create(String filePath) {
        BundleManager bundleManager = BundleManagerFactory.getInstance();
        BbResourceBundle bundle = bundleManager.getBundle("platform");
        String[] args = {filePath};
        String msg = bundle.getString("upload.err.bad.filename", args);
        
        return new FileUploadNotFoundException(msg);
    }

}
