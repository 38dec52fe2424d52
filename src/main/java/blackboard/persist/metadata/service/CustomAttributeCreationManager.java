/*
 * Declares the service that creates, deploys and deletes custom attribute definitions of an entity
 * type. All four create methods take the same parameters: name, label, owning entity DataType, the
 * ValueType of the stored values, a description, and the external, secure and available flags. The
 * methods differ in their return type, BasePropertyDefinition or
 * EnumeratedAttributeDefinitionImpl, and in whether they are the Writable form. Each create method
 * declares PersistenceException, so callers must handle a failed database step.
 */
package blackboard.persist.metadata.service;

import blackboard.persist.DataType;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition.ValueType;
import blackboard.persist.metadata.impl.BasePropertyDefinition;
import blackboard.persist.metadata.impl.EnumeratedAttributeDefinitionImpl;

/**
 * Creates and removes the custom attributes of entity types, with the columns and rows they need.
 */
public interface CustomAttributeCreationManager
{
  public BasePropertyDefinition createCustomDefinition(String name, String label, DataType entityDataType,
                                                       ValueType valueType, String description, boolean isExternal,
                                                       boolean isSecure, boolean isAvailable)
    throws PersistenceException;

  /**
   * Same parameters as createCustomDefinition. Only the method name tells the two apart, so the
   * caller chooses which one to call.
   */
  public BasePropertyDefinition createCustomDefinitionWritable(String name, String label, DataType entityDataType,
                                                               ValueType valueType, String description,
                                                               boolean isExternal, boolean isSecure, boolean isAvailable)
    throws PersistenceException;

  public EnumeratedAttributeDefinitionImpl createEnumeratedDefinition(String name, String label,
                                                                      DataType entityDataType, ValueType valueType,
                                                                      String description, boolean isExternal,
                                                                      boolean isSecure, boolean isAvailable)
    throws PersistenceException;

  public EnumeratedAttributeDefinitionImpl createEnumeratedDefinitionWritable(String name, String label,
                                                                              DataType entityDataType,
                                                                              ValueType valueType, String description,
                                                                              boolean isExternal, boolean isSecure,
                                                                              boolean isAvailable)
    throws PersistenceException;

  /**
   * Declares no checked exception, unlike the create methods. Any failure while deploying can
   * reach the caller only as an unchecked exception.
   */
  public void deployAttributeDefinition(AttributeDefinition definition);

  /**
   * Like deploy, this declares no checked exception and takes the whole definition, not an Id.
   */
  public void deleteAttributeDefinition(AttributeDefinition definition);
}
