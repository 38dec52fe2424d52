package blackboard.util.upload;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Represents an uploaded file.
 */
public interface FileUpload {

    /**
     * Gets the file name without the path information.
     *
     * @return the file name without the path information.
     */
    public String getFileName();

    /**
     * Writes the full uploaded content to the given stream.
     */
    public void writeTo(final OutputStream out) throws IOException;
}
