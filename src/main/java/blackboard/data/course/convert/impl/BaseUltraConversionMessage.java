package blackboard.data.course.convert.impl;

import blackboard.data.Identifiable;
import blackboard.data.course.convert.UltraConversionCategory;
import blackboard.data.course.convert.UltraConversionMessage;
import blackboard.data.course.convert.UltraConversionRiskClassification;
import blackboard.persist.Id;
import blackboard.platform.rest.receipt.LocalizableMessage;

/**
 * A conversion message for one object: the language key of the message, the status, the category,
 * the object and the risk of data loss.
 */
public class BaseUltraConversionMessage implements UltraConversionMessage
{
  private final String _localizableMessage;
  private final UltraConversionStatus _status;
  private final UltraConversionCategory _category;
  private final Identifiable _object;
  private final UltraConversionRiskClassification _riskClassification;

  public BaseUltraConversionMessage(String localizableMessage, UltraConversionStatus status,
                                    UltraConversionCategory category, Identifiable object,
                                    UltraConversionRiskClassification riskClassification)
  {
    _localizableMessage = localizableMessage;
    _status = status;
    _category = category;
    _object = object;
    _riskClassification = riskClassification;
  }

  @Override
  public String getLocalizableMessage()
  {
    return _localizableMessage;
  }

  @Override
  public UltraConversionStatus getStatus()
  {
    return _status;
  }

  @Override
  public UltraConversionCategory getCategory()
  {
    return _category;
  }

  @Override
  public Id getObjectId()
  {
    return (_object == null) ? null : _object.getId();
  }

  /**
   * This message is built without a name for its object.
   */
  @Override
  public LocalizableMessage getObjectLocalizableName()
  {
    return null;
  }

  /**
   * This message is built without a name for its object.
   */
  @Override
  public String getObjectName()
  {
    return null;
  }

  @Override
  public UltraConversionRiskClassification getRiskClassification()
  {
    return _riskClassification;
  }
}
