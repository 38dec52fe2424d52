/*
 * Checked exception thrown by upload handlers when a file cannot be supplied.
 */
package blackboard.util.upload;

public class  FileUploadException extends Exception {

    public FileUploadException(final String msg) {
        super(msg);
    }

}
