package blackboard.persist.metadata;

/**
 * <code>PickerViewRelationship</code> is a {@link Relationship} where there is a definable picker
 * interface and a selected objects view, usually for picking from available relationships and showing selected objects.
 *
 */
public interface PickerViewRelationship<P, E, R> extends PickerRelationship<P, E, R>
  {
  /**
   * Returns a relative URL for view action of selected items for this relationship.
   *
   * @return relative URL for view action of selected items
   */
  String getViewUrl();
  }
