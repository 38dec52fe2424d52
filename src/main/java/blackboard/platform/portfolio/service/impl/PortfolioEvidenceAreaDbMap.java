/*
 * Describes, once at class load, how PortfolioEvidenceArea objects map to the prtfl_evdnc table: a
 * generated key, the owning portfolio page, the linked evidence area, a display order and a
 * deletable flag. MAP is a public shared constant for the code that loads and stores these rows.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.impl.mapping.BooleanMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.IntegerMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.portfolio.PortfolioEvidenceArea;
import blackboard.platform.portfolio.PortfolioPage;

/**
 * Database mapping for {@link PortfolioEvidenceArea}
 *
 *
 */
public class PortfolioEvidenceAreaDbMap {
    public static final DbObjectMap MAP;

    static {
        MAP = new ReflectionObjectMap(PortfolioEvidenceArea.class, "prtfl_evdnc");
        MAP.addMapping(new IdMapping("id", PortfolioEvidenceArea.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
        MAP.addMapping(new IdMapping("portfolioPageId", PortfolioPage.DATA_TYPE, "prtfl_page_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
        MAP.addMapping(new IdMapping("evidenceAreaId", EvidenceArea.DATA_TYPE, "evdnc_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
        // display_order is a plain integer column, and this map sets no range or uniqueness on it.
        MAP.addMapping(new IntegerMapping("displayOrder", "display_order", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
        MAP.addMapping(new BooleanMapping("deletable", "deletable_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    }
}
