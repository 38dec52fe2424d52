/*
 * Extracts a whole archive with java.util.zip.ZipFile and falls back to StreamingZipUtil.Default
 * when the file cannot be opened that way. Each entry name is normalised, resolved under the
 * target directory and checked to stay inside it; directory entries are created and file entries
 * copied through the inherited writeFile, with per-entry failures recorded in the returned
 * ZipResult.
 */
package blackboard.util.zip;

import blackboard.util.FileUtil;
import blackboard.util.FileUtilEx;
import blackboard.util.IOUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil extends UnzipUtil {

  public static final ZipUtil Default = new ZipUtil();

  /**
   * {@inheritDoc}
   */
  @Override
  public ZipResult unzip(File file, File targetDir) throws IOException {
    ZipFile zipFile = null;
    try { // By default try to open a zip file
      // An IOException from this constructor hands the whole extraction to the streaming reader
      // and returns its result unchanged.
      zipFile = new ZipFile(file);
    } catch (IOException e) {
      // Fall back to streaming extraction if java.util.zip cannot open the file
      return StreamingZipUtil.Default.unzip(file, targetDir);
    }

    ZipResult result = new ZipResult();

    // declare temp variables
    ZipEntry zipEntry = null;
    String entryName = null;
    File targetFile = null;
    byte[] byteBuf = new byte[FILE_BUFFER_LENGTH];

    try {
      Enumeration<? extends ZipEntry> entries = zipFile.entries();
      // step through each zip file entry
      while(entries.hasMoreElements()) {
        zipEntry = entries.nextElement();
        entryName = FileUtil.formatPath(zipEntry.getName());
        targetFile = new File(targetDir, entryName);

        // An entry resolving outside targetDir is recorded and skipped; the loop continues with
        // the remaining entries.
        if (!isInsideDirectory(targetDir, targetFile)) {
          result.registerError(targetFile, new IOException(String.format("Zip entry is outside the target directory: %s", entryName)));
        } else if (zipEntry.isDirectory()) {
          FileUtilEx.mkdirs(targetFile);
        } else {
          InputStream is = null;
          try {
            is = new BufferedInputStream(zipFile.getInputStream(zipEntry));
            // doEscape is false, so the archive name is used without FileUtil.encodeFilePath.
            writeFile(is, targetFile, byteBuf, false, result);
          } finally {
            IOUtil.silentClose(is);
          }
        }
      }
    } finally {
      // The archive is closed even when copying an entry throws.
      if (zipFile != null) {
        zipFile.close();
      }
    }
    return result;
  }

  private static boolean isInsideDirectory(File dir, File file) throws IOException {
    String dirPath = dir.getCanonicalPath();
    String filePath = file.getCanonicalPath();
    String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
    return filePath.equals(dirPath) || filePath.startsWith(prefix);
  }

}
