/*
 * Holds display values for one course content file as a plain mutable bean: attachment and link
 * names, a size string, two broken-image flags, a link, a new-file string and a path. The static
 * methods keep a whole list of these views in a SimpleSessionKeyCache under one fixed key. Code
 * can cache the list, read it back in a later step and flush it afterwards.
 */
package blackboard.platform.coursecontent;

import blackboard.platform.session.SimpleSessionKeyCache;

import java.util.List;

public class CourseContentFileView
{

  private String _attfilename;
  private String _linkname;
  private String _filesize;
  /**
   * These false initialisers never survive construction, because the only constructor assigns both
   * flags.
   */
  private boolean _brkimgfile = false;
  private boolean _brkimghtml = false;
  private String _cslink;
  private String _strNewFile;
  private String _filePath;

  public CourseContentFileView(String attfilename, String linkname, String filesize, boolean brkimgfile, boolean brkimghtml, String cslink, String strNewFile,
      String filePath)
  {
    super();
    this._attfilename = attfilename;
    this._linkname = linkname;
    this._filesize = filesize;
    this._brkimgfile = brkimgfile;
    this._brkimghtml = brkimghtml;
    this._cslink = cslink;
    this._strNewFile = strNewFile;
    this._filePath = filePath;
  }

  public String getAttfilename()
  {
    return _attfilename;
  }

  public void setAttfilename(String attfilename)
  {
    this._attfilename = attfilename;
  }

  public String getLinkname()
  {
    return _linkname;
  }

  public void setLinkname(String linkname)
  {
    this._linkname = linkname;
  }

  public String getFilesize()
  {
    return _filesize;
  }

  public void setFilesize(String filesize)
  {
    this._filesize = filesize;
  }

  public boolean getBrkimgfile()
  {
    return _brkimgfile;
  }

  public void setBrkimgfile(boolean brkimgfile)
  {
    this._brkimgfile = brkimgfile;
  }

  public boolean getBrkimghtml()
  {
    return _brkimghtml;
  }

  public void setBrkimghtml(boolean brkimghtml)
  {
    this._brkimghtml = brkimghtml;
  }

  public String getCslink()
  {
    return _cslink;
  }

  public void setCslink(String cslink)
  {
    this._cslink = cslink;
  }

  public String getStrNewFile()
  {
    return _strNewFile;
  }

  public void setStrNewFile(String strNewFile)
  {
    this._strNewFile = strNewFile;
  }

  public String getFilePath()
  {
    return _filePath;
  }

  public void setFilePath(String filePath)
  {
    this._filePath = filePath;
  }

  /**
   * All three static methods use this one key, so only a single list is held per cache scope.
   */
  private static final String SESSION_KEY = "CourseContentFileViewList";

  /**
   * Namespaced by the class's canonical name, and static, so every caller shares it.
   */
  private static final SimpleSessionKeyCache<List<CourseContentFileView>> _cache = new SimpleSessionKeyCache<List<CourseContentFileView>>(CourseContentFileView.class
      .getCanonicalName());

  /**
   * Yields null rather than an empty list when nothing is cached, so callers must check for null.
   */
  public static List<CourseContentFileView> getCachedCourseContentFileViews()
  {
    return _cache.get(SESSION_KEY).orNull();
  }

  public static void cacheCourseContentFileViews(List<CourseContentFileView> views)
  {
    _cache.put(SESSION_KEY, views);
  }

  public static void flushCachedCourseContentFileViews()
  {
    _cache.remove(SESSION_KEY);
  }

}
