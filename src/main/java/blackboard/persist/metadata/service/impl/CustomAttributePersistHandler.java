/*
 * Saves a property attribute definition record and, for an enumerated definition, creates the
 * enumerated attribute type it links to; removal undoes both. The constructor puts a
 * definition-saving step on both chains. For an EnumeratedAttributeDefinitionImpl, it also adds an
 * enum-type step at the end of creation and at the front of deletion. Creation therefore saves the
 * definition, then creates the type and saves the definition again with the link. Removal unlinks
 * and deletes the type first, then deletes the definition row. Both inner steps read and change
 * the shared _definition.
 */
package blackboard.persist.metadata.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.impl.BasePropertyDefinition;
import blackboard.persist.metadata.impl.EnumeratedAttributeDefinitionImpl;
import blackboard.persist.metadata.impl.EnumeratedAttributeType;
import blackboard.persist.metadata.service.AttributeModificationHandler;
import blackboard.persist.metadata.service.EnumeratedAttributeTypeDbPersister;
import blackboard.persist.metadata.service.FatalRollbackException;
import blackboard.persist.metadata.service.PropertyAttributeDefinitionDbPersister;
import blackboard.platform.persistence.PersistenceServiceFactory;

/**
 * Persists and removes the property definition.
 *
 */
public class CustomAttributePersistHandler implements
    AttributeModificationHandler
  {
    /**
     * Cast from the constructor argument, so a definition that is not a BasePropertyDefinition
     * fails with ClassCastException; the cast gives access to the enumerated-type getter and
     * setter.
     */
    private BasePropertyDefinition _definition;
    private ChainedAttributeCreationHandler _createHandler;
    private ChainedAttributeDeletionHandler _deletionHandler;

    public CustomAttributePersistHandler(PropertyAttributeDefinition definition)
      {
        _definition = (BasePropertyDefinition)definition;
        _createHandler = new ChainedAttributeCreationHandler();
        _deletionHandler = new ChainedAttributeDeletionHandler();
        // Each chain gets its own PersistHandler, but neither instance has state of its own; both
        // act on _definition.
        _createHandler.add(new PersistHandler());
        _deletionHandler.add(new PersistHandler());
        if(definition instanceof EnumeratedAttributeDefinitionImpl)
          {
            // The enum step goes last on creation because it saves the definition again after
            // linking the type, and it goes first on deletion so the type is gone before the
            // definition row.
            _createHandler.addLast(new EnumTypeHandler());
            _deletionHandler.addFirst(new EnumTypeHandler());
          }
      }
    /**
     * @see blackboard.persist.metadata.service.AttributeCreationHandler#handleCreate()
     */
    public void handleCreate() throws Exception
      {
        _createHandler.handleCreate();
      }

    /**
     * @see blackboard.persist.metadata.service.AttributeCreationHandler#rollbackCreate()
     */
    public void rollbackCreate() throws FatalRollbackException
      {
        _createHandler.rollbackCreate();
      }

    /**
     * @see blackboard.persist.metadata.service.AttributeDeletionHandler#handleRemove()
     */
    public void handleRemove() throws Exception
      {
        _deletionHandler.handleRemove();
      }
    private class EnumTypeHandler implements AttributeModificationHandler
      {
        public void handleRemove() throws Exception
          {
            EnumeratedAttributeType enumType = _definition.getEnumeratedAttributeType();
            // The definition is saved without its type before the type is deleted, so it no longer
            // refers to that type.
            _definition.setEnumeratedAttributeType(null);
            PropertyAttributeDefinitionDbPersister.Default.getInstance().persist(_definition);
            // The type is deleted by the id read before the link was cleared.
            EnumeratedAttributeTypeDbPersister.Default.getInstance().deleteById(enumType.getId());
          }
        /**
         * @see blackboard.persist.metadata.service.AttributeCreationHandler#handleCreate()
         */
        public void handleCreate() throws Exception
          {
            // The new type takes the definition's name, value type and entity data type.
            EnumeratedAttributeType _enumType = new EnumeratedAttributeType(_definition.getName(),
                _definition.getValueType(),
                _definition.getEntityDataType());
            // The type is stored before it is linked, so the definition is saved with a type that
            // already has an id.
            EnumeratedAttributeTypeDbPersister.Default.getInstance().persist(_enumType);
            _definition.setEnumeratedAttributeType(_enumType);
            PropertyAttributeDefinitionDbPersister.Default.getInstance().persist(_definition);
          }

        /**
         * @see blackboard.persist.metadata.service.AttributeCreationHandler#rollbackCreate()
         */
        public void rollbackCreate() throws FatalRollbackException
          {
            try
              {
                // Takes the same steps as handleRemove, but PersistenceException and
                // ValidationException become FatalRollbackException; other runtime exceptions pass
                // through unchanged.
                EnumeratedAttributeType enumType = _definition.getEnumeratedAttributeType();
                _definition.setEnumeratedAttributeType(null);
                PropertyAttributeDefinitionDbPersister.Default.getInstance().persist(_definition);
                EnumeratedAttributeTypeDbPersister.Default.getInstance().deleteById(enumType.getId());
              } catch (PersistenceException e)
              {
                throw new FatalRollbackException("Unable to rollback create: ", e);
              } catch (ValidationException e)
              {
                throw new FatalRollbackException("Unable to rollback create: ", e);
              }
          }
      }

    /**
     * This Handler is responsible for persisting the PropertyAttributeDefinition.
     *
     */
    private class PersistHandler implements AttributeModificationHandler
      {
        /**
         * @see blackboard.persist.metadata.service.AttributeModificationHandler#handleRemove()
         */
        public void handleRemove() throws Exception
          {
            // Deletes only when there is a definition with a valid id, so removing a definition
            // that was never saved does nothing.
            if(_definition != null && PersistenceServiceFactory.getInstance()
                .getDbPersistenceManager().isValidId(_definition.getId()))
              {
                PropertyAttributeDefinitionDbPersister.Default.getInstance().deleteById(_definition.getId());
              }
          }
        /**
         * @see blackboard.persist.metadata.service.AttributeModificationHandler#handleCreate()
         */
        public void handleCreate() throws Exception
          {
            // Saving gives the definition the id that the enum step and the removal checks rely
            // on.
            PropertyAttributeDefinitionDbPersister.Default.getInstance().persist(_definition);
          }

        /**
         * @see blackboard.persist.metadata.service.AttributeModificationHandler#rollbackCreate()
         */
        public void rollbackCreate() throws FatalRollbackException
          {
            // Deletes only when the definition got a valid id, so rolling back a create that
            // failed before saving does nothing.
            if(PersistenceServiceFactory.getInstance().getDbPersistenceManager()
                .isValidId(_definition.getId()))
              {
                try
                  {
                    PropertyAttributeDefinitionDbPersister.Default.getInstance().deleteById(_definition.getId());
                  } catch (PersistenceException e)
                  {
                    // A failed delete is wrapped so that the caller sees the rollback failure as
                    // fatal.
                    throw new FatalRollbackException("Unable to delete definition: ", e);
                  }
              }
          }
      }
  }
