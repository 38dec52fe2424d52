package blackboard.persist.metadata.service;

import blackboard.persist.metadata.AttributeDefinition;

/**
 * Gives the step of creating the given attribute that it is responsible for.
 */
public interface AttributeCreationHandlerFactory
{
  public AttributeCreationHandler getCreateHandler(AttributeDefinition definition);
}
