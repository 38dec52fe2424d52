/*
 * Builds, once at class load, the shared map that stores PortfolioPageEvidenceAreaTemplateLink
 * objects in the prtfl_tmplt_content table. Each row ties a portfolio page template to an evidence
 * area template, with a display order and an editable indicator.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.IntegerMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.persist.impl.mapping.StringMapping;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.portfolio.PortfolioPageEvidenceAreaTemplateLink;
import blackboard.platform.portfolio.PortfolioPageTemplate;

public class PortfolioPageEvidenceAreaTemplateDbMap
{
  public static final DbObjectMap MAP;

  static
  {
    MAP = new ReflectionObjectMap(PortfolioPageEvidenceAreaTemplateLink.class,
    		"prtfl_tmplt_content");

    MAP.addMapping(new IdMapping("id", PortfolioPageEvidenceAreaTemplateLink.DATA_TYPE, "pk1",
        Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    // Both reference keys are typed with the referenced template's DATA_TYPE, and the link's own
    // id uses the link's DATA_TYPE.
    MAP.addMapping(new IdMapping("portfolioPageTemplateId",
        PortfolioPageTemplate.DATA_TYPE, "prtfl_page_tmplt_pk1",
        Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new IdMapping("evidenceAreaTemplateId",
        EvidenceAreaTemplate.DATA_TYPE, "evdnc_tmplt_pk1", 
        Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new IntegerMapping("displayOrder", "display_order",
        Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    // The editable indicator is mapped as a string. It is not a BooleanMapping like the indicator
    // columns of prtfl_page, so its value moves between the field and the column as text.
    MAP.addMapping(new StringMapping("editableInd", "editable_ind",
        Mapping.Use.INPUT, Mapping.Use.INPUT, false));
  }

}
