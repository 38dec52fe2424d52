/*
 * Hands out a new CustomAttributeDDLHandler for each request, for adding or removing an
 * attribute's columns. Each call casts the definition to PropertyAttributeDefinition, so any other
 * kind fails with ClassCastException. Each call also builds the full column plan at once, so an
 * Id, TinyString or Enum value type fails at this point.
 */
package blackboard.persist.metadata.service.impl;

import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.service.AttributeCreationHandler;
import blackboard.persist.metadata.service.AttributeCreationHandlerFactory;
import blackboard.persist.metadata.service.AttributeDeletionHandler;
import blackboard.persist.metadata.service.AttributeDeletionHandlerFactory;

/**
 * A Factory class for creating the CustomAttributeDDLHandler instances.
 *
 */
public class CustomAttributeDDLHandlerFactory implements
    AttributeCreationHandlerFactory, AttributeDeletionHandlerFactory
  {
    /**
     * @see blackboard.persist.metadata.service.AttributeCreationHandlerFactory#getCreateHandler(blackboard.persist.metadata.AttributeDefinition)
     */
    public AttributeCreationHandler getCreateHandler(
        AttributeDefinition definition)
      {
        // For creation, the caller uses handleCreate and rollbackCreate, which run the plan
        // forwards.
        return new CustomAttributeDDLHandler((PropertyAttributeDefinition)definition);
      }

    /**
     * @see blackboard.persist.metadata.service.AttributeDeletionHandlerFactory#getDeleteHandler(blackboard.persist.metadata.AttributeDefinition)
     */
    public AttributeDeletionHandler getDeleteHandler(
        AttributeDefinition definition)
      {
        // For deletion, the same handler type is returned, and its handleRemove runs the plan in
        // reverse.
        return new CustomAttributeDDLHandler((PropertyAttributeDefinition)definition);
      }
  }
