/*
 * Hands out a new CustomAttributePersistHandler for each call, for creating or removing an
 * attribute's definition record. Each call casts the definition to PropertyAttributeDefinition,
 * and the handler's constructor then casts it to BasePropertyDefinition, so any other kind fails
 * with ClassCastException.
 */
package blackboard.persist.metadata.service.impl;

import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.service.AttributeCreationHandler;
import blackboard.persist.metadata.service.AttributeCreationHandlerFactory;
import blackboard.persist.metadata.service.AttributeDeletionHandler;
import blackboard.persist.metadata.service.AttributeDeletionHandlerFactory;

/**
 * A Factory class for creating the CustomAttributePersistHandler instances.
 *
 */
public class CustomAttributePersistHandlerFactory implements
    AttributeCreationHandlerFactory, AttributeDeletionHandlerFactory
  {
    /**
     * @see blackboard.persist.metadata.service.AttributeCreationHandlerFactory#getCreateHandler(blackboard.persist.metadata.AttributeDefinition)
     */
    public AttributeCreationHandler getCreateHandler(
        AttributeDefinition definition)
      {
        // A fresh handler for each call, because it holds the definition it changes and the chains
        // built from that definition.
        return new CustomAttributePersistHandler((PropertyAttributeDefinition)definition);
      }

    /**
     * @see blackboard.persist.metadata.service.AttributeDeletionHandlerFactory#getDeleteHandler(blackboard.persist.metadata.AttributeDefinition)
     */
    public AttributeDeletionHandler getDeleteHandler(
        AttributeDefinition definition)
      {
        // The deletion handler is built the same way; only its handleRemove is used here, which
        // removes the enum type first and then the definition row.
        return new CustomAttributePersistHandler((PropertyAttributeDefinition)definition);
      }
  }
