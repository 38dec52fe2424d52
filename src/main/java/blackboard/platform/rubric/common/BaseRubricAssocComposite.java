package blackboard.platform.rubric.common;

import blackboard.data.rubric.AssociationEntity;
import blackboard.data.rubric.BaseAssociationEntity;
import blackboard.data.rubric.BaseRubricAssociation;
import blackboard.data.rubric.Rubric;
import blackboard.persist.Id;

/**
 * Encapsulates an association entity, the rubric association, the rubric
 * and an optional sub association entity.
 * 
 * This composite is used in rubric association
 */
public class BaseRubricAssocComposite
{
  protected BaseAssociationEntity _associationEntity;
  
  protected BaseRubricAssociation _rubricAssociation;
  
  protected Rubric _rubric;
  
  protected AssociationEntity _subAssociationEntity;

  /**
   * Constructor.
   * 
   * @param associationEntity
   * @param rubricAssociation
   * @param rubric
   */
  public BaseRubricAssocComposite(BaseAssociationEntity associationEntity,
                                  BaseRubricAssociation rubricAssociation,
                                  Rubric rubric)
  {
    // The three-argument form leaves the sub association entity null.
    this(associationEntity, rubricAssociation, rubric, null);
  }
  
  /**
   * Constructor.
   * 
   * @param associationEntity
   * @param rubricAssociation
   * @param rubric
   * @param subAssociationEntity
   */
  public BaseRubricAssocComposite(BaseAssociationEntity associationEntity,
                                  BaseRubricAssociation rubricAssociation,
                                  Rubric rubric,
                                  AssociationEntity subAssociationEntity)
  {
    _associationEntity = associationEntity;
    _rubricAssociation = rubricAssociation;
    _rubric = rubric;
    _subAssociationEntity = subAssociationEntity;
  }

  /**
   * Gets the BaseAssociationEntity object for this composite.
   * 
   * @return Returns a BaseAssociationEntity object
   */
  public BaseAssociationEntity getAssociationEntity()
  {
    return _associationEntity;
  }

  /**
   * Sets the BaseAssociationEntity object for this composite.
   * 
   * @param associationEntity
   */
  public void setAssociationEntity(BaseAssociationEntity associationEntity)
  {
    _associationEntity = associationEntity;
  }
  
  /**
   * Gets the entity Id from the association entity
   * 
   * @return Returns the entity Id that this rubric was associated to.
   */
  public Id getEntityId()
  {
    // A null association entity gives a null entity id rather than an exception.
    return _associationEntity != null ? _associationEntity.getEntityId() : null;
  }

  /**
   * Gets the sub association entity for this composite.
   * 
   * @return Returns an AssociationEntity
   */
  public AssociationEntity getSubAssociationEntity()
  {
    return _subAssociationEntity;
  }

  /**
   * Gets the object associated with the getSubAssociationEntity().getEntityId().
   * 
   * @return Returns an Object or null if the object does not exist.
   */
  public Object getSubAssociationEntityObject()
  {
    Object entityObject = null;
    
    // The object is read only when a sub association entity is set; without one the result is
    // null.
    if(_subAssociationEntity != null)
    {
      entityObject = _subAssociationEntity.getEntityObject();
    }
    
    return entityObject;
  }

  /**
   * Sets the AssociationEntity for this composite.
   * 
   * @param subAssociationEntity
   */
  public void setSubAssociationEntity(AssociationEntity subAssociationEntity)
  {
    _subAssociationEntity = subAssociationEntity;
  }

  /**
   * Returns the BaseRubricAssociation object for this composite. 
   * 
   * @return: Returns a BaseRubricAssociation object.
   */
  public BaseRubricAssociation getRubricAssociation()
  {
    return _rubricAssociation;
  }
  
  /**
   * Returns the BaseRubricAssociation's Id  for this composite. 
   * 
   * @return: Returns a BaseRubricAssociation's Id.
   */
  public Id getRubricAssociationId()
  {
    // A missing rubric association gives a null id.
    return _rubricAssociation != null ? _rubricAssociation.getId() : null;
  }

  /**
   * Sets the BaseRubricAssociation for this composite.
   * 
   * @param rubricAssociation
   */
  public void setRubricAssociation(BaseRubricAssociation rubricAssociation)
  {
    _rubricAssociation = rubricAssociation;
  }

  /**
   * Returns the Rubric object for this composite.
   * 
   * @return: Returns a Rubric object.
   */
  public Rubric getRubric()
  {
    return _rubric;
  }
  
  /**
   * Returns the title of the Rubric object for this composite.
   * 
   * @return: Returns a Rubric title.
   */
  public String getRubricTitle()
  {
    // A missing rubric gives an empty title, not null, so display code can use it directly.
    return _rubric != null ? _rubric.getTitle() : "";
  }
  
  /**
   * Returns the Id of the Rubric object for this composite.
   * 
   * @return: Returns a rubric Id.
   */
  public Id getRubricId()
  {
    // Unlike the title getter, a missing rubric gives a null id here.
    return _rubric != null ? _rubric.getId() : null;
  }


  /**
   * Sets the Rubric for this composite.
   * 
   * @param rubric
   */
  public void setRubric(Rubric rubric)
  {
    _rubric = rubric;
  }
}
