package blackboard.platform.dataintegration.mapping;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.dataintegration.DataIntegration;

/**
 * Instances of this class reflect the mapping between a sis unique identifier and a specific learn unique identifier
 * for a defined object type (i.e. a mapping of User 'smith' to learn user id 'a1234').
 */
@Table("data_intgr_id_mapping")
public class DataIntegrationIdMapping extends AbstractIdentifiable
{
  /**
   * DataType the persistence layer uses to identify this entity.
   */
  public static final DataType DATA_TYPE = new DataType(DataIntegrationIdMapping.class);

  /**
   * Learn object type key, such as CourseLearnObjectType.TYPE.
   */
  @Column(value="learn_object_type", multiByte=true)
  private String _learnObjectType;

  @Column(value="sis_object_type", multiByte=true)
  private String _sisObjectType;

  /**
   * Batch UID that, with the SIS object type and optionally the learn object type, locates a
   * mapping through loadMapping.
   */
  @Column(value="batch_uid", multiByte=true)
  private String _batchUID;

  /**
   * The integration this identifier mapping belongs to.
   */
  @Column("data_intgr_pk1")
  @RefersTo(DataIntegration.class)
  private Id _dataIntegrationId;

  public String getLearnObjectType()
  {
    return _learnObjectType;
  }

  public void setLearnObjectType(String learnObjectType)
  {
    _learnObjectType = learnObjectType;
  }

  public String getSisObjectType()
  {
    return _sisObjectType;
  }

  public void setSisObjectType(String sisObjectType)
  {
    _sisObjectType = sisObjectType;
  }

  public String getBatchUID()
  {
    return _batchUID;
  }

  public void setBatchUID(String batchUID)
  {
    _batchUID = batchUID;
  }

  public void setDataIntegrationId(Id dataIntegrationId)
  {
    _dataIntegrationId = dataIntegrationId;
  }

  public Id getDataIntegrationId()
  {
    return _dataIntegrationId;
  }
}
