package blackboard.platform.reporting;

/**
 * Names of the report parameters the reporting framework itself fills in.
 *
 */
public class Parameters
{
  /**
   * The parameters through which a report shows the header and footer of a {@link ReportBrand}.
   * The image parameters carry an image location, which the report provider turns into a full
   * URL.
   */
  public static enum Branding
  {
    HeaderImage("brand#header#image", true),
    HeaderAltText("brand#header#alttext", false),
    FooterImage("brand#footer#image", true),
    FooterAltText("brand#footer#alttext", false);

    private final String _paramName;
    private final boolean _image;

    private Branding(String paramName, boolean image)
    {
      _paramName = paramName;
      _image = image;
    }

    public String getParamName()
    {
      return _paramName;
    }

    public boolean isImage()
    {
      return _image;
    }

    public static boolean isBrandingParam(String paramName)
    {
      for (Branding b : values())
      {
        if (b._paramName.equals(paramName))
        {
          return true;
        }
      }
      return false;
    }

    /**
     * @throws IllegalArgumentException If the name is no branding parameter.
     */
    public static Branding fromParamName(String paramName)
    {
      for (Branding b : values())
      {
        if (b._paramName.equals(paramName))
        {
          return b;
        }
      }
      throw new IllegalArgumentException("Not a branding parameter: " + paramName);
    }
  }
}
