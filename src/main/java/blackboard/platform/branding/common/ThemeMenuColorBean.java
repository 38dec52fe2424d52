/*
 * Plain holder for a theme name with its text color and background color. The constructor sets all
 * three, and each one can be replaced through its setter with no checking or conversion.
 */
package blackboard.platform.branding.common;

/**
 * Wrapper object to collect information about the themes when viewing the Branding features.
 * 
 */
public class ThemeMenuColorBean {
  private String _name;
  private String _textColor;
  private String _bgColor;

  /**
   * Arguments are stored exactly as given, nulls included.
   */
  public ThemeMenuColorBean(String name, String textColor, String bgColor) {
    _name = name;
    _textColor = textColor;
    _bgColor = bgColor;
  }

  public String getName() {
    return _name;
  }
  public void setName(String name) {
    _name = name;
  }
  public String getTextColor() {
    return _textColor;
  }
  public void setTextColor(String textColor) {
    _textColor = textColor;
  }
  public String getBgColor() {
    return _bgColor;
  }
  public void setBgColor(String bgColor) {
    _bgColor = bgColor;
  }
}
