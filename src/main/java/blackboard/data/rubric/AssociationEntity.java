/*
 * Links a rubric to one kind of entity at a time, storing the entity's id in a field chosen by the
 * id's own data type. The static map ties each supported data type to a field name. The base class
 * looks that name up, sets the field by reflection, then calls setEntityDataType here, which turns
 * the data type into a Type constant and records it. getEntityId reads back through the same map,
 * and getDisplayLoader asks registered extension factories for a loader for the recorded type and
 * id.
 */
package blackboard.data.rubric;

import blackboard.data.Identifiable;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.portfolio.EPortfolioTemplate;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * AssociationEntity class
 *
 */
@SuppressWarnings("deprecation")
public class AssociationEntity extends BaseAssociationEntity implements
		Identifiable {
	/**
	 * The static data type.
	 */
	public static final DataType DATA_TYPE = new DataType(AssociationEntity.class);
	
	/**
	 * Both constructors copy this into the inherited _canHaveEvaluations, so instances built here
	 * report false.
	 */
	public static final boolean CAN_HAVE_EVALUATIONS = false;
	
	//All supported entity fields MUST be registered in the following static block,
	//mapping their data type to the field name, for other methods in the class to work properly
	
	protected static final Map<DataType, String> supportedDataTypeMap; 

	static{
		// Keys must equal the Type constants' data types, because setEntityDataType goes through
		// Type.fromDataType. Values must be exact field names declared in this class, because the
		// base class finds them with getDeclaredField.
		supportedDataTypeMap = new HashMap<DataType, String>();
		
		supportedDataTypeMap.put(Type.SOG.getDataType(),"_sogId");
		supportedDataTypeMap.put(Type.SOG_ACTIVITY.getDataType(),"_sogActivityId");
		supportedDataTypeMap.put(Type.EPORTFOLIO_TEMPLATE.getDataType(),"_portfolioTemplateId");
		supportedDataTypeMap.put(Type.EVIDENCE_AREA_TEMPLATE.getDataType(),"_evidenceAreaTemplateId");
		supportedDataTypeMap.put(Type.EVALUATION_SESSION.getDataType(),"_evaluationSessionId");
		supportedDataTypeMap.put(Type.EVIDENCE_ITEM.getDataType(),"_evidenceItemId");
		supportedDataTypeMap.put(Type.GRADEBOOK_MAIN.getDataType(),"_gradebookMainId");
		// Shares the gradebook field, so gradebook and outcome definition ids both live in
		// _gradebookMainId.
		supportedDataTypeMap.put(Type.OUTCOME_DEFINITION.getDataType(),"_gradebookMainId");
		supportedDataTypeMap.put(Type.QTI_ASI_DATA.getDataType(),"_qtiAsiDataId");
	}
	

	/**
	 *  Every entity type that can be associated with a rubric has its own member field below.
	 *  Gradebook main and outcome definition entities share the same field.
	 */
	protected Id										_sogId							= Id.UNSET_ID;
	protected Id										_sogActivityId					= Id.UNSET_ID;
	protected Id                                    	_portfolioTemplateId			= Id.UNSET_ID;
	protected Id										_evidenceAreaTemplateId			= Id.UNSET_ID;
	protected Id										_evaluationSessionId			= Id.UNSET_ID;
	protected Id										_evidenceItemId					= Id.UNSET_ID;
	protected Id                                    	_gradebookMainId				= Id.UNSET_ID;
	protected Id										_qtiAsiDataId					= Id.UNSET_ID;
	
	/**
	 * Stays null until a supported, set id or object is stored. While it is null,
	 * getEntityDataType returns null and getEntityId returns UNSET_ID.
	 */
	private Type        _entityType  =  null;
	 /*
	  * The entity types supported by this class, with their data type and mapping name.
	  */
	@EnumValueMapping(values = {"S","A","P","E","V","I","G","O","Q"})
	public static enum Type
	{
		// Each constant pairs a data type with a mapping name and a sub-association flag; only SOG
		// has the flag true. OUTCOME_DEFINITION reuses the gradebookMainId mapping name.
		SOG(DataTypeFactory.getDataType("blackboard.caliper.sog.SOG"),"sogId", true),
		SOG_ACTIVITY(DataTypeFactory.getDataType("blackboard.caliper.sog.SOGActivity"),"sogActivityId", false),
		EPORTFOLIO_TEMPLATE(EPortfolioTemplate.DATA_TYPE, "portfolioTemplateId", false),
		EVIDENCE_AREA_TEMPLATE(EvidenceAreaTemplate.DATA_TYPE, "evidenceAreaTemplateId", false),
		EVALUATION_SESSION(DataTypeFactory.getDataType("blackboard.platform.outcomes.evidence.evaluation.EvaluationSession"), "evaluationSessionId", false),
		EVIDENCE_ITEM(DataTypeFactory.getDataType("blackboard.platform.outcomes.evidence.repository.data.EvidenceItem"), "evidenceItemId", false),
		GRADEBOOK_MAIN(GradableItem.DATA_TYPE, "gradebookMainId", false),
		OUTCOME_DEFINITION(OutcomeDefinition.DATA_TYPE, "gradebookMainId", false),
        QTI_ASI_DATA(new DataType("blackboard.data.qti.asi.AsiObject"), "qtiAsiDataId", false);

        private Type(DataType datype, String col, boolean canBeSubAssoc){
              _dataType = datype;
              _mappingName = col;
              _canBeSubAssoc = canBeSubAssoc;

        }

        public DataType getDataType()
        {
              return _dataType;
        }

        public String getMappingName()
        {
              return _mappingName;
        }
        
        public boolean getCanBeSubAssoc()
        {
              return _canBeSubAssoc;
        }
        
        public String getName()
        {
              return name();
        }

        // Scans in declaration order and returns the first constant whose data type equals the
        // argument, or null when none matches.
        public static Type fromDataType(DataType dataType){          
          for(Type type : Type.values())
          {
                if (type.getDataType().equals(dataType))
                {
                      return type;
                }
          }
          return null;
        }
        


   // Builds a DataType from the name string and scans as above; a name that matches no constant
   // yields null rather than an exception.
   public static Type fromDataType(String dataTypeStr){
         
          DataType dataType = new DataType(dataTypeStr);
          for(Type type : Type.values())
          {
                if (type.getDataType().equals(dataType))
                {
                      return type;
                }
          }
          return null;
        }
        
        
        private String _mappingName;
        private boolean _canBeSubAssoc;
        private DataType _dataType;
	}
	
	/**
	 * Constructor.
	 */
	public AssociationEntity(){
		super();
		_canHaveEvaluations = CAN_HAVE_EVALUATIONS;
	}
	

	/**
	 * Each id is routed by its own data type. When several are given, the last one set decides the
	 * entity type: a SOG id plus a portfolio template id leaves the type EPORTFOLIO_TEMPLATE.
	 */
	public AssociationEntity(Id id, Id sogId, Id sogActivityId, Id portfolioTemplateId, Id evidenceAreaTemplateId){
        super(id);
        setEntityIds(sogId, sogActivityId, portfolioTemplateId, evidenceAreaTemplateId);
        _canHaveEvaluations = CAN_HAVE_EVALUATIONS;
	}
	

	
	//Setter and Getter methods for instances
	
	public void setEntityIds(Id sogId, Id sogActivityId, Id portfolioTemplateId, Id evidenceAreaTemplateId)
	{		
        // Null or unset ids are skipped by setEntityId, so passing UNSET_ID for unused slots
        // leaves those fields untouched.
        setSogId(sogId);
        setSogActivityId(sogActivityId);
        setPortfolioTemplateId(portfolioTemplateId);
        setEvidenceAreaTemplateId(evidenceAreaTemplateId);
	}
	
        public Id getSogId() {
                return _sogId;
        }



    
        public void setSogId(Id _sogId) {
                // The field is picked from the id's data type, not from this setter's name, so an
                // id of another supported type lands in that type's field. An unsupported type is
                // logged and nothing changes. A stored id also resets the entity type.
                this.quietSetEntityId(_sogId);
        }



    



    
        public Id getSogActivityId() {
                return _sogActivityId;
        }



    
        public void setSogActivityId(Id _sogActivityId) {
                this.quietSetEntityId(_sogActivityId);
        }



    



        
        public Id getPortfolioTemplateId() {
                return _portfolioTemplateId;
        }



    
        public void setPortfolioTemplateId(Id _portfolioTemplateId) {
                this.quietSetEntityId(_portfolioTemplateId);
        }



    


           
        public Id getEvidenceAreaTemplateId() {
                return _evidenceAreaTemplateId;
        }



    
        public void setEvidenceAreaTemplateId(Id _evidenceAreaTemplateId) {
                this.quietSetEntityId(_evidenceAreaTemplateId);
        }      
        

    
    public Id getEvaluationSessionId() {
        return _evaluationSessionId;
    }

    public void setEvaluationSessionId(Id evaluationSessionId) {
        // Unlike setSogId, this assigns the field directly, so the entity type is not updated.
        // getEntityId returns this value only when the type is already EVALUATION_SESSION.
        this._evaluationSessionId = evaluationSessionId;
    }

    public Id getEvidenceItemId() {
        return _evidenceItemId;
    }

    public void setEvidenceItemId(Id evidenceItemId) {
        // Assigns directly like setEvaluationSessionId; the entity type is left as it was.
        this._evidenceItemId = evidenceItemId;
    }

    
        public Id getGradebookMainId() {
                return _gradebookMainId;
        }


        public void setGradebookMainId(Id _gradebookMainId) {
                // The entity type follows the id's data type, so an outcome definition id stored
                // here yields whichever Type constant first matches that data type.
                this.quietSetEntityId(_gradebookMainId);
        }

        
        public Id getQtiAsiDataId() {
            return _qtiAsiDataId;
        }

        public void setQtiAsiDataId(Id qtiAsiDataId) {
            this.quietSetEntityId(qtiAsiDataId);
        }

	
	
	/**
	 * Returns the data type of this object.
	 * @return data type
	 */
	public DataType getDataType() {
		return DATA_TYPE;
	}

	/**
	 * Returns the display loader of the associated entity, taken from the first registered
	 * factory that provides one, or a base loader otherwise.
	 * 
	 */
	@SuppressWarnings("unchecked")
	public AssociatedEntityDisplayLoader getDisplayLoader() throws Exception{		
	    AssociatedEntityDisplayLoader loader = null;			

			// Get all enabled extensions for this mapping.
			Collection <AssociatedEntityDisplayLoaderFactory> factories = ExtensionRegistryFactory.getInstance().
					getExtensions("blackboard.platform.AssociatedEntityDisplayLoaderFactory");

			// look through the factories and return the first loader found
			for(AssociatedEntityDisplayLoaderFactory factory : factories)	{
				// getEntityType() is dereferenced here, so an entity type must already be set. The
				// id passed is the one read back through getEntityId.
				loader = factory.getLoader(getEntityType().getDataType(), this.getEntityId());

				// Factories are tried in the order the registry returns them; one that returns
				// null passes the request on to the next.
				if(null != loader)	{
					return loader;
				}
			}

			// At this point, we need to return some type of loader regardless of what happened above so that a request does not 
			// get passed to the integration's catchall.
			return new BaseAssociatedEntityDisplayLoader();

	}

    @Override
    protected void setEntityDataType(DataType dataType) {
        Type type = null;
        // A null data type clears the entity type; a non-null type that matches no constant throws
        // IllegalArgumentException.
        if(dataType != null)
        {
            type = Type.fromDataType(dataType);
            if(type == null)
            {
                throw new IllegalArgumentException("Association Entity object data type, " + dataType + ", is not supported.");
            }
        }
        this.setEntityType(type);
    }

    @Override
    public DataType getEntityDataType() {
        DataType  dataType= null;
        // Derived from _entityType rather than stored separately, so it is null until a supported
        // id or object has been set.
        if(_entityType != null)
        {
            dataType = _entityType.getDataType();
        }
        return dataType;
    }
    
    private void setEntityType(AssociationEntity.Type type){
        _entityType = type;
    }
    
    public AssociationEntity.Type getEntityType(){
        return _entityType;
    }

    @Override
    public void setEntityObject(Identifiable object) {
        // A null object is ignored, leaving the current object, id and type unchanged.
        if(object != null)
        {
            DataType dataType = object.getDataType();
            Type type = Type.fromDataType(dataType);
            if(type == null)
            {
                throw new IllegalArgumentException("Association Entity object data type, " + dataType + ", is not supported.");
            }
            
            // Once a type is recorded, only objects of that same type are accepted; after a SOG id
            // is set, passing a portfolio template object throws.
            if((_entityType != null) && !_entityType.equals(type))
            {
                throw new IllegalArgumentException("Failed to set an object of a different data type, " + dataType + ", in the association entity whose current data type is " + _entityType.getDataType());
            }
            
            // The id is stored before the object, so a failing setEntityId leaves _entityObject
            // unchanged, and any exception here becomes IllegalArgumentException. An object whose
            // id is unset is still stored, while the id fields and type stay as they were.
            try
            {
            this.setEntityId(object.getId());
            _entityObject = object;
            }catch (Exception e){
                throw new IllegalArgumentException("Association Entity object data type, " + dataType + ", is not supported.");
            }
        }
    }

    @Override
    protected Map<DataType, String> getSupportedDataTypeMap(){
        return supportedDataTypeMap;
    }
    
    /**
     * 
     * @param entityId input id
     * @return true if the data type of the input is in the supported data type map. Otherwise, false. True is 
     * returned by default if the entityId is null.
     */
    public static boolean isEntityObjectDataTypeSupported(Id entityId){
        // Only the map keys are checked, so a null id counts as supported, and an outcome
        // definition id passes through its own key.
        boolean isSupported = true;
        if(entityId != null)
        {
           isSupported = supportedDataTypeMap.containsKey(entityId.getDataType());
        }
        return isSupported;
    }
}
