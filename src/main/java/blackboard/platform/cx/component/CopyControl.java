package blackboard.platform.cx.component;

import blackboard.persist.Id;

/**
 * Provides control for public API for component to handle copy specific details.
 */
public interface CopyControl
{
  /**
   * A copy runs between two courses, so both ends are given here, where import and export controls
   * each give only one.
   */
  Id getSourceCourseId();

  Id getDestinationCourseId();

  boolean isExact();

  String copyVTBEText(String text, Id sourceId, String resourceName);

  Id lookupIdMapping(Id sourceId);

  CxComponentLogger getLogger();
}
