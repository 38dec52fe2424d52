package blackboard.persist.metadata;

/**
 * <code>PickerRelationship</code> is a {@link Relationship} where there is a definable picker
 * interface, usually for picking from available relationships.
 *
 *
 */
public interface PickerRelationship<P, E, R> extends Relationship<P, E, R>
  {
  /**
   * Returns a relative URL for the picker for this relationship.
   *
   * @return relative URL as a string
   */
  String getPickerUrl();


  /**
   * Get the identifying attribute for this relationship. When a picker object
   * is exposed in the UI we must know what attribute lets us uniquely identify each
   * object. This is usually the same set of attributes that define the foreign key.
   *
   * @return id attribute (used as the key)
   */
  AttributeDefinition getIdAttributeDefinition();

  /**
   * Get the display attribute for this relationship. When a picker object
   * is exposed in the UI we must know what attribute lets us uniquely identify each
   * relationship. This is the UI field that is used.
   *
   * @return display attribute for UI
   */
  AttributeDefinition getDisplayAttributeDefinition();
  }
