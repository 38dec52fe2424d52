package blackboard.util.zip;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.tools.zip.ZipOutputStream;

/**
 * Facade for supporting UTF-8 output for Zip files.
 */
@SuppressWarnings( { "rawtypes" })
public class BbZipOutputStream extends ZipOutputStream {

  /**
   * Constructs a new BbZipOutputStream.
   * @param file file to write to
   * @throws IOException in case of error
   */
  public BbZipOutputStream(File file) throws IOException {
    super(file);
    init();
  }

  /**
   * Constructs a new BbZipOutputStream.
   * @param out output stream to write to
   */
  public BbZipOutputStream(OutputStream out) {
    super(out);
    init();
  }

  /**
   * Sets encoding and Unicode extra field flags.
   */
  private void init() {
    // Entry names are written as UTF-8 with the language encoding flag set, so readers know the
    // names are UTF-8. Unicode extra fields are added only for names that cannot be encoded.
    setEncoding("UTF-8");
    setUseLanguageEncodingFlag(true);
    setCreateUnicodeExtraFields(UnicodeExtraFieldPolicy.NOT_ENCODEABLE);
  }

}
