package blackboard.platform.portfolio;

import blackboard.data.BbObjectDef;

/**
 * Definition of Instance Variables for Portfolio defs
 */
public interface PortfolioLayoutDef extends BbObjectDef {
 
  /**
   * Id of the layout
   */
  public static final String LAYOUT_ID = "layoutId";

  /**
   * Title of the layout
   */
  public static final String TITLE = "title";

  /**
   * Description of the layout
   */
  public static final String DESCRIPTION = "description";

  /**
   * Image url of the layout
   */
  public static final String IMAGE_URL = "imageUrl";
  
  /**
   * Css url of the layout
   */
  public static final String CSS_URL = "cssUrl";

}
