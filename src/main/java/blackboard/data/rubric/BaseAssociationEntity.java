package blackboard.data.rubric;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.log.LogServiceFactory;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * BaseAssociationEntity class
 * 
 */
@SuppressWarnings("deprecation")
public abstract class BaseAssociationEntity
{
	protected Id _id = Id.UNSET_ID;
	protected Identifiable _entityObject = null;
	/**
	 * No setter here; sub-classes assign it in their constructors.
	 */
	protected boolean _canHaveEvaluations	= false;
	/**
	 * Constructor
	 */
	public BaseAssociationEntity() {
		super();
		_id = Id.UNSET_ID;
	}
	
	public BaseAssociationEntity(Id id) {
		super();
		_id = id;
	}
	/**
	 * Getter method for the ID.
	 * @return ID
	 */
	public Id getId() {
		return _id;
	}

	/**
	 * Setter method for ID.
	 * @param id ID
	 */
	public void setId(Id id) {
		_id = id;
   }


	/**
	 * Check hook for the other association IDs when one is set; currently does nothing.
	 * @param selfId ID of the field being set
	 */
	private void assertOthersBlank(Id selfId)
	{		
	}

	/**
	 * Sets the entity id in its corresponding instance field, logging an error
	 * if the field cannot be set.
	 * 
	 * @param entId 
	 */
	protected void quietSetEntityId(Id entId)
	{
		assertOthersBlank(entId);
		// Only the two reflection exceptions are caught and logged. An IllegalArgumentException
		// from setting the field or the sub-class's data type still propagates.
		try {
			this.setEntityId(entId);
		} catch (NoSuchFieldException e) {
			LogServiceFactory.getInstance().logError("Failed to set entityId "+entId+" on "+this, e);
		} catch (IllegalAccessException e) {
			LogServiceFactory.getInstance().logError("Failed to set entityId "+entId+" on "+this, e);
		}
	}	
		
	
	// sets the field mapped to the data type of the id, as given by the
	// sub-class's supported data type map.
	public boolean setEntityId(Id entityId) 
			throws NoSuchFieldException, IllegalAccessException 
	{
		boolean hasSet = false;
		// Null or unset ids are ignored and false is returned. The field is written before the
		// entity type is updated, so the type follows the last id set.
		if(entityId != null && entityId.isSet()){
			Field entityIdField = getEntityField(entityId);
			if(entityIdField != null){
				entityIdField.set(this, entityId);
				setEntityDataType(entityId.getDataType());
				hasSet = true;
			}
		}
		
		return hasSet;
	}
	
	private Field getEntityField(Id entityId) throws NoSuchFieldException{
		return getEntityField(entityId.getDataType());
	}
	
	private Field getEntityField(DataType dataType) throws NoSuchFieldException{
		Field entityIdField = null;
		// A null data type yields no field, so setEntityId returns false; a type missing from the
		// map throws instead.
		if ( dataType != null){
			String fieldName = getSupportedDataTypeMap().get(dataType);
			if(fieldName == null)
			{
				throw new NoSuchFieldException("Entity object data type, " + dataType + ", is not supported.");
			}			
			entityIdField = getClass().getDeclaredField(fieldName);
		}
		
		return entityIdField;
	}
	
	/**
	 * returns the currently set Id object.
	 * @return the set Id
	 */
	public Id getEntityId(){
		// Stays UNSET_ID when no entity type is set. Any reflection failure, including a type
		// missing from the map, is rethrown as IllegalArgumentException.
		Id entityObjectId = Id.UNSET_ID;
		DataType dataType = null;
		
		try{
		  dataType = this.getEntityDataType();
		  if(dataType != null)
		  {
			  Field field = getEntityField(dataType);
			  entityObjectId = (Id)field.get(this);
		  }
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("DataType of the input, " + dataType + ", is not supported.", e);
		}
		
		return entityObjectId;
		
	}
	
	/**
	 * returns the current entity object associated to this association entity.
	 * @return entity object
	 */
	public Identifiable getEntityObject(){
		return _entityObject;
	}
	
	/**
	 * Getter method for _canHaveEvaluations.
	 * @return _canHaveEvaluations
	 */
	public boolean getCanHaveEvaluations() {
			return _canHaveEvaluations;
	}
	
	protected abstract void setEntityDataType(DataType dataType);
	
	/**
	 * Gets the data type of the entity object that is in the association entity.
	 * @return data type. Null is returned if the data type is not set
	 */
	public abstract DataType getEntityDataType(); 
	
	
	/**
	 * Sets the entity object, whose data type must be supported by the sub-class.
	 * 
	 * @param object the object to be associated
	 */
	public abstract void setEntityObject(Identifiable object);
	
	/**
	 * Gets the supported data type map that maps the data type to the field name 
	 * @return map of data type to field name
	 */
	protected abstract Map<DataType, String>getSupportedDataTypeMap(); 
}
