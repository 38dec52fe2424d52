package blackboard.util;

import blackboard.platform.config.ConfigurationServiceFactory;

/**
 * Serves static files through a content delivery network when one is configured
 * (bbconfig.cdn.url); otherwise the path is returned as it is.
 */
public class CdnUtil
{
  private static final String CDN_URL_KEY = "bbconfig.cdn.url";

  /**
   * Returns the CDN address of the path of a static file, or the path itself.
   */
  public static String getCdnURL(String path)
  {
    String cdnUrl = ConfigurationServiceFactory.getInstance().getBbProperty(CDN_URL_KEY);
    if (StringUtil.isEmpty(cdnUrl) || path == null || !path.startsWith("/"))
      return path;
    return (cdnUrl.endsWith("/") ? cdnUrl.substring(0, cdnUrl.length() - 1) : cdnUrl) + path;
  }
}
