/*
 * Property names and database column names for NodeInternal: each property name serves as a
 * mapping def and each column name as an @Column value there.
 */
package blackboard.platform.institutionalhierarchy;

import blackboard.data.IdentifiableDef;

/**
 * Property and column names of NodeInternal.
 */
public interface NodeInternalDef extends IdentifiableDef 
{
  
  String PARENT_ID = "parentId";
  String DOMAIN_ID = "domainId";
  String BATCH_UID = "batchUid";
  String DATA_SOURCE_ID = "dataSourceId";
  String NAME = "name";
  String DESCRIPTION = "description";

  /**
   * Column names are the mi_node table's names, which differ from the property names for ids.
   */
  String ID_COLUMN_NAME = "pk1";
  String PARENT_ID_COLUMN_NAME = "parent_pk1";
  String DOMAIN_ID_COLUMN_NAME = "domain_pk1";
  String BATCH_UID_COLUMN_NAME = "batch_uid";
  String DATA_SOURCE_ID_COLUMN_NAME = "data_src_pk1";
  String NAME_COLUMN_NAME = "name";
  String DESCRIPTION_COLUMN_NAME = "description";
  
}
