/*
 * Extracts zip archives by reading them front to back through a ZipInputStream, working from each
 * entry's local header rather than a central directory; the other unzip utilities in this package
 * hand a file to its Default instance when they cannot open it as a zip file. The file-based
 * methods open a buffered stream, delegate to the stream-based overloads and close the stream
 * afterwards. Each entry name is normalised with FileUtil.formatPath, resolved against the target
 * directory, checked to stay inside it, then created as a directory or written through writeFile,
 * with failures collected in a ZipResult rather than thrown.
 */
package blackboard.util.zip;

import blackboard.util.FileUtil;
import blackboard.util.FileUtilEx;
import blackboard.util.IOUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzip utility using ZipInputStream
 *
 */
public class StreamingZipUtil extends UnzipUtil {

  public static final StreamingZipUtil Default = new StreamingZipUtil();

  /**
   * {@inheritDoc}
   */
  @Override
  public ZipResult unzip(File file, File targetDir) throws IOException {
    ZipInputStream zis = null;

    try {
      // The stream is closed in the finally block even when extraction throws part way through.
      zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
      return unzip(zis, targetDir);
    } finally {
      IOUtil.silentClose(zis);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ZipResult unzipEntry(File file, File targetDir, String zipFileEntryName) throws IOException {
    ZipInputStream zis = null;

    try {
      zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
      return unzip(zis, targetDir, zipFileEntryName);
    } finally {
      IOUtil.silentClose(zis);
    }
  }

  /**
   * Unzips all entries in the zip stream.
   * @param zis zip stream
   * @param targetDir target directory
   * @return result of the zip extraction
   * @throws IOException In case of error
   */
  public ZipResult unzip(ZipInputStream zis, File targetDir) throws IOException {
    ZipResult result = new ZipResult();
    ZipEntry zipEntry = null;
    String entryName = null;
    File targetFile = null;
    byte[] byteBuf = new byte[FILE_BUFFER_LENGTH];

    // read each entry from zip file
    while((zipEntry = zis.getNextEntry()) != null) {
      entryName = FileUtil.formatPath(zipEntry.getName());
      targetFile = new File(targetDir, entryName);

      // Canonical paths resolve "..", so an entry "../x" under target /data/out becomes /data/x,
      // fails the prefix test and is recorded as an error while later entries are still extracted.
      if (!isInsideDirectory(targetDir, targetFile)) {
        result.registerError(targetFile, new IOException(String.format("Zip entry is outside the target directory: %s", entryName)));
      } else if (zipEntry.isDirectory()) {
        FileUtilEx.mkdirs(targetFile);
      } else {
        // doEscape is false, so the name from the archive is used without FileUtil.encodeFilePath.
        writeFile(zis, targetFile, byteBuf, false, result);
      }
      // Closing the entry moves the stream to the next local header, whichever branch ran.
      zis.closeEntry();
    }
    return result;
  }

  private static boolean isInsideDirectory(File dir, File file) throws IOException {
    String dirPath = dir.getCanonicalPath();
    String filePath = file.getCanonicalPath();
    // Adding the separator keeps a sibling such as /data/outside from matching /data/out; the
    // directory itself matches by equality.
    String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
    return filePath.equals(dirPath) || filePath.startsWith(prefix);
  }

  /**
   * Unzip one file entry.
   * @param zis zip stream to process
   * @param targetDir the target directory
   * @param zipFileEntryName Zip entry name to extract
   * @return result of the extraction
   * @throws IOException in case of error
   */
  private ZipResult unzip(ZipInputStream zis, File targetDir, String zipFileEntryName) throws IOException {
    byte[] byteBuf = new byte[FILE_BUFFER_LENGTH];
    ZipResult result = new ZipResult();
    ZipEntry zipEntry = null;
    while((zipEntry = zis.getNextEntry()) != null) {

      // The raw entry name is compared case-insensitively, before formatPath, and the first match
      // ends the scan.
      if (zipEntry.getName().equalsIgnoreCase(zipFileEntryName)) {
        String entryName = FileUtil.formatPath(zipEntry.getName());
        File targetFile = new File(targetDir, entryName);

        if (!isInsideDirectory(targetDir, targetFile)) {
          result.registerError(targetFile, new IOException(String.format("Zip entry is outside the target directory: %s", entryName)));
        } else if (zipEntry.isDirectory()) {
          FileUtilEx.mkdirs(targetFile);
        } else {
          writeFile(zis, targetFile, byteBuf, false, result);
        }
        zis.closeEntry();
        return result;
      }
    }

    // Reached only when the stream ended without a match; the error is keyed by the requested name
    // under targetDir and nothing is thrown.
    String message = String.format("Zip entry not found: %s", zipFileEntryName);
    File targetFile = new File(targetDir, zipFileEntryName);
    result.registerError(targetFile, new FileNotFoundException(message));
    return result;
  }

}
