/*
 * Attribute names for the WorkContextInfo properties, used as keys when building query criteria;
 * WorkContextInfoSearch filters on OWNER_TYPE and IS_PUBLIC and maps its SearchKey values to
 * BATCH_UID, TITLE, DESCRIPTION and OWNER_TYPE.
 */
package blackboard.platform.workctx;

import blackboard.data.IdentifiableDef;

/**
 * WorkContextInfo object definition interface
 * 
 */
public interface WorkContextInfoDef
    extends IdentifiableDef {
  public static final String OWNER_ID = "ownerId";
  
  public static final String TITLE = "title";
  
  public static final String DESCRIPTION = "description";
  
  public static final String BATCH_UID = "batchUid";
  
  public static final String OWNER_TYPE = "ownerType";
  
  public static final String FORM_ID = "formId";
  
  public static final String FORM_TITLE = "formTitle";
  
  public static final String IS_PUBLIC = "isPublic";
}
