/*
 * Links a rubric evaluation to one target record, such as a portfolio, evidence item, gradebook
 * grade, attempt, QTI result or grade log entry, by recording which supported data type that
 * target has. Each supported data type appears twice: as a key in supportedDataTypeMap pointing at
 * the protected Id field for that kind, and as a Type constant carrying its property name and
 * stored letter code. setEntityObject and setEntityDataType both resolve the incoming data type
 * through Type.fromDataType and reject unsupported ones. Once a type is set, objects of a
 * different type are refused.
 */
package blackboard.data.rubric;

import blackboard.data.Identifiable;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GradeHistoryEntry;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.gradebook2.impl.FullAttempt;
import blackboard.platform.portfolio.Portfolio;

import java.util.HashMap;
import java.util.Map;

/**
 * Evaluation Entity only takes the Id of the entity as evaluation entity id
 * to associate rubric with evaluations.
 */
public class EvaluationEntity extends BaseAssociationEntity implements Identifiable
{
  /** DataType value for this class. */
  public static final DataType DATA_TYPE = new DataType(EvaluationEntity.class);

  /**
   * Both constructors copy this into the inherited _canHaveEvaluations flag.
   */
  public static final boolean CAN_HAVE_EVALUATIONS = true;
  
  /**
   * Keys are the same eleven data types that Type lists; values are the names of the protected Id
   * fields below, so the three attempt kinds all share "_attemptId".
   */
  protected static final Map<DataType, String> supportedDataTypeMap;
    
  // data types from other modules
  private static final DataType EPORTFOLIO_DATA_TYPE =
        Portfolio.DATA_TYPE;
  private static final DataType EVIDENCE_AREA_DATA_TYPE =
        EvidenceArea.DATA_TYPE;
  /**
   * Resolved from a class name string rather than a class literal, unlike the neighbouring
   * constants.
   */
  private static final DataType EVIDENCE_SAMPLE_SET_ITEM_SAMPLE_DATA_TYPE =
        DataTypeFactory.getDataType("blackboard.platform.outcomes.evidence.repository.data.EvidenceSampleSetItemSample");
  private static final DataType EVIDENCE_SAMPLE_DATA_TYPE =
        DataTypeFactory.getDataType("blackboard.platform.outcomes.evidence.repository.data.EvidenceSample");

  // Gradebook Center attribute ids
  private static final DataType GRADEBOOK_GRADE_DATA_TYPE = GradeDetail.DATA_TYPE;
  private static final DataType ATTEMPT_DETAIL_DATA_TYPE = AttemptDetail.DATA_TYPE;
  private static final DataType ATTEMPT_DATA_TYPE = Attempt.DATA_TYPE;
  /**
   * Built directly from the class, where the other gradebook types reuse a DATA_TYPE constant.
   */
  private static final DataType FULL_ATTEMPT_DATA_TYPE = new DataType(FullAttempt.class);
  private static final DataType GROUP_ATTEMPT_DATA_TYPE = GroupAttempt.DATA_TYPE;
  private static final DataType GRADEBOOK_LOG_DATA_TYPE = GradeHistoryEntry.DATA_TYPE;
  
  // QTI Engine attribute ids
  private static final DataType QTI_RESULT_DATA_DATA_TYPE = new DataType("blackboard.data.qti.results.ResultObject");

  static {
    // Static initializers run in source order, so this block must stay after the DataType
    // constants it reads, or the map would hold null keys.
    supportedDataTypeMap = new HashMap<DataType, String>();
    
    supportedDataTypeMap.put(EPORTFOLIO_DATA_TYPE, "_portfolioId");
    supportedDataTypeMap.put(EVIDENCE_AREA_DATA_TYPE, "_evidenceAreaId");
    supportedDataTypeMap.put(EVIDENCE_SAMPLE_SET_ITEM_SAMPLE_DATA_TYPE, "_evidenceSampleSetItemSampleId");
    supportedDataTypeMap.put(EVIDENCE_SAMPLE_DATA_TYPE, "_evidenceSampleId");
    supportedDataTypeMap.put(GRADEBOOK_GRADE_DATA_TYPE, "_gradebookGradeId");
    supportedDataTypeMap.put(ATTEMPT_DATA_TYPE, "_attemptId");
    supportedDataTypeMap.put(ATTEMPT_DETAIL_DATA_TYPE, "_attemptId");
    supportedDataTypeMap.put(FULL_ATTEMPT_DATA_TYPE, "_attemptId");
    supportedDataTypeMap.put(GROUP_ATTEMPT_DATA_TYPE, "_groupAttemptId");
    supportedDataTypeMap.put(QTI_RESULT_DATA_DATA_TYPE, "_qtiResultDataId");
    supportedDataTypeMap.put(GRADEBOOK_LOG_DATA_TYPE, "_gradebookLogId");
  }


