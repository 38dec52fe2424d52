package blackboard.util.export;

import java.io.File;
import java.util.List;

/**
 * Interface definition for a pluggable file export provider.
 */
public interface FileExporter
{
  /**
   * Extension point for the FileExporter.
   */
  String EXTENSION_POINT = "blackboard.platform.fileExporter";
  
  /**
   * Whether the exporter can currently act as a target for exports.
   * This will indicate whether the singe file and directory export
   * methods can be expected to succeed.
   * 
   * @return Whether export can succeed.
   */
  boolean isExportEnabled();
  
  /**
   * Exports the contents of the given directory into a given location, which may
   * be local or remote depending on provider implementation.
   * 
   * @param strExportPack The location in which to place the exported files.
   * @param fileSource The directory file to export.
   * @param blnOverwrite Whether to overwrite files in the pack if necessary.
   * @return The full paths to the exported files.
   * @throws FileExporterException
   */
  List<String> exportDirectory(String strExportPack, File fileSource, boolean blnOverwrite) throws FileExporterException;
  
  /**
   * Exports a single file into a given location, which may
   * be local or remote depending on provider implementation.
   * 
   * @param strTargetDir The directory into which to place the file.
   * @param strExportedFileName The name to give the exported file.
   * @param fileToExport The actual file to export.  It is the caller's responsibility to
   *                   cleanup or manage this file.
   * @param blnOverwrite Whether to overwrite files in the pack if necessary.
   * @return The full paths to the exported files.
   * @throws FileExporterException
   */
  List<String> exportFile(String strTargetDir, String strExportedFileName,  File fileToExport, boolean blnOverwrite) throws FileExporterException;
}
