/*
 * Builds a query for the ReportDefinitions of one report type that are available in a given work
 * context. The outer query keeps definitions whose id is in a subquery. The subquery joins the
 * type, the context associations and the work-context closure. It keeps a definition whose
 * availability is All, whose association names the context directly, or, for SelectedWithChildren,
 * names an ancestor of it.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.Id;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.persist.impl.mapping.query.DbObjectMapSubquery;
import blackboard.platform.query.Junction;
import blackboard.platform.query.Reference;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportType;
import blackboard.platform.workctx.service.impl.WorkContextDbMap;

/**
 *  This query returns all ReportDefinitions of a report type that are available in a work context
 */

public class LoadAvailableQuery extends SimpleJoinQuery
{
	private static final String AVAIL_ALIAS = "a";
	private static final String SUB_ALIAS = "s";
	private static final String CLOSURE_ALIAS = "x";

	/**
	 * @param type the ReportType
	 * @param workContextId the workContext to consider
	 */
    public LoadAvailableQuery(ReportType type, Id workContextId)
    {
        super(AnnotationMappingFactory.getMap(ReportDefinition.class), "d");
        
        setSingleObject(true);    
        
        // The subquery returns distinct ids, because a definition with several association or
        // closure rows would otherwise repeat.
        DbObjectMapSubquery sub = new DbObjectMapSubquery(this, AnnotationMappingFactory.getMap(ReportDefinition.class), SUB_ALIAS, "id");
        
        sub.setDistinct(true);
 
        // Association rows are joined only for Selected or SelectedWithChildren definitions.
        // Because the join is left outer, definitions with no associations are still checked by
        // the criteria.
        Join av = sub.addJoin(SimpleJoinQuery.JoinType.LeftOuter, ReportDefContextAssociationMappingFactory.getMap(), AVAIL_ALIAS, false);
        av.getCriteria().add(av.getCriteria().equal("reportDefinitionId", new Reference(SUB_ALIAS, "id")));
        av.getCriteria().add(sub.getCriteria().in("contextAvailability", 
        		new Object[]{ReportDefinition.Availability.Selected, ReportDefinition.Availability.SelectedWithChildren}));
        
        // Closure rows whose ancestor is the associated context are joined only for
        // SelectedWithChildren. Example: a definition associated with context P matches a request
        // for its child C through the closure row from P to C.
        Join x = sub.addJoin(SimpleJoinQuery.JoinType.LeftOuter, WorkContextDbMap.getClosureMap(), CLOSURE_ALIAS, false);
        x.getCriteria().add(x.getCriteria().equal("ancestorId", new Reference(AVAIL_ALIAS, "workContextId")));
        x.getCriteria().add(sub.getCriteria().equal("contextAvailability", ReportDefinition.Availability.SelectedWithChildren));

        Join dataType = sub.addJoin(SimpleJoinQuery.JoinType.Inner, ReportDefinitionTypeMappingFactory.getMap(), "t", "reportDefinitionId", "id", false);
        dataType.getCriteria().add(dataType.getCriteria().equal("name", type.getName()));

        //exclude definitions whose system availability is false
        sub.getCriteria().add(sub.getCriteria().notEqual("systemAvailability", false));
		Junction ctxId = sub.getCriteria().or(av.getCriteria().equal("workContextId", workContextId), x.getCriteria().equal("descendantId", workContextId));
		sub.getCriteria().add(sub.getCriteria().or(ctxId, sub.getCriteria().equal("contextAvailability", ReportDefinition.Availability.All)));

        getCriteria().add(getCriteria().in("id", new Object[]{sub}));	

    }
}
