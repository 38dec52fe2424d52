/*
 * Gives picker relationships shared property definitions that name "title" as the display
 * attribute and "id" as the identifier attribute, built once when the class loads; subclasses
 * supply only the view URL.
 */
package blackboard.platform.rubric;

import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.PickerRelationship;
import blackboard.persist.metadata.impl.BasePropertyDefinition;

public abstract class RubricPickerViewRelationship<P, Rubric, R>
  implements PickerRelationship<P, Rubric, R>
{
  private static BasePropertyDefinition _runtimeDisplayBpd = null;
  private static BasePropertyDefinition _runtimeIdBpd = null;

  abstract public String getViewUrl();

  public AttributeDefinition getDisplayAttributeDefinition()
  {
      return _runtimeDisplayBpd;
  }

  public AttributeDefinition getIdAttributeDefinition() {
    return _runtimeIdBpd;
  }

  /**
   * This block follows the null field initializers in source order, so its assignments take
   * effect.
   */
  static
  {
    _runtimeDisplayBpd = new BasePropertyDefinition();
    _runtimeDisplayBpd.setName("title");

    _runtimeIdBpd = new BasePropertyDefinition();
    _runtimeIdBpd.setName("id");
  }
}
