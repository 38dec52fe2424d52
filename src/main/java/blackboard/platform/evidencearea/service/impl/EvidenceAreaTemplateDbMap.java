/*
 * Declares three mappings of the evdnc_tmplt table onto EvidenceAreaTemplate, built once in a
 * static block. MAP covers every stored column, and the loader's queries and joins run against it.
 * LIST_MAP keeps a subset of columns, and TITLE_MAP keeps only identity, hierarchy, key, title and
 * description. All three map id, workContextId, parentId and instrumentKey to the same columns, so
 * criteria on those fields mean the same under each map.
 */
package blackboard.platform.evidencearea.service.impl;

import blackboard.persist.impl.mapping.DateCreatedMapping;
import blackboard.persist.impl.mapping.DateModifiedMapping;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.workctx.WorkContext;

public class EvidenceAreaTemplateDbMap 
{
    /**
     * Full mapping; the loader's joins refer to its field names id, parentId, workContextId and
     * instrumentKey.
     */
    public static final DbObjectMap MAP;
    public static final DbObjectMap LIST_MAP;
    public static final DbObjectMap TITLE_MAP;
    static {
        MAP = new ReflectionObjectMap(EvidenceAreaTemplate.class, "evdnc_tmplt");
        // pk1 is the key that link tables point at; the loader's raw SQL joins it to
        // evdnc_tmplt_pk1.
        MAP.addMapping(new DbIdMapping("id", EvidenceAreaTemplate.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
        MAP.addMapping(new DbIdMapping("workContextId", WorkContext.DATA_TYPE, "work_ctx_pk1", Use.INPUT, Use.INPUT, false));
        // Self-reference to another template of the same type; the loader treats a null parent_pk1
        // as a top-level template.
        MAP.addMapping(new DbIdMapping("parentId", EvidenceAreaTemplate.DATA_TYPE, "parent_pk1", Use.INPUT, Use.INPUT, false));
        // MAP passes a sixth true argument for instrument_key, while LIST_MAP and TITLE_MAP use
        // the five-argument form, so a change to this column's mapping has to be made in each map.
        MAP.addMapping(new DbStringMapping("instrumentKey", "instrument_key", Use.INPUT, Use.INPUT, false, true));
        MAP.addMapping(new DbStringMapping("title", "title", Use.INPUT, Use.INPUT, false, true));
        MAP.addMapping(new DbStringMapping("description", "description", Use.INPUT, Use.INPUT, false, true));
        MAP.addMapping(new DbStringMapping("instructions", "instructions", Use.INPUT, Use.INPUT, false, true));
        MAP.addMapping(new DbStringMapping("artifactInstructions", "artifact_instructions", Use.INPUT, Use.INPUT, false, true));
        MAP.addMapping(new DbBooleanMapping("reflectionRequired", "reflection_required_ind", Use.INPUT, Use.INPUT, false));
        MAP.addMapping(new DbBooleanMapping("available", "available_ind", Use.INPUT, Use.INPUT, false));
        MAP.addMapping(new DbBooleanMapping("public", "public_ind", Use.INPUT, Use.INPUT, false));        
        MAP.addMapping(new DbBooleanMapping("proxyDeploymentAllowed", "proxy_allowed_ind", Use.INPUT, Use.INPUT, false));
        MAP.addMapping(new DbBooleanMapping("copyAllowed", "copy_allowed_ind", Use.INPUT, Use.INPUT, false));
        MAP.addMapping(new DbBooleanMapping("disclaimerRequired", "disclaimer_required_ind", Use.INPUT, Use.INPUT, false));
        MAP.addMapping(new DbBooleanMapping("selfEvaluationAllowed", "self_eval_allowed_ind", Use.INPUT, Use.INPUT, false));        
        MAP.addMapping(new DbBooleanMapping("commentAllowed", "comment_allowed_ind", Use.INPUT, Use.INPUT, false));
        // Property names begin tagStatus while the columns begin tab_status, so searching by one
        // name will not find the other.
        MAP.addMapping(new DbStringMapping("tagStatusBuild", "tab_status_build", Use.INPUT, Use.INPUT, false, true));
        MAP.addMapping(new DbStringMapping("tagStatusBenchmark", "tab_status_benchmark", Use.INPUT, Use.INPUT, false, true));
        MAP.addMapping(new DbStringMapping("tagStatusRubric", "tab_status_rubric", Use.INPUT, Use.INPUT, false, true));
        MAP.addMapping(new DbStringMapping("tagStatusSettings", "tab_status_settings", Use.INPUT, Use.INPUT, false, true));
        MAP.addMapping(new DbBooleanMapping("instantEvalInd", "instant_eval_ind", Use.INPUT, Use.INPUT, false));
        // Created and modified date columns come from these standard mappings; MAP and LIST_MAP
        // include them, TITLE_MAP does not.
        MAP.addMapping(new DateCreatedMapping());
        MAP.addMapping(new DateModifiedMapping());
        
        // Same class and table as MAP, but it leaves out instructions, artifact instructions, the
        // tab status strings and the reflection, disclaimer, self-evaluation, comment and
        // instant-evaluation flags, so objects loaded with it do not have those fields read.
        LIST_MAP = new ReflectionObjectMap(EvidenceAreaTemplate.class, "evdnc_tmplt");
        LIST_MAP.addMapping(new DbIdMapping("id", EvidenceAreaTemplate.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
        LIST_MAP.addMapping(new DbIdMapping("workContextId", WorkContext.DATA_TYPE, "work_ctx_pk1", Use.INPUT, Use.INPUT, false));
        LIST_MAP.addMapping(new DbIdMapping("parentId", EvidenceAreaTemplate.DATA_TYPE, "parent_pk1", Use.INPUT, Use.INPUT, false));
        LIST_MAP.addMapping(new DbStringMapping("instrumentKey", "instrument_key", Use.INPUT, Use.INPUT, false));
        LIST_MAP.addMapping(new DbStringMapping("title", "title", Use.INPUT, Use.INPUT, false, true));
        LIST_MAP.addMapping(new DbStringMapping("description", "description", Use.INPUT, Use.INPUT, false, true));
        LIST_MAP.addMapping(new DbBooleanMapping("available", "available_ind", Use.INPUT, Use.INPUT, false));
        LIST_MAP.addMapping(new DbBooleanMapping("public", "public_ind", Use.INPUT, Use.INPUT, false));
        LIST_MAP.addMapping(new DbBooleanMapping("proxyDeploymentAllowed", "proxy_allowed_ind", Use.INPUT, Use.INPUT, false));
        LIST_MAP.addMapping(new DbBooleanMapping("copyAllowed", "copy_allowed_ind", Use.INPUT, Use.INPUT, false));        
        LIST_MAP.addMapping(new DateCreatedMapping());
        LIST_MAP.addMapping(new DateModifiedMapping());
        
                
        // Narrowest map: ids, instrument key, title and description only, with no flags and no
        // dates.
        TITLE_MAP = new ReflectionObjectMap(EvidenceAreaTemplate.class, "evdnc_tmplt");
        TITLE_MAP.addMapping(new DbIdMapping("id", EvidenceAreaTemplate.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
        TITLE_MAP.addMapping(new DbIdMapping("workContextId", WorkContext.DATA_TYPE, "work_ctx_pk1", Use.INPUT, Use.INPUT, false));
        TITLE_MAP.addMapping(new DbIdMapping("parentId", EvidenceAreaTemplate.DATA_TYPE, "parent_pk1", Use.INPUT, Use.INPUT, false));
        TITLE_MAP.addMapping(new DbStringMapping("instrumentKey", "instrument_key", Use.INPUT, Use.INPUT, false));
        TITLE_MAP.addMapping(new DbStringMapping("title", "title", Use.INPUT, Use.INPUT, false, true));
        TITLE_MAP.addMapping(new DbStringMapping("description", "description", Use.INPUT, Use.INPUT, false, true));
        
    }
}
