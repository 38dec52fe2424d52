package blackboard.data.course.convert;

import blackboard.base.IMultiFactory;
import blackboard.data.content.Content;
import blackboard.platform.extension.util.ExtensionIFactory;

/**
 * This interface provides centralized hooks for all operations that convert course content data to Ultra-compatible
 * values for all {@link Content} types.
 *
 */
public interface CourseContentUltraConversion extends PriorityConversionOperation
{
  /**
   * The Blackboard core platform extension point module which defines the 'courseContentUltraConversion' point.
   */
  String EXTENSION_POINT_MODULE = "blackboard.platform";

  /**
   * The course content ultra conversion extension point id.
   */
  String EXTENSION_POINT = EXTENSION_POINT_MODULE + ".courseContentUltraConversion";

  /**
   * The {@link IMultiFactory} for retrieving all CourseContentUltraConversion extension instances.
   */
  static IMultiFactory<CourseContentUltraConversion> Factory = ExtensionIFactory.getMultiFactory(CourseContentUltraConversion.class,
      EXTENSION_POINT, false);

  /**
   * <p>
   * Enumeration indicating the levels of support for content conversions that an extension supports:<br>
   * <ul>
   * <li>{@code CONVERT} - The Ultra-compatible version of the content should be created during conversion.</li>
   * <li>{@code DELETE} - The content should be deleted.</li>
   * <li>{@code NONE} - The content should not be evaluated for conversion.</li>
   * </ul>
   * </p>
   */
  public enum SupportLevel
  {
    /**
     * NONE means the item is not evaluated at all, unlike DELETE, which still acts on it. This is
     * reported separately from supports(Content). Factory, like every interface field, is static
     * and final and is built when the interface is initialized.
     */
    CONVERT, DELETE, NONE
  };

  /**
   * Main method which implements the given conversion process for the provided content item. All data conversions
   * impacted by the given input content object should be captured in the produced conversion report.
   *
   * @param content
   *          a {@link Content} object prior to any Ultra conversion processes being run against it.
   * @return the produced {@link UltraConversionReport} for any reportable conversion messages.
   */
  UltraConversionReport convert(Content content);

  /**
   * Indicates whether this conversion operation supports the given content object.
   *
   * @param content
   *          a {@link Content} object prior to any Ultra conversion processes being run against it.
   * @return {@code TRUE} if this extension supports the given content object, {@code FALSE} otherwise.
   */
  boolean supports(Content content);

  /**
   * Indicates the level of support for converting a content item.
   *
   * @param content
   *          a {@link Content} object prior to any Ultra conversion processes being run against it.
   * @return the content support level, {@link SupportLevel}.
   */
  SupportLevel getSupportLevel(Content content);
}
