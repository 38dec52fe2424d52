/*
 * Declares the column map for Classification rows in the classifications table, which
 * ClassificationDbLoaderImpl uses both for its select queries and for unmarshalling rows.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.Classification;
import blackboard.data.datasource.DataSource;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * The database Map class for Classification.
 * <p>
 */
public class ClassificationDbMap 
{

  public static DbObjectMap MAP = null;

  static
  {
    MAP = new DbBbObjectMap(Classification.class, "classifications");

    // pk1 holds the id; the loader's cache keys classifications by this id, and loadAll orders by
    // it.
    MAP.addMapping( new DbIdMapping( "id", Classification.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true ) );
    MAP.addMapping( new DbIdMapping( "DataSourceId", DataSource.DATA_TYPE, "data_src_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );
    MAP.addMapping( new DbStringMapping( "Title", "title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true ) );
    MAP.addMapping( new DbStringMapping( "BatchUid", "batch_uid", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true ) );
    // RowStatus and BatchUid are the property names the loader filters on, and each loader query
    // keeps only rows with row_status 0; its top-level query instead selects rows whose parent_pk1
    // is -1.
    MAP.addMapping( new DbIntegerMapping( "RowStatus", "row_status", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false)); 
     //get it through the classification cache
    MAP.addMapping( new DbIdMapping( "ParentId", Classification.DATA_TYPE, "parent_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );	 
  }
  
}