  protected Id _portfolioId = Id.UNSET_ID;
  protected Id _evidenceAreaId = Id.UNSET_ID;
  protected Id _evidenceSampleSetItemSampleId = Id.UNSET_ID;
  protected Id _evidenceSampleId = Id.UNSET_ID;
  protected Id _gradebookGradeId = Id.UNSET_ID; //GradeDetail
  protected Id _attemptId = Id.UNSET_ID; //also, AttemptDetail
  protected Id _groupAttemptId = Id.UNSET_ID;
  protected Id _qtiResultDataId = Id.UNSET_ID;
  protected Id _gradebookLogId = Id.UNSET_ID;
  
  /**
   * Stays null until a type is set, and setEntityDataType(null) puts it back to null.
   */
  private Type _entityType = null;
  
  
  
  public EvaluationEntity()
  {
    super();
    _canHaveEvaluations = CAN_HAVE_EVALUATIONS;
  }

  public EvaluationEntity(Id id, Id portfolioId, Id evidenceAreaId)
  {
    super(id);
    setEntityIds(portfolioId, evidenceAreaId);
    _canHaveEvaluations = CAN_HAVE_EVALUATIONS;
  }

  /**
   * Passes both ids to the same inherited quietSetEntityId, one after the other.
   */
  public void setEntityIds(Id portfolioId, Id evidenceAreaId) {
    setPortfolioId(portfolioId);
    setEvidenceAreaId(evidenceAreaId);
  }
  
  public Id getPortfolioId() {
    return _portfolioId;
  }
  
  /**
   * Like every setter below, this never assigns its field here; it hands the id to the inherited
   * quietSetEntityId.
   */
  public void setPortfolioId(Id portfolioId) {
    quietSetEntityId(portfolioId);
  }
  
  public Id getEvidenceAreaId() {
    return _evidenceAreaId;
  }
  
  public void setEvidenceAreaId(Id evidenceAreaId) {
    quietSetEntityId(evidenceAreaId);
  }
  
  public Id getEvidenceSampleSetItemSampleId() {
    return _evidenceSampleSetItemSampleId;
  }
  
  public void setEvidenceSampleSetItemSampleId(Id evidenceSampleSetItemSampleId) {
    quietSetEntityId(evidenceSampleSetItemSampleId);
  }
  
  public Id getEvidenceSampleId() {
    return _evidenceSampleId;
  }
  
  public void setEvidenceSampleId(Id evidenceSampleId) {
    quietSetEntityId(evidenceSampleId);
  }
  
  public Id getGradebookGradeId() {
    return _gradebookGradeId;
  }
  
  public void setGradebookGradeId(Id gradebookGradeId) {
    quietSetEntityId(gradebookGradeId);
  }
  
  public Id getAttemptId() {
    return _attemptId;
  }
  
  public void setAttemptId(Id attemptId) {
    quietSetEntityId(attemptId);
  }
  
  public Id getGroupAttemptId() {
    return _groupAttemptId;
  }
  
  public void setGroupAttemptId(Id groupAttemptId) {
    quietSetEntityId(groupAttemptId);
  }
  
  public Id getQtiResultDataId() {
    return _qtiResultDataId;
  }
  
  public void setQtiResultDataId(Id qtiResultDataId) {
    quietSetEntityId(qtiResultDataId);
  }
  
  public void setGradebookLogId(Id gradebookLogId) {
    quietSetEntityId(gradebookLogId);
  }
  
  public Id getGradebookLogId() {
    return _gradebookLogId;
  }
  
  /* (non-Javadoc)
   * @see blackboard.data.Identifiable#getDataType()
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Letters pair with constants by position, for example ATTEMPT gets "A", ATTEMPT_DETAIL "D" and
   * FULL_ATTEMPT "F"; there are eleven of each.
   */
  @EnumValueMapping(values = {"P", "E", "I", "S", "G", "A", "D", "F", "R", "Q", "L"})
  public enum Type
  {
     // Note: Order cannot be changed as it is mapped to database values (see EnumValueMapping above)
     EPORTFOLIO(EPORTFOLIO_DATA_TYPE, "portfolioId"),
     EVIDENCE_AREA(EVIDENCE_AREA_DATA_TYPE, "evidenceAreaId"),
     EVIDENCE_SAMPLE_SET_ITEM_SAMPLE(EVIDENCE_SAMPLE_SET_ITEM_SAMPLE_DATA_TYPE, "evidenceSampleSetItemSampleId"),
     EVIDENCE_SAMPLE(EVIDENCE_SAMPLE_DATA_TYPE, "evidenceSampleId"),
     GRADEBOOK_GRADE(GRADEBOOK_GRADE_DATA_TYPE, "gradebookGradeId"),
     ATTEMPT(ATTEMPT_DATA_TYPE, "attemptId"),
     ATTEMPT_DETAIL(ATTEMPT_DETAIL_DATA_TYPE, "attemptId"),
     FULL_ATTEMPT(FULL_ATTEMPT_DATA_TYPE, "attemptId"),
     GROUP_ATTEMPT(GROUP_ATTEMPT_DATA_TYPE, "groupAttemptId"),
     QTI_RESULT_DATA(QTI_RESULT_DATA_DATA_TYPE, "qtiResultDataId"),
     GRADEBOOK_LOG(GRADEBOOK_LOG_DATA_TYPE, "gradebookLogId");
     

