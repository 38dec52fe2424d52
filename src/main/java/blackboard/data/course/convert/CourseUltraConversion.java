package blackboard.data.course.convert;

import blackboard.base.IMultiFactory;
import blackboard.data.course.Course;
import blackboard.platform.extension.util.ExtensionIFactory;

/**
 * This interface provides centralized hooks for all operations that convert from legacy, course-scoped data to
 * Ultra-compatible values.
 *
 */
public interface CourseUltraConversion extends PriorityConversionOperation
{
  /**
   * The Blackboard core platform extension point module which defines the 'courseUltraConversion' point.
   */
  String EXTENSION_POINT_MODULE = "blackboard.platform";

  /**
   * The course ultra conversion extension point id.
   */
  String EXTENSION_POINT = EXTENSION_POINT_MODULE + ".courseUltraConversion";

  /**
   * The {@link IMultiFactory} for retrieving all CourseUltraConversion extension instances.
   */
  static IMultiFactory<CourseUltraConversion> Factory = ExtensionIFactory.getMultiFactory(CourseUltraConversion.class,
      EXTENSION_POINT, false);

  /**
   * Main method which implements the given conversion process for the provided course object. All data conversions
   * impacted by the given input course object should be captured in the produced conversion report.
   *
   * @param course {@link Course}
   * @return the produced {@link UltraConversionReport}
   */
  UltraConversionReport convert(Course course);
}
