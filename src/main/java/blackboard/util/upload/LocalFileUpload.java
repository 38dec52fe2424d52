/*
 * Pairs a file on local disk with the name it is reported under, and copies its bytes to a stream
 * on request.
 */
package blackboard.util.upload;

import blackboard.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class LocalFileUpload implements FileUpload {

    private final String _name;
    private final File _file;

    /**
     * Neither argument is checked, and both are stored as given.
     */
    public LocalFileUpload(final String name, final File file) {
        _name = name;
        _file = file;
    }

    public String getFileName() {
        return _name;
    }

    public File getFile() {
        return _file;
    }

    public void writeTo(final OutputStream out) throws IOException {
        FileUtil.writeFileToStream(_file, out);
    }
}
