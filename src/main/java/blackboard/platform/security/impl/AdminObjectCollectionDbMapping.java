package blackboard.platform.security.impl;

import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.platform.security.DomainCollection;

/**
 * Provides a mapping for AdminObjectCollection.
 */
public abstract class AdminObjectCollectionDbMapping
  extends DomainCollectionDbMapping
{


  /**
   * Adds row status and data source filter columns to the base collection mapping; the column
   * names are built from the shared prefix.
   */
  public AdminObjectCollectionDbMapping(String name,
                                      DomainCollection.Type type)

  {
    super(name, type);

    // check that the object has a row status that matches the requested row status value
    _mappingList.add(new DbBooleanMapping("checkRowStatus", _prefix + "_check_row_status_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // row status value to check for
    _mappingList.add(new DbIntegerMapping("rowStatusValue", _prefix + "_check_row_status_val", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // check that the object has the given data source
    _mappingList.add(new DbBooleanMapping("checkDataSource", _prefix + "_check_data_source_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }

}
