/*
 * Declares three column maps that bind EPortfolioTemplate properties to the prtfl_tmplt table, all
 * built once by the static initializer when the class loads. MAP covers every mapped column, and
 * the persister in this package uses it for template writes, column-based deletes and the
 * workContextId update. LIST_MAP keeps the ids, naming text, a subset of the flags and both date
 * mappings. TITLE_MAP keeps only ids and naming text. All three share the table and the property
 * names, so renaming a property means changing it in each map and in any query string that names
 * it.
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

public class EPortfolioTemplateDbMap
{

  /**
   * Created at field initialization, before the static block adds columns, so it is empty until
   * class initialization finishes. The persister refers to its properties by the strings "id",
   * "parentId" and "workContextId", so those names must stay as they are registered here.
   */
  public static final DbObjectMap MAP = new ReflectionObjectMap(blackboard.platform.portfolio.EPortfolioTemplate.class, "prtfl_tmplt");

  /**
   * Assigned only in the static block. Compared with MAP, it leaves out instructions,
   * reflectionRequired, disclaimerRequired, selfEvaluationAllowed, commentAllowed and the five
   * tagStatus properties.
   */
  public static final DbObjectMap LIST_MAP;

  /**
   * Assigned only in the static block, it has no portfolio style id, no flags and no date
   * mappings: only ids plus title, name, description and instrumentKey.
   */
  public static final DbObjectMap TITLE_MAP;

  static {
    // full map
    MAP.addMapping(new IdMapping("id", blackboard.platform.portfolio.EPortfolioTemplate.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    // When persist inserts a template whose style id is unset, it first creates a style and fills
    // this id in, so a row written that way carries a style id.
    MAP.addMapping(new IdMapping("portfolioStyleId", blackboard.platform.portfolio.PortfolioStyle.DATA_TYPE, "prtfl_style_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new IdMapping("workContextId", blackboard.platform.workctx.WorkContext.DATA_TYPE, "work_ctx_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
	// Points back into the same table, giving a parent and child tree of templates; deleting a
	// template also removes the rows whose parentId equals its id.
	MAP.addMapping(new IdMapping("parentId", blackboard.platform.portfolio.EPortfolioTemplate.DATA_TYPE, "parent_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new StringMapping("title", "title", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("name", "name", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("description", "description", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("instructions", "instructions", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
	// When a template is deleted, the persister passes this key to the deployment lookup, so the
	// key ties the row to its deployments.
	MAP.addMapping(new StringMapping("instrumentKey", "instrument_key", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    MAP.addMapping(new BooleanMapping("pageCustomizable", "page_customizable_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new BooleanMapping("reflectionRequired", "reflection_required_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
	MAP.addMapping(new BooleanMapping("disclaimerRequired", "disclaimer_required_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new BooleanMapping("public", "public_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new BooleanMapping("proxyDeploymentAllowed", "proxy_allowed_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
	MAP.addMapping(new BooleanMapping("copyAllowed", "copy_allowed_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new BooleanMapping("selfEvaluationAllowed", "self_eval_allowed_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
	MAP.addMapping(new BooleanMapping("commentAllowed", "comment_allowed_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
	// These five string properties are mapped only in MAP; the tagStatus property prefix and the
	// tab_status column prefix are kept as they stand.
	MAP.addMapping(new StringMapping("tagStatusStyle", "tab_status_style", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
	MAP.addMapping(new StringMapping("tagStatusBuild", "tab_status_build", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
	MAP.addMapping(new StringMapping("tagStatusBenchmark", "tab_status_benchmark", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("tagStatusRubric", "tab_status_rubric", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
	MAP.addMapping(new StringMapping("tagStatusSettings", "tab_status_settings", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    // The created and modified date mappings take no arguments and appear in MAP and LIST_MAP but
    // not in TITLE_MAP.
    MAP.addMapping(new DateCreatedMapping());
    MAP.addMapping(new DateModifiedMapping());

	//map for portfolio listings
	LIST_MAP = new ReflectionObjectMap(blackboard.platform.portfolio.EPortfolioTemplate.class, "prtfl_tmplt");
    // This is the only mapping that uses OUTPUT and NONE with a final true, and it is repeated
    // unchanged in all three maps.
    LIST_MAP.addMapping(new IdMapping("id", blackboard.platform.portfolio.EPortfolioTemplate.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    LIST_MAP.addMapping(new IdMapping("portfolioStyleId", blackboard.platform.portfolio.PortfolioStyle.DATA_TYPE, "prtfl_style_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    LIST_MAP.addMapping(new IdMapping("workContextId", blackboard.platform.workctx.WorkContext.DATA_TYPE, "work_ctx_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
	LIST_MAP.addMapping(new IdMapping("parentId", blackboard.platform.portfolio.EPortfolioTemplate.DATA_TYPE, "parent_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    LIST_MAP.addMapping(new StringMapping("title", "title", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    LIST_MAP.addMapping(new StringMapping("name", "name", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    LIST_MAP.addMapping(new StringMapping("description", "description", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
	// Unlike MAP, this instrumentKey mapping uses the five-argument StringMapping constructor
	// without the trailing true; TITLE_MAP does the same.
	LIST_MAP.addMapping(new StringMapping("instrumentKey", "instrument_key", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    LIST_MAP.addMapping(new BooleanMapping("pageCustomizable", "page_customizable_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    LIST_MAP.addMapping(new BooleanMapping("public", "public_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    LIST_MAP.addMapping(new BooleanMapping("proxyDeploymentAllowed", "proxy_allowed_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
	LIST_MAP.addMapping(new BooleanMapping("copyAllowed", "copy_allowed_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    LIST_MAP.addMapping(new DateCreatedMapping());
    LIST_MAP.addMapping(new DateModifiedMapping());

	//title only map
	TITLE_MAP = new ReflectionObjectMap(blackboard.platform.portfolio.EPortfolioTemplate.class, "prtfl_tmplt");
    // TITLE_MAP skips portfolioStyleId, so besides its id it carries only the work context and
    // parent ids.
    TITLE_MAP.addMapping(new IdMapping("id", blackboard.platform.portfolio.EPortfolioTemplate.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    TITLE_MAP.addMapping(new IdMapping("workContextId", blackboard.platform.workctx.WorkContext.DATA_TYPE, "work_ctx_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
	TITLE_MAP.addMapping(new IdMapping("parentId", blackboard.platform.portfolio.EPortfolioTemplate.DATA_TYPE, "parent_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    TITLE_MAP.addMapping(new StringMapping("title", "title", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    TITLE_MAP.addMapping(new StringMapping("name", "name", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    TITLE_MAP.addMapping(new StringMapping("description", "description", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
	TITLE_MAP.addMapping(new StringMapping("instrumentKey", "instrument_key", Mapping.Use.INPUT, Mapping.Use.INPUT, false));

	}

}
