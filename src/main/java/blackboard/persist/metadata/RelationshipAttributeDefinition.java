/*
 * Attribute definition that also exposes the Relationship it describes.
 */
package blackboard.persist.metadata;

public interface RelationshipAttributeDefinition 
 extends 
  AttributeDefinition
{
  /***************************************************************************
   * Relationship
   */
  Relationship getRelationship();
}
