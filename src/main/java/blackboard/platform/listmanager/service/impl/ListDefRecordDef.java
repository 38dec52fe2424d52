/*
 * Names ListDefRecord properties as string constants matching the property names used in the table
 * and view db maps, including the ML names behind the record's flattened materialized-list
 * accessors.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.data.BbObjectDef;

public abstract interface ListDefRecordDef extends BbObjectDef
{
  public static final String NAME = "name";
  public static final String DESCRIPTION = "description";
  public static final String TYPE = "type";
  public static final String TYPE_KEY = "typeKey";
  public static final String IS_AVAILABLE = "isAvailable";
  public static final String IS_REFRESHABLE = "isRefreshable";
  public static final String POINT_OF_CONTACT = "pointOfContact";
  public static final String VERSIONS = "versions";
  public static final String CONTEXT_AVAILABILITY = "contextAvailability";
  /**
   * MLId through MLTimestamp appear only in the view map, not the table map.
   */
  public static final String ML_ID = "MLId";
  public static final String ML_NAME = "MLName";
  public static final String ML_DESCRIPTION = "MLDescription";
  public static final String ML_TIMESTAMP = "MLTimestamp";
  public static final String ML_BATCH_UID = "MLBatchUid";
}
