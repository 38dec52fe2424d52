package blackboard.data.course;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * A theme a course can take (course_main.course_theme_pk1). Only the name key is stored; the menu
 * colours and the preview image come from the theme's files (CourseThemeUtil) and are filled in
 * when the theme is loaded.
 */
@Table(value = "course_theme")
public class CourseTheme extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(CourseTheme.class);

  @Column(value = "name_key", def = "nameKey")
  private String _nameKey;

  private String _navColorFg;
  private String _navColorBg;
  private String _previewImgSrc;

  public String getNameKey()
  {
    return _nameKey;
  }

  public String getNavColorFg()
  {
    return _navColorFg;
  }

  public void setNavColorFg(String navColorFg)
  {
    _navColorFg = navColorFg;
  }

  public String getNavColorBg()
  {
    return _navColorBg;
  }

  public void setNavColorBg(String navColorBg)
  {
    _navColorBg = navColorBg;
  }

  public String getPreviewImgSrc()
  {
    return _previewImgSrc;
  }

  public void setPreviewImgSrc(String previewImgSrc)
  {
    _previewImgSrc = previewImgSrc;
  }
}
