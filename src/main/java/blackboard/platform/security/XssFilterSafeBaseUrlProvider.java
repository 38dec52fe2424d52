package blackboard.platform.security;

import java.util.Collection;

/**
 * Extension that names base URLs the XSS filter treats as safe.
 */
public interface XssFilterSafeBaseUrlProvider
{
  public static final String EXTENSION_POINT = "blackboard.platform.xssFilterSafeBaseUrlProvider";

  public Collection<String> getSafeBaseUrls();
}
