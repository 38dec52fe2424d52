package blackboard.data.datasource;

import blackboard.data.BbObjectDef;

/**
 * Attribute names of a datasource. The datasource provides a database record for
 * identifying where data may have come from such as flat file imports into
 * the Blackboard system.
 */
public interface DataSourceDef extends BbObjectDef
{
   /**
    * DataSource reads and writes _bbAttributes under these names, so changing a value changes
    * which attribute is used.
    */
   public static final String BATCH_UID = "BatchUid";
   public static final String DESCRIPTION = "Description";
}
