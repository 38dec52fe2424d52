package blackboard.persist.metadata.service;

/**
 * A step that both creates and removes a custom attribute.
 */
public interface AttributeModificationHandler extends AttributeCreationHandler, AttributeDeletionHandler
{
}
