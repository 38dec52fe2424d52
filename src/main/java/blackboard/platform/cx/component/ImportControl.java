package blackboard.platform.cx.component;

import blackboard.base.FormattedText;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Provides control for public API for component to handle import specific details.
 */
public interface ImportControl
{
  Id getDestinationCourseId();

  /**
   * isRestore and isStructureImport tell a component which kind of import is running.
   */
  boolean isRestore();

  boolean isStructureImport();

  /**
   * Creates an id of the given data type for the item known by extId.
   */
  Id generateId(DataType dataType, String extId);

  Id lookupIdMapping(Id sourceId);

  void registerIdMapping(Id sourceId, Id destinationId);

  FormattedText importVTBEText(FormattedText text, String resourceName);

  CxComponentLogger getLogger();
}
