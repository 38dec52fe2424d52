package blackboard.data.course.convert;

import blackboard.base.FormattedText;

import java.util.List;

/**
 * This interface is defining methods which will help VTBE content while people converting from classic to Ultra
 * 
 * 
 */
public interface VtbeUltraConversionHelper
{  
  /**
   * Returns {@link FormattedText} result that is converted in new ultra format.
   * 
   * @param text
   * @return Converted in Ultra format result
   */
  public abstract FormattedText convertEmbeddedData(FormattedText text);

  /**
   * Returns list of {@link FormattedText} represented bbMl tag that have attached information about image or media file.
   * 
   * @param text
   * @return List of bbMl tags that contain resources
   */
  public abstract List<FormattedText> parseEmbeddedBbMLData(FormattedText text);

  /**
   * Returns {@link FormattedText} with converted image url, content.
   * 
   * @param text
   * @return Returns {@link FormattedText} with converted image url, content.
   */
  public abstract FormattedText condenseEmbeddedBbMLData(FormattedText text);

}
