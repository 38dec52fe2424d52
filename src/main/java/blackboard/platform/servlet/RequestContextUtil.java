package blackboard.platform.servlet;

import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * A context utility class, designed to hold state information about if/when
 * a request needs to set up a context
 */
public final class RequestContextUtil
{
  private final Set<String> _cacheableExtensions;
  private final Set<String> _imagesToCache;
  private final Set<String> _noContextNeeded;

  /**
   * Built eagerly when the class loads, so the three lists are read once and later edits to the
   * files need a restart.
   */
  private final static RequestContextUtil INSTANCE = new RequestContextUtil();

  public static RequestContextUtil get()
  {
    return INSTANCE;
  }

  private RequestContextUtil()
  {
    _cacheableExtensions = loadCacheableExtensions();
    _imagesToCache = loadImagesToCache();
    _noContextNeeded = loadNoContextNeeded();
  }

  private Set<String> loadCacheableExtensions()
  {
    try
    {
      return FileUtil.readEntriesFromFile("config/internal/http-cacheable-extensions.txt", false);
    }
    catch(IOException ioe)
    {
      // A missing or unreadable file falls back to the four common image extensions, so images
      // stay cacheable.
      LogServiceFactory.getInstance().logFatal("Failed while reading cacheable extensions", ioe);
      Set<String> entries = new HashSet<String>();
      entries.add("gif");
      entries.add("jpg");
      entries.add("jpeg");
      entries.add("png");
      return entries;
    }
  }

  private Set<String> loadImagesToCache()
  {
    try
    {
      return FileUtil.readEntriesFromFile("config/internal/images-to-cache.txt", true);
    }
    catch(IOException ioe)
    {
      LogServiceFactory.getInstance().logFatal("Failed while reading images to cache", ioe);
      // Without the file no exact-path image is cached; the cnavbtns prefix in uriIsCacheableImage
      // still matches.
      return Collections.emptySet();
    }
  }

  private Set<String> loadNoContextNeeded()
  {
    Set<String> entries = new HashSet<String>();
    try
    {
      File docsDir = FileSystemServiceFactory.getInstance().getDocsDirectory();
      // Each top-level directory under docs becomes a prefix like "/name". If the directory cannot
      // be listed, the exception is caught and the set stays empty, so every URI needs a context.
      for(File docFile : docsDir.listFiles())
      {
        if(docFile.isDirectory())
          entries.add("/" + docFile.getName());
      }
    }
    catch(Exception e)
    {
      LogServiceFactory.getInstance().logError("could not log the full list of folders for which context init can be avoided");
    }
    return entries;
  }

  /**
   * Determines if a file defined by the supplied URI is going to be cached.
   *
   * @param uri The URI to check.
   * @return <code>true</code> if it will be cached, <code>false</code> if it will not be cached when
   *         the response is sent.
   */
  public boolean isCacheable(String uri)
  {
    String ext = getRequestFileExtension(uri);
    if(null == ext || ext.trim().equals(""))
    {
      return false;
    }

    // Comparison is case-insensitive: "/img/Logo.PNG" yields "png".
    ext = ext.trim().toLowerCase();
    return _cacheableExtensions.contains(ext);
  }

  /**
   * Helper to get the file extension string from an URL
   *
   * @param uri The relative URL from the servlet context root
   * @return The extension asked for, <code>null</code> if no extension found.
   */
  private String getRequestFileExtension(String uri)
  {
    int nIdx = uri.lastIndexOf('.');
    // A dot at index 0 does not count as the start of an extension.
    if(nIdx <= 0)
      return null;
    return uri.substring(nIdx + 1);
  }

  public boolean uriIsCacheableImage(String uri)
  {
    return uri.startsWith("/images/ci/cnavbtns") || _imagesToCache.contains(uri);
  }

  /**
   * @return whether the request goes to the file server application (/bbcswebdav)
   */
  public boolean isFileServerRequest(HttpServletRequest request)
  {
    String contextPath = request.getContextPath();
    return contextPath != null && contextPath.startsWith("/bbcswebdav");
  }

  /**
   * @param uri Uri
   * @return Whether or not a URI requires a context to be built prior to processing
   */
  public boolean contextInitNeeded(String uri)
  {
    for(String contextPath : _noContextNeeded)
    {
      // Plain prefix match: "/foo" also matches "/foobar/x".
      if(uri.startsWith(contextPath))
        return false;
    }
    return true;
  }
}
