package blackboard.platform.cx.component;

import blackboard.persist.Id;

/**
 * Provides control for public API for component to handle export specific details.
 */
public interface ExportControl
{
  Id getSourceCourseId();

  /**
   * True for an archive rather than a plain export.
   */
  boolean isArchive();

  Id lookupIdMapping(Id id);

  void registerIdMapping(Id sourceId, Id destinationId);

  GenericPackageEntry createNewEntry(String title);

  /**
   * Path of the temporary export directory for this component's files.
   */
  String getTmpCsExportPath();

  void exportVTBEText(String resourceName);

  CxComponentLogger getLogger();
}
