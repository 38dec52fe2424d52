package blackboard.platform.portfolio;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.LocalizationUtil;

/**
 * A type of layout for a Portfolio.
 * Constitutes the CSS-file and an image representing the layout.
 */
public class PortfolioLayout implements Identifiable {


  // required by Identifiable
  public static final DataType DATA_TYPE = new DataType(PortfolioLayout.class);

  /** bbresources-file **/
  public static final String RESOURCE_BUNDLE = "portfolio";
  
  /**
   * Key for the default layout. LAYOUT_PORTFOLIO1 is the same string, so the two cannot be told
   * apart.
   */
  public static final String LAYOUT_DEFAULT = "default";
  /**
   * Shares its value with LAYOUT_DEFAULT.
   */
  public static final String LAYOUT_PORTFOLIO1 = LAYOUT_DEFAULT;
  public static final String LAYOUT_PORTFOLIO2 = "portfolio2";
  public static final String LAYOUT_PORTFOLIO3 = "portfolio3";
  public static final String LAYOUT_PORTFOLIO4 = "portfolio4";
  
  /** unique identifier **/
  private Id _id = null;
  
  /** layout id **/
  private String _layoutId = null;
  
  /** name of the layout **/
  private String _title = null;
  
  /** short description of the layout **/
  private String _description = null;

  /** path to image illustrating the layout **/
  private String _imageUrl = null;
  
  /** path to css file for the layout **/
  private String _cssUrl = null;

  /**
   * Dereferences getId(), which is null until setId runs, so calling this on an unsaved layout
   * throws NullPointerException.
   */
  public String getStringId() {
    return getId().getExternalString();
  }

  /**
   * ID from Identifiable.
   *
   * @return blackboard.persist.Id
   */
  public Id getId()
  {
    return _id;
  }

  /**
   * Sets ID from Identifiable.
   *
   * @param id
   */
  public void setId( Id id )
  {
    _id = id;
  }

  /**
   * Gets the layout id.
   *
   * @return String
   */
  public String getLayoutId() {
    return _layoutId;
  }

  /**
   * Sets the layout id.
   *
   * @param layoutId
   */
  public void setLayoutId(String layoutId) {
    _layoutId = layoutId;
  }

  /**
   * Gets the localized title of this layout.
   *
   * @return String The title of the layout
   */
  public String getTitle() {
    // The stored title is treated as a key into the "portfolio" resource bundle, and the localized
    // text is returned rather than the raw value.
    return LocalizationUtil.getServiceBundleString(RESOURCE_BUNDLE, _title);
  }

  /**
   * Sets the title of this layout.
   *
   * @param title The title of the layout
   */
  public void setTitle( String title ) {
    // Store a bundle key here, not display text, because getTitle looks it up.
    _title = title;
  }

  /**
   * The url of the image illustrating this layout.
   *
   * @return String The url to the image
   */
  public String getImageUrl() {
    return _imageUrl;
  }

  /**
   * Sets the url of the image illustrating this layout.
   *
   * @param image The url to the image
   */
  public void setImageUrl( String image ) {
    _imageUrl = image;
  }
  
  /**
   * The url of the css file for this layout.
   *
   * @return String The css url
   */
  public String getCssUrl() {
    return _cssUrl;
  }

  /**
   * Sets the url of the css file for this layout.
   *
   * @param css The css url
   */
  public void setCssUrl( String css ) {
    _cssUrl = css;
  }
  
  /**
   * Gets the localized description of this layout.
   *
   * @return String The description
   */
  public String getDescription() {
    // Like getTitle, this looks up the stored value as a key in the "portfolio" bundle.
    return LocalizationUtil.getServiceBundleString(RESOURCE_BUNDLE, _description);
  }

  /**
   * Sets the description of this layout.
   *
   * @param description The description
   */
  public void setDescription( String description ) {
    // Store a bundle key here, because getDescription looks it up.
    _description = description;
  }

  /**
   * DataType from Identifiable.
   *
   * @return blackboard.persist.DataType
   */
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

}
