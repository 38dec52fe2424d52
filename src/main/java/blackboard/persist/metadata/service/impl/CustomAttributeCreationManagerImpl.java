/*
 * Validates, builds and deploys custom attribute definitions for an entity type by running chains
 * of handlers produced by registered factories. Each create method checks the name, fills in a
 * definition, derives its table and column names, then calls deployAttributeDefinition. That call
 * builds a fresh creation chain from every registered factory, runs it and rolls it back on
 * failure. Deletion works the same way but without rollback. Factories must be registered before a
 * deploy or delete, because each chain is built from the factory lists as they stand at call time.
 */
package blackboard.persist.metadata.service.impl;

import blackboard.persist.DataType;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.AttributeDefinition.DefinitionType;
import blackboard.persist.metadata.AttributeDefinition.Status;
import blackboard.persist.metadata.PropertyAttributeDefinition.ValueType;
import blackboard.persist.metadata.impl.BasePropertyDefinition;
import blackboard.persist.metadata.impl.EnumeratedAttributeDefinitionImpl;
import blackboard.persist.metadata.service.AttributeCreationHandler;
import blackboard.persist.metadata.service.AttributeCreationHandlerFactory;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;
import blackboard.persist.metadata.service.AttributeDeletionHandler;
import blackboard.persist.metadata.service.AttributeDeletionHandlerFactory;
import blackboard.persist.metadata.service.CustomAttributeCreationManager;
import blackboard.persist.metadata.service.EntityTypeRegistry;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.persist.metadata.service.FatalRollbackException;
import blackboard.persist.metadata.service.InvalidAttributeDefinitionException;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class CustomAttributeCreationManagerImpl implements
		CustomAttributeCreationManager {
	/**
	 * Factories are kept in registration order, and each one contributes one handler per
	 * definition, so this order is the order in which the handlers run.
	 */
	public void registerCreateHandlerFactory(AttributeCreationHandlerFactory factory) {
		_createFactories.addLast(factory);
	}

	public void registerDeleteHandlerFactory(AttributeDeletionHandlerFactory factory) {
		_deleteFactories.addLast(factory);
	}

	/**
	 * Asks every creation factory for a handler for this definition and wraps them in a new chain,
	 * so each deploy gets its own rollback state; with no factories the chain is empty and
	 * creation does nothing.
	 */
	private ChainedAttributeCreationHandler buildCreateHandler(AttributeDefinition definition) {
		LinkedList<AttributeCreationHandler> handlers = new LinkedList<>();
		for (AttributeCreationHandlerFactory factory : _createFactories)
			handlers.addLast(factory.getCreateHandler(definition));
		return new ChainedAttributeCreationHandler(handlers);
	}

	private ChainedAttributeDeletionHandler buildDeleteHandler(AttributeDefinition definition) {
		LinkedList<AttributeDeletionHandler> handlers = new LinkedList<>();
		for (AttributeDeletionHandlerFactory factory : _deleteFactories)
			handlers.addLast(factory.getDeleteHandler(definition));
		return new ChainedAttributeDeletionHandler(handlers);
	}

	/**
	 * The name check runs here again even after a create method has run it, so a definition passed
	 * in directly is still checked for format and name clashes.
	 */
	public void deployAttributeDefinition(AttributeDefinition definition) {
		validateAttributeName(definition.getName(), definition.getEntityDataType());

		AttributeCreationHandler handler = buildCreateHandler(definition);
		try {
			handler.handleCreate();
		} catch (Exception e) {
		  // On a creation failure the chain is first rolled back, then the original error is
		  // rethrown wrapped in a RuntimeException.
		  e.printStackTrace();
		  //try to rollback the create
		  try{
		  	handler.rollbackCreate();
		  }
		  catch(FatalRollbackException iex){
		  	// If the rollback fails fatally, that error is what propagates, and the original
		  	// creation error survives only in the printed stack trace.
		  	throw new RuntimeException(iex);
		  }
		  
			throw new RuntimeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * blackboard.persist.metadata.service.CustomAttributeCreationManager#deleteAttributeDefinition
	 * (blackboard.persist.metadata.AttributeDefinition)
	 */
	public void deleteAttributeDefinition(AttributeDefinition definition) {
		// Deletion has no rollback; any handler failure is logged as fatal with a message from the
		// clp_forms bundle and rethrown as a RuntimeException carrying that same message.
		AttributeDeletionHandler handler = buildDeleteHandler(definition);
		try {
			handler.handleRemove();
		} catch (Exception e) {
			BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("clp_forms");
			String msg = bundle.getString("remove.failure.error");
			LogServiceFactory.getInstance().logFatal(msg, e);
			throw new RuntimeException(bundle.getString("remove.failure.error"), e);
		}
	}

	/**
	 * Name and value type are checked before the definition is built, so rejected input throws
	 * directly. Failures inside deployment, including the repeated name check, come back as
	 * PersistenceException.
	 */
	public BasePropertyDefinition createCustomDefinition(String name, String label, DataType entityDataType, ValueType valueType,
			String description, boolean isExternal, boolean isSecure, boolean isAvailable) throws PersistenceException {

		validateAttributeName(name, entityDataType);
		assertIsCustomAttributeSupported(valueType);

		BasePropertyDefinition definition = new BasePropertyDefinition();
		definition.setName(name);
		definition.setLabel(label);
		definition.setEntityDataType(entityDataType);
        definition.setDescription(description);
		definition.setValueType(valueType);
		definition.setDefinitionType(DefinitionType.Custom);
		definition.setExternal(isExternal);
		definition.setSecure(isSecure);

		// Column names derive from the name, so the name must be set before this call.
		generateColumnNames(definition);

		// isAvailable only picks the status: true gives Deployed and false gives Deprecated. The
		// definition is deployed in either case.
		definition.setStatus(isAvailable ? Status.Deployed : Status.Deprecated);

		try {
			deployAttributeDefinition(definition);
		} catch (Exception e) {
			throw new PersistenceException("Unable to create definition", e);
		}

		return definition;
	}

	/**
	 * Follows the same steps as createCustomDefinition, except that the definition is marked
	 * writable before its columns are generated.
	 */
	public BasePropertyDefinition createCustomDefinitionWritable(String name, String label, DataType entityDataType, ValueType valueType,
			String description, boolean isExternal, boolean isSecure, boolean isAvailable) throws PersistenceException {

		validateAttributeName(name, entityDataType);
		assertIsCustomAttributeSupported(valueType);

		BasePropertyDefinition definition = new BasePropertyDefinition();
		definition.setName(name);
		definition.setLabel(label);
		definition.setEntityDataType(entityDataType);
        definition.setDescription(description);
		definition.setValueType(valueType);
		definition.setDefinitionType(DefinitionType.Custom);
		definition.setExternal(isExternal);
		definition.setSecure(isSecure);

		definition.setWritable(true);

		generateColumnNames(definition);

		definition.setStatus(isAvailable ? Status.Deployed : Status.Deprecated);

		try {
			deployAttributeDefinition(definition);
		} catch (Exception e) {
			throw new PersistenceException("Unable to create definition", e);
		}

		return definition;
	}

	/**
	 * Enumerated definitions skip the custom type screen and accept only ShortString and
	 * MediumString. Any other value type throws IllegalArgumentException, after the name has
	 * already been validated.
	 */
	public EnumeratedAttributeDefinitionImpl createEnumeratedDefinition(String name, String label, DataType entityDataType,
			ValueType valueType, String description, boolean isExternal, boolean isSecure, boolean isAvailable) throws PersistenceException {

		validateAttributeName(name, entityDataType);

		switch (valueType) {
		case ShortString:
		case MediumString: {
			EnumeratedAttributeDefinitionImpl definition = new EnumeratedAttributeDefinitionImpl();
			definition.setName(name);
			definition.setLabel(label);
			definition.setEntityDataType(entityDataType);
            definition.setDescription(description);
			definition.setValueType(valueType);
			definition.setExternal(isExternal);
			definition.setSecure(isSecure);
			definition.setDefinitionType(DefinitionType.Custom);

			generateColumnNames(definition);

			definition.setStatus(isAvailable ? Status.Deployed : Status.Deprecated);
			try {
				deployAttributeDefinition(definition);
			} catch (Exception e) {
				throw new PersistenceException("Unable to create definition", e);
			}
			return definition;
		}
		default:
			throw new IllegalArgumentException(
					"Unable to create enumerated definition of value type: " + valueType);
		}
	}

	/**
	 * Writable counterpart of createEnumeratedDefinition, with the same value type rule.
	 */
	public EnumeratedAttributeDefinitionImpl createEnumeratedDefinitionWritable(String name,
			String label, DataType entityDataType, ValueType valueType, String description,
			boolean isExternal, boolean isSecure, boolean isAvailable) throws PersistenceException {

		validateAttributeName(name, entityDataType);

		switch (valueType) {
		case ShortString:
		case MediumString: {
			EnumeratedAttributeDefinitionImpl definition = new EnumeratedAttributeDefinitionImpl();
			definition.setName(name);
			definition.setLabel(label);
			definition.setEntityDataType(entityDataType);
	        definition.setDescription(description);
			definition.setValueType(valueType);
			definition.setExternal(isExternal);
			definition.setSecure(isSecure);
			definition.setWritable(true);
			definition.setDefinitionType(DefinitionType.Custom);

			generateColumnNames(definition);

			definition.setStatus(isAvailable ? Status.Deployed : Status.Deprecated);
			try {
				deployAttributeDefinition(definition);
			} catch (Exception e) {
				throw new PersistenceException("Unable to create definition", e);
			}
			return definition;
		}
		default:
			throw new IllegalArgumentException(
					"Unable to create enumerated definition of value type: " + valueType);
		}
	}

	/**
	 * Validate the new attribute name
	 * 
	 * @param attributeName
	 *            the name to validate
	 * @param entityDataType
	 *            the entity type whose existing definitions are checked for a name clash
	 * @throws InvalidAttributeDefinitionException
	 */
	public static void validateAttributeName(String attributeName, DataType entityDataType)
			throws InvalidAttributeDefinitionException {
		// only allow uppercase chars, digits and underscores in the name
		if ((attributeName.length() > 20) || !attributeName.matches("^[A-Z][0-9A-Z_]*$"))
			throw new InvalidAttributeDefinitionException(
					"Attribute name must be less than 21 characters, and contain only upper case characters, digits, and underscores: "
							+ attributeName);

		// At this point the name is 1 to 20 characters and starts with an uppercase letter:
		// "SHOE_SIZE" passes, while "shoe_size", "2SIZE" and the empty string fail. It is then
		// compared, case-sensitively, with every definition already registered for the entity
		// type.
		Set<AttributeDefinition> definitions = AttributeDefinitionManagerFactory.getInstance()
				.getDefinitions(entityDataType);
		for (Iterator<AttributeDefinition> iter = definitions.iterator(); iter.hasNext();) {
			AttributeDefinition definition = iter.next();
			if (definition.getName().equals(attributeName))
				throw new InvalidAttributeDefinitionException("There is already an attribute named: "
						+ attributeName + " for entity type " + entityDataType.getName());
		}
	}

	/**
	 * The table name is the entity type's extension prefix plus "_ext". For example, name
	 * "SHOE_SIZE" gets the column "SHOE_SIZE#", or "SHOE_SIZE#v" and "SHOE_SIZE#t" for
	 * FormattedText, which needs two columns. Enumerated definitions pass through here too, since
	 * EnumeratedAttributeDefinitionImpl must extend BasePropertyDefinition for those calls to
	 * compile.
	 */
	private void generateColumnNames(BasePropertyDefinition definition) {
		String name = definition.getName();

		EntityTypeRegistry registry = EntityTypeRegistryFactory.getInstance();
		String extensionTablePrefix = registry.getExtensionTablePrefix(definition.getEntityDataType());
		definition.setTableName(extensionTablePrefix + "_ext");
		switch (definition.getValueType()) {
		case FormattedText:
			definition.setColumnNames(new String[] { name + "#v", name + "#t" });
			break;
		default:
			definition.setColumnName(name + "#");
			break;
		}
	}

	/**
	 * For custom attribute definitions we do not allow certain types, such as IDs and Enums. This
	 * method tests whether a particular value type is supported for custom attributes, and throws an
	 * IllegalArgumentException if the type is not supported.
	 * 
	 * @param valueType
	 *            the value type to test
	 * @throws IllegalArgumentException
	 *             if the type is not supported for custom attributes
	 */
	private void assertIsCustomAttributeSupported(ValueType valueType) {
		// Id value types are rejected first by the shared check. The switch then rejects the four
		// listed types, and every other type falls through without error.
		if (BasePropertyDefinition.isIdValueType(valueType))
			throw new IllegalArgumentException("Cannot create custom attributes of value type: " + valueType);

		switch (valueType) {
		case UnlimitedString:
		case TinyString:
		case Enum:
		case UniqueId:
			throw new IllegalArgumentException("Cannot create custom attributes of value type: " + valueType);
		}

	}

	/**
	 * Factory registries filled at service init and read on every deploy or delete.
	 */
	private LinkedList<AttributeCreationHandlerFactory> _createFactories;
	private LinkedList<AttributeDeletionHandlerFactory> _deleteFactories;

	{
		// Initialised in an instance block, so both lists exist before any registration.
		_createFactories = new LinkedList();
		_deleteFactories = new LinkedList();
	}

}
