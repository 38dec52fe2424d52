/*
 * Holds the database mappings for work contexts, all fixed at class load. MAP ties WorkContext
 * objects to the work_ctx table and is what the persister uses for inserts and deletes. Two
 * further maps are built through MappingBuilder with a TransativeClosureMappingFactory for
 * WorkContext.DATA_TYPE, over the views x_work_ctx_vw and clp_x_work_ctx_prg_crs_vw. Callers reach
 * these two maps through the getters.
 */
package blackboard.platform.workctx.service.impl;

import blackboard.data.util.TransativeClosure;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.persist.util.TransativeClosureMappingFactory;
import blackboard.platform.workctx.WorkContext;

public class WorkContextDbMap
{
    public  static final  DbObjectMap MAP = new ReflectionObjectMap(WorkContext.class, "work_ctx");
    private static final  DbObjectMap X_MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(TransativeClosure.class, "x_work_ctx_vw"), new TransativeClosureMappingFactory(
            WorkContext.DATA_TYPE));
    private static final  DbObjectMap X_PRG_CRS_MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(TransativeClosure.class, "clp_x_work_ctx_prg_crs_vw"), new TransativeClosureMappingFactory(
            WorkContext.DATA_TYPE));
    
    /**
     * Runs once when the class loads, so MAP has its columns before any persister query is built
     * from it.
     */
    static
    {
      // The id lives in pk1, and its two uses are OUTPUT and NONE, so it is never an input column
      // here.
      MAP.addMapping(new DbIdMapping("id", WorkContext.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
      // placeholder column, since WorkContext has no other persisted fields besides its id
      MAP.addMapping(new DbStringMapping("dummyAttribute", "dummy_col", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    }

    /**
     * Returns the shared closure map built over x_work_ctx_vw.
     */
    public static final DbObjectMap getClosureMap()
    {
      return X_MAP;
    }

    /**
     * Same as getClosureMap, but the map is built over clp_x_work_ctx_prg_crs_vw.
     */
    public static final DbObjectMap getClosureWithProgramCourseMap()
    {
      return X_PRG_CRS_MAP;
    }

}
