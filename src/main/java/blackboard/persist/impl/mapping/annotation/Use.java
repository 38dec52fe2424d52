package blackboard.persist.impl.mapping.annotation;

import blackboard.persist.impl.mapping.DbMapping;

/**
 * How a mapped column is used on insert or update; each value maps to a <code>DbMapping.Use</code>.
 */
public enum Use 
{
   Input(DbMapping.Use.INPUT),
   Output(DbMapping.Use.OUTPUT),
   None(DbMapping.Use.NONE);
   
   /**
    * Each constant carries its DbMapping.Use counterpart, so toDbMappingUse returns a fixed value
    * per constant.
    */
   Use(DbMapping.Use dbMappingUse) { _dbMappingUse = dbMappingUse; }
   
   public DbMapping.Use toDbMappingUse() { return _dbMappingUse; }
   
   private DbMapping.Use _dbMappingUse = null;
}
