package blackboard.persist.metadata.service;

import blackboard.persist.metadata.AttributeDefinition;

/**
 * Gives the step of removing the given attribute that it is responsible for.
 */
public interface AttributeDeletionHandlerFactory
{
  public AttributeDeletionHandler getDeleteHandler(AttributeDefinition definition);
}
