package blackboard.util;

import blackboard.data.course.CourseTheme;
import blackboard.platform.branding.common.ThemeMenuColorBean;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.LogServiceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The files of a course theme. As the default themes of the branding (docs/themes, served under
 * /themes), each course theme is a folder named by its name key under docs/coursethemes of the
 * blackboard directory, served under /coursethemes; its theme.properties gives the colours of the
 * course menu (textColor, bgColor) and preview.png shows the theme.
 */
public class CourseThemeUtil
{
  private static final String COURSE_THEMES_DIR = "coursethemes";
  private static final String THEME_PROPERTIES_FILE = "theme.properties";
  private static final String PREVIEW_IMG_FILE = "preview.png";

  /**
   * The menu colours of the theme, or null when its folder has no theme.properties.
   */
  public static ThemeMenuColorBean getMenuColors(CourseTheme theme)
  {
    File themeDir = new File(new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(), "docs"
                                      + File.separatorChar + COURSE_THEMES_DIR), theme.getNameKey());
    File file = new File(themeDir, THEME_PROPERTIES_FILE);
    if (!file.isFile())
    {
      return null;
    }
    Properties props = new Properties();
    InputStream in = null;
    try
    {
      in = new FileInputStream(file);
      props.load(in);
    }
    catch (IOException e)
    {
      LogServiceFactory.getInstance().logError("Could not read " + file, e);
      return null;
    }
    finally
    {
      IOUtil.silentClose(in);
    }
    return new ThemeMenuColorBean(theme.getNameKey(), props.getProperty("textColor"), props.getProperty("bgColor"));
  }

  /**
   * The server-relative address of the theme's preview image.
   */
  public static String getThemePreviewImgSrc(CourseTheme theme)
  {
    return "/" + COURSE_THEMES_DIR + "/" + theme.getNameKey() + "/" + PREVIEW_IMG_FILE;
  }
}
