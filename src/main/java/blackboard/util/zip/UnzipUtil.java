package blackboard.util.zip;

import blackboard.platform.security.SecurityUtil;
import blackboard.util.FileUtil;
import blackboard.util.FileUtilEx;
import blackboard.util.IOUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Base class for unzip utils
 *
 */
public abstract class UnzipUtil extends BaseZipUtil {

  /**
   * Whether filenames should be encoded.
   */
  private boolean _encodeFilenames = true;

  /**
   * Constructs a new UnzipUtil.
   */
  public UnzipUtil() {
    // The public constructor keeps encoding on; only classes in this package can turn it off.
    this(true);
  }

  /**
   * Constructs a new UnzipUtil.
   *
   * @param encodeFilenames
   *          whether to encode file names
   */
  UnzipUtil(boolean encodeFilenames) {
    _encodeFilenames = encodeFilenames;
  }

  /**
   * Extracts the specified zip file into the specified target directory.
   *
   * @param file
   *          file to extract
   * @param targetDir
   *          target directory (parent dirs will be created)
   * @return result of the extract operation
   * @throws IOException
   *           if anything goes wrong
   */
  public abstract ZipResult unzip(File file, File targetDir) throws IOException;


  /**
   * Extracts the specified zip file entry from the specified zip file into the specified target
   * directory.
   *
   * @param file
   *          zip file to extract from
   * @param targetDir
   *          target directory (parent dirs will be created)
   * @param zipFileEntryName
   *          The zip file entry
   * @return Result of the extract operation
   * @throws IOException If anything goes wrong during the extraction
   */
  public ZipResult unzipEntry(File file, File targetDir, String zipFileEntryName) throws IOException {
    // open zipfile
    ZipFile zipFile = null;
    try { // By default try to open a zip file
      // ZipFile reads the central directory. Any IOException while opening, including a file it
      // cannot parse, sends the call to the streaming reader.
      zipFile = new ZipFile(file);
    } catch (IOException e) {
      // Fall back to streaming extraction if the file cannot be opened as a zip file
      return StreamingZipUtil.Default.unzipEntry(file, targetDir, zipFileEntryName);
    }

    ZipResult result = new ZipResult();
    // declare temp variables
    ZipEntry zipEntry = null;
    String entryName = null;
    File targetFile = null;
    byte[] byteBuf = new byte[FILE_BUFFER_LENGTH];
    try {
      // The lookup here is exact, whereas StreamingZipUtil matches entry names case-insensitively.
      zipEntry = zipFile.getEntry(zipFileEntryName);
      if (zipEntry != null) {
        entryName = FileUtil.formatPath(zipEntry.getName());
        targetFile = new File(targetDir, entryName);

        if (!isInsideDirectory(targetDir, targetFile)) {
          result.registerError(targetFile, new IOException(String.format("Zip entry is outside the target directory: %s", entryName)));
        } else if (zipEntry.isDirectory()) {
          FileUtilEx.mkdirs(targetFile);
        } else {
          InputStream is = null;
          try {
            is = new BufferedInputStream(zipFile.getInputStream(zipEntry));
            // Passing false means no file name encoding on this path, regardless of the
            // constructor flag.
            writeFile(is, targetFile, byteBuf, false, result);
          } finally {
            IOUtil.silentClose(is);
          }
        }
      } else {
        String message = String.format("Zip entry not found: %s", zipFileEntryName);
        targetFile = new File(targetDir, zipFileEntryName);
        result.registerError(targetFile, new FileNotFoundException(message));
      }
    } finally {
      if (zipFile != null) {
        zipFile.close();
      }
    }
    return result;
  }

  /**
   * Writes the contents of a file.
   *
   * @param is inputpstream to read contents from
   * @param targetFile file to write
   * @param byteBuf byte buffer to user for copying stream
   * @param doEscape if true, then filename escaping should be performed
   * @param result result of the unzip; can be used to register an exception
   * @throws IOException if writing fails
   */
  protected void writeFile(InputStream is, File targetFile, byte[] byteBuf, boolean doEscape, ZipResult result)
      throws IOException {
    if (null == targetFile) { throw new FileNotFoundException("File not specified"); }

    OutputStream os = null;
    if (targetFile != null) {
      if (doEscape) {
        String name = targetFile.getName();
        // Only the last path segment is tested for the "!" and "@" prefixes. Names with those
        // prefixes are kept as they are even when encoding is on.
        if (_encodeFilenames && name != null && !name.startsWith("!") && !name.startsWith("@")) {
          targetFile = FileUtil.encodeFilePath(targetFile);
        }
      }
    }
    try {
      // create directories
      FileUtilEx.mkdirs(targetFile.getParentFile());

      // create the target file
      int iRead = 0;
      FileUtil.createNewFile(targetFile, false);

      // if the target could not be created or is not writable, fall back to a hashed, safe file name
      if (!targetFile.exists() || !targetFile.canWrite()) {
        FileUtil.delete(targetFile);  // premptive attempt (if not exist, no-op but return false)
        File parent = targetFile.getParentFile();
        // The fallback keeps the parent directory and replaces only the file name, first hashing
        // it and then making it safe.
        String targetName = FileUtil.getFileName(targetFile.getAbsolutePath());
        if (null != targetName) {
          targetName = SecurityUtil.getHashValue(targetName);
        }

        if (null != targetName) {
          targetName = FileUtil.getSafeFile(targetName);
        }
        targetFile = new File(parent, targetName);
      }

      // write contents of zip entry stream to normal file
      os = new BufferedOutputStream(new FileOutputStream(targetFile));
      while((iRead = is.read(byteBuf, 0, byteBuf.length)) != -1) {
        os.write(byteBuf, 0, iRead);
      }
    } catch (Exception e) {
      result.registerError(targetFile, e);
    } finally {
      // Failures while flushing or closing still propagate as IOException.
      flushAndClose(os);
    }
  }

  private static boolean isInsideDirectory(File dir, File file) throws IOException {
    String dirPath = dir.getCanonicalPath();
    String filePath = file.getCanonicalPath();
    String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
    return filePath.equals(dirPath) || filePath.startsWith(prefix);
  }

}
