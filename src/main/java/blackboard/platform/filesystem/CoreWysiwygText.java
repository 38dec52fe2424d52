package blackboard.platform.filesystem;

import blackboard.base.FormattedText;

/**
 * Base interface for classes that contain CWYSIWYG encoded markup.
 *
 */
public interface CoreWysiwygText
{
  /**
   * Gets the text body.
   *
   * @return encoded text content
   */
  public FormattedText getEncodedFormattedText();
}
