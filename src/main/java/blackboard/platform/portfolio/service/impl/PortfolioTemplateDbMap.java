/*
 * Registers how PortfolioTemplate properties map to columns of the prtfl_tmplt table, for use by
 * the template persister when it saves or deletes rows. The static block fills one shared
 * ReflectionObjectMap once, when the class loads. Each mapping pairs a property name with a column
 * name, so a renamed property must be renamed here as well.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.impl.mapping.BooleanMapping;
import blackboard.persist.impl.mapping.DateCreatedMapping;
import blackboard.persist.impl.mapping.DateModifiedMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.persist.impl.mapping.StringMapping;
import blackboard.platform.portfolio.PortfolioStyle;
import blackboard.platform.portfolio.PortfolioTemplate;
import blackboard.platform.workctx.WorkContext;

public class PortfolioTemplateDbMap
{
	/**
	 * Shared map read by PortfolioTemplateDbPersisterImpl for doPersist and DeleteByIdQuery; it is
	 * filled only in the static block below.
	 */
	public static final DbObjectMap MAP;
	static
	{
		MAP = new ReflectionObjectMap(PortfolioTemplate.class, "prtfl_tmplt");
		// The key is the only mapping given OUTPUT and NONE where every other field mapping uses
		// INPUT and INPUT, so "id" is not handled like the written fields.
		MAP.addMapping(new IdMapping("id", PortfolioTemplate.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
		// Holds the style row created or copied by the persister and manager; the persister fills
		// it on insert when it is unset.
		MAP.addMapping(new IdMapping("portfolioStyleId", PortfolioStyle.DATA_TYPE, "prtfl_style_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
		MAP.addMapping(new StringMapping("title", "title", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
		MAP.addMapping(new StringMapping("name", "name", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));		
		MAP.addMapping(new StringMapping("description", "description", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
		MAP.addMapping(new StringMapping("instructions", "instructions", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));	
		MAP.addMapping(new BooleanMapping("available", "available_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
		MAP.addMapping(new BooleanMapping("pageCustomizable", "page_customizable_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
		MAP.addMapping(new BooleanMapping("commentAllowed", "comment_allowed_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
		MAP.addMapping(new IdMapping("workContextId", WorkContext.DATA_TYPE, "work_ctx_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
		// The property names here and below begin with "tagStatus" while the columns begin with
		// "tab_status"; the map binds by these exact property strings, so they must match the
		// PortfolioTemplate accessors as spelled.
		MAP.addMapping(new StringMapping("tagStatusStyle", "tab_status_style", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
		
		MAP.addMapping(new StringMapping("tagStatusBuild", "tab_status_build", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
		MAP.addMapping(new StringMapping("tagStatusBenchmark", "tab_status_benchmark", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
		MAP.addMapping(new StringMapping("tagStatusRubric", "tab_status_rubric", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
		MAP.addMapping(new StringMapping("tagStatusSettings", "tab_status_settings", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
		
		// The created and modified date mappings take no property or column arguments.
		MAP.addMapping(new DateCreatedMapping());
		MAP.addMapping(new DateModifiedMapping());  
	}
}
