/*
 * Property names for a portfolio-to-course link; each constant's name differs from the string it
 * holds.
 */
package blackboard.platform.portfolio;

import blackboard.data.BbObjectDef;

public interface PortfolioCourseDef extends BbObjectDef{
    public static final String PRTFL_PK1 = "portfolioId";
    public static final String CRSMAIN_PK1 = "courseId";
}
