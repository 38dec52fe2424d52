package blackboard.data.course.convert;

import blackboard.persist.Id;
import blackboard.platform.rest.receipt.LocalizableMessage;

/**
 * 
 * A conversion message to be posted on every successful or failure item form classic to new Ultra.
 * This will save status, category and a localizable message for every item
 * 
 */
public interface UltraConversionMessage
{
  /**
   * Reports are queried by these values through isMessagePresentWithStatusForObject. Reordering
   * them changes ordinal() for anything that relies on it.
   */
  public enum UltraConversionStatus {
    Success, 
    Failure, 
    Partial, 
    Unavailable
  }

  /**
   * Returns a locale-appropriate message for the object being converted.
   * 
   * @return the locale-appropriate message for the object being converted
   */
  public String getLocalizableMessage();

  /**
   * Returns the status for the conversion of the object represented by this message
   * 
   * @return the status for the conversion of the object represented by this message
   */
  public UltraConversionStatus getStatus();

  /**
   * The category of an object undergoing conversion. Note that a category is <b>not</b> necessarily
   * an object type (e.g., course).
   * 
   * @return the category of an object undergoing conversion
   */
  public UltraConversionCategory getCategory();

  /**
   * The ID of an object being converted; may be null for client-provided content in for entry during the course conversion workflow.
   * 
   * @return the ID of an object being converted; may be null for client-provided content in for entry during the course conversion workflow
   */
  public Id getObjectId();

  /**
   * The locale-specific name of the object (e.g., "Content Item") being converted which may
   * or may not be a persistable entity; may be null if object conversion fails or it is 
   * client-specific (e.g., VTBE).
   * 
   * @return name of the object being converted; may be null
   */
  public LocalizableMessage getObjectLocalizableName();

  /**
   * The name of the object being converted; may be null if object conversion fails.
   * 
   * @return name of the object being converted; may be null
   */
  public String getObjectName();

  /**
   * Returns the risk classification of data loss of this message.
   * @return the risk classification of data loss of this message. Otherwise none is returned.
   */
  public default UltraConversionRiskClassification getRiskClassification() {
    // Implementations that do not classify risk report None rather than null, so callers need no
    // null check for them.
    return UltraConversionRiskClassification.None;
  }

}