    private DataType _dataType;
    // Drops the leading underscore of the map's field name and equals the matching
    // EvaluationEntityDef constant, for example "attemptId".
    private String _mappingName;
    
    private Type(DataType dataType, String mappingName)
    {
      _dataType = dataType;
      _mappingName = mappingName;
    }
    
    public DataType getDataType()
    {
      return _dataType;
    }
    
    public String getMappingName()
    {
      return _mappingName;
    }
    
    public String getName()
    {
      return name();
    }
    
    // Scans constants in declaration order and returns the first whose data type is equal, or null
    // when none match, which callers turn into an exception.
    public static Type fromDataType(DataType dataType)
    {
      for (Type e : values()) 
        if (e.getDataType().equals(dataType))
          return e;
      
      return null;
    }
    
    // Compares the full data type name case-insensitively against each constant, returning null
    // when nothing matches.
    public static Type fromDataTypeName(String dataTypeName)
    {
      for (Type e : values()) 
        if (e.getDataType().getName().equalsIgnoreCase(dataTypeName))
          return e;
      
      return null;
    }
    
  }

  @Override
  protected void setEntityDataType(DataType dataType)
  {
    Type newType = null;
    
    // A null data type clears the entity type instead of failing.
    if (dataType != null) {
      newType = Type.fromDataType(dataType);
      
      if (newType == null) {
        throw new IllegalArgumentException("Evaluation Entity object data type, " + dataType + ", is not supported.");
      }
    }

    setEntityType(newType);
  }

  @Override
  public DataType getEntityDataType()
  {
    DataType newDataType = null;
    // Guards the null type so an entity with no type yet reports a null data type.
    if (_entityType != null) newDataType = _entityType.getDataType();
    
    return newDataType;
  }

  private void setEntityType(Type entityType)
  {
    _entityType = entityType;
  }
  
  public Type getEntityType() {return _entityType;}

  
  /**
   * Determines the entity type from the object's data type, then sets the
   * entity id, type and object. When the passed in object is null,
   * the entity is left unchanged.
   * 
   * @param object
   */
  @Override
  public void setEntityObject(Identifiable object)
  {
    if (object != null) { 
      // verify object type
      DataType dataType = object.getDataType();
      Type entityType = Type.fromDataType(dataType);
      if (entityType == null) {
        throw new IllegalArgumentException("Evaluation Entity object data type, " + dataType + ", is not supported.");
      }
      
      // Only an exact Type match passes, so an entity already typed ATTEMPT rejects an
      // AttemptDetail object even though both use the attempt id field.
      if (_entityType != null) {
        // can set entity object of the same data type only
        if (!_entityType.equals(entityType)) {
          throw new IllegalArgumentException("Failed to set an object of a different data type, " + dataType + 
              ", in the evaluation entity whose current data type is " + _entityType.getDataType());
        } 
      }
      
      try {
        // Id is set first; if it throws, the type and object keep their old values and the failure
        // is rethrown as IllegalArgumentException.
        setEntityId(object.getId());
        setEntityType(entityType);
        _entityObject = object;
      }
      catch (Exception ex) {
        throw new IllegalArgumentException("Evaluation Entity object data type, " + dataType + ", is not supported.");
      }
    }
    
  }

  /**
   * To allow overriding.
   */
  @Override
  protected Map<DataType, String> getSupportedDataTypeMap() { return supportedDataTypeMap; }

  /**
   * Returns true for a null id; otherwise true only when the id's data type is a key of the static
   * map, for example a GradeHistoryEntry id gives true. This reads the static field, not the
   * overridable getSupportedDataTypeMap.
   */
  public static boolean isEntityObjectDataTypeSupported(Id entityId)
  {
    boolean isSupported = true;
    
    if (entityId != null) {
      DataType dataType = entityId.getDataType();
      isSupported = supportedDataTypeMap.containsKey(dataType);
    }
    
    return isSupported;
  }

}
