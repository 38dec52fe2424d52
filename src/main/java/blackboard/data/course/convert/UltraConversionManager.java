package blackboard.data.course.convert;

import blackboard.base.IFactory;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.platform.extension.util.ExtensionIFactory;

import java.util.List;

/**
 * This will define some top level manager methods.These methods will perform conversion of course,
 * content and will provide result of both as well.
 */
public interface UltraConversionManager
{
  /**
   * Module of extension point.
   */
  public static final String EXTENSION_POINT_MODULE = "blackboard.platform";

  /**
   * Extension point to find implementer of this interface
   */
  public static final String EXTENSION_POINT = "blackboard.platform.ultraConversionManager";

  /**
   * Factory for this interface
   */
  public static final IFactory<UltraConversionManager> Factory = ExtensionIFactory.getFactory(UltraConversionManager.class,
      EXTENSION_POINT, true);

  /**
   * Convert a classic course to ultra
   * 
   * @param course
   * @return Convertation status
   */
  public UltraConversionReport convertCourse(Course course);

  /**
   * Convert classic course content to ultra
   * 
   * @param content
   * @return Convertation status
   */
  public UltraConversionReport convertCourseContent(Content content);

  /**
   * Inspect course content elements
   * 
   * @return List of course contents
   */
  public List<Content> inspectCourse(Course course);

  /**
   * Inspect content of course for its conversion support
   * 
   * @param content
   * @return Support level of content
   */
  public CourseContentUltraConversion.SupportLevel inspectCourseContent(Content content);

  /**
   * Save conversion report in course file system
   * 
   * @param report
   * @param course
   * @param filename
   */
  public String saveConversionReport(UltraConversionReport report, Course course, String filename);

  /**
   * Save error summary in course file system
   * 
   * @param report
   * @param course
   * @param ultraCourse
   * @param filename
   */
  public void saveErrorSummary(UltraConversionReport report, Course course, Course ultraCourse, String filename);

}
