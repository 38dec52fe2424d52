package blackboard.data.rubric;

import blackboard.persist.Id;

/**
 * Base for a rubric linked to one entity; sub-classes decide which field holds the entity id.
 */
@SuppressWarnings("deprecation")
public abstract class BaseRubricAssociation
{
	public static final boolean DEFAULT_RUBRIC_VISIBLE = true;

	protected Id     _id                = Id.UNSET_ID;
	protected Id     _rubricId          = Id.UNSET_ID;
	/**
	 * Defaults to 1; the four-argument constructor overrides it with its argument.
	 */
	protected int    _version           = 1;
	
	/**
	 * Null, not UNSET_ID, means no sub-association, so callers must check for null.
	 */
	protected Id     _subRubricAssociationId         = null;
	protected boolean _rubricVisible      = DEFAULT_RUBRIC_VISIBLE;
	/**
	 * Never set in this class; sub-classes assign it.
	 */
	protected boolean _canHaveEvaluations	= false;
	
	protected String _rubricName;
	
	/**
	 * Constructor
	 */
	public BaseRubricAssociation() {
		super();
		_id                     = Id.UNSET_ID;
		_subRubricAssociationId = null;		
		_rubricVisible       = DEFAULT_RUBRIC_VISIBLE;
	}
	
	/**
	 * Constructor
	 * 
	 * @param rubricId
	 * @param version
	 * @param subRubricAssociationId
	 * @param rubricVisible
	 */
	public BaseRubricAssociation(Id rubricId, int version, Id subRubricAssociationId, boolean rubricVisible)
	{		
		// The id is not taken here and stays UNSET_ID from its initializer until setId is called.
		_rubricId               = rubricId;
		_version                = version;
		_subRubricAssociationId = subRubricAssociationId;
		_rubricVisible       = rubricVisible;			 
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
	 * Getter method for _rubricId.
	 * @return _rubricId
	 */
	public Id getRubricId()
	{
		return _rubricId;
	}
		
	/**
	 * Setter method for _rubricId
	 * @param rubricId
	 */
	public void setRubricId(Id rubricId)
	{
		_rubricId = rubricId;		
	}
	
	/**
	 * Getter method for _version.
	 * @return _version
	 */
	public int getVersion()
	{
		return _version;
	}
		
	/**
	 * Setter method for _version
	 * @param version
	 */
	public void setVersion(int version)
	{
		_version = version;		
	}
	
	/**
	 * Getter method for _subRubricAssociationId.
	 * @return _subRubricAssociationId
	 */
	public Id getSubRubricAssociationId()
	{
		return _subRubricAssociationId;
	}
		
	/**
	 * Setter method for _subRubricAssociationId
	 * @param rubricAssociationId
	 */
	public void setSubRubricAssociationId(Id rubricAssociationId)
	{
		_subRubricAssociationId = rubricAssociationId;		
	}
		
	/**
	 * Getter method for _rubricVisible.
	 * @return _rubricVisible
	 */
	public boolean getRubricVisible()
	{
		return _rubricVisible;
	}
		
	/**
	 * Setter method for _rubricVisible
	 * @param visible
	 */
	public void setRubricVisible(boolean visible)
	{
		_rubricVisible = visible;		
	}
	
	/**
	 * Getter method for _canHaveEvaluations.
	 * @return _canHaveEvaluations
	 */
	public boolean getCanHaveEvaluations() {
			return _canHaveEvaluations;
	}
	
	
	/**
	 * The Id of the entity that is associated is obtained in the sub-class.
	 * 
	 * @return entity Id
	 */
	public abstract Id getRubricEntityId();
	
	/**
	 * Only the sub-class knows which field the entity Id belongs to,
	 * so setting the right field must be done in the sub-class.
	 * 
	 * @param id
	 */
	public abstract void setRubricEntityId(Id id);
}
