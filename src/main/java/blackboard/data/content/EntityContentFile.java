package blackboard.data.content;

import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A file attached to any entity (not only to a content item), identified by the entity's id.
 */
public class EntityContentFile extends ContentFile
{
  public static final DataType DATA_TYPE = new DataType(EntityContentFile.class);

  public EntityContentFile()
  {
    _bbAttributes.setId("entityId", Id.UNSET_ID);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getEntityId()
  {
    return _bbAttributes.getSafeId("entityId");
  }

  public void setEntityId(Id entityId)
  {
    _bbAttributes.setId("entityId", entityId);
  }
}
