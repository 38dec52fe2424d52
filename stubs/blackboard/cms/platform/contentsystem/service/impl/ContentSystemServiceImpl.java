/*
 * Stand-in for outside code that cannot be had here: the content collection's service, which
 * ContentSystemServiceWrapper loads by this name. The content collection is a separate product
 * whose files live in an outside document server. This stand-in keeps its files, folders,
 * resource links and metadata in memory for as long as the service runs; the content collection
 * itself is not licensed or installed here, so it reports itself as disabled, and the members
 * that need the outside server fail, saying that it is not available here.
 */
package blackboard.cms.platform.contentsystem.service.impl;

import blackboard.base.FormattedText;
import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.BbServiceException;
import blackboard.platform.contentsystem.data.IBookmark;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.data.ResourceFile;
import blackboard.platform.contentsystem.data.ResourceFolder;
import blackboard.platform.contentsystem.data.artifact.ArtifactFile;
import blackboard.platform.contentsystem.manager.ArtifactDocumentManager;
import blackboard.platform.contentsystem.manager.BookmarkManager;
import blackboard.platform.contentsystem.manager.DocumentManager;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.manager.IDocumentManager.DuplicateFileHandling;
import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.contentsystem.manager.NavigationManager;
import blackboard.platform.contentsystem.manager.PermissionManager;
import blackboard.platform.contentsystem.manager.PrivateDocumentManager;
import blackboard.platform.contentsystem.manager.SearchManager;
import blackboard.platform.contentsystem.manager.SecurityManager;
import blackboard.platform.contentsystem.manager.SecurityManagerEx;
import blackboard.platform.contentsystem.service.ContentSystemService;
import blackboard.platform.contentsystem.service.ContentSystemServiceEx;
import blackboard.platform.contentsystem.service.ResourceUtil;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.Location;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ContentSystemServiceImpl implements ContentSystemServiceEx
{
  private static final String NOT_AVAILABLE = "The content collection is not available here";

  /**
   * The public folders of courses and the private folders that the platform keeps for itself.
   */
  private static final String COURSES = "/courses";
  private static final String PRIVATE_COURSES = "/internal/courses";

  /**
   * An embedded file's link in text: "bbcswebdav/xid-12_1", with an optional parent token before
   * the xid.
   */
  private static final Pattern EMBEDDED_LINK = Pattern.compile("bbcswebdav/(?:pid-[^/]*/)?xid-(\\d+_\\d+)");

  /**
   * The files and folders by location; the root folder "/" is always there.
   */
  private final Map<String, Stored> _resources = new TreeMap<String, Stored>();
  /**
   * The ids of the stored files that an object of a course links to.
   */
  private final Map<String, Set<String>> _links = new HashMap<String, Set<String>>();
  private final Map<String, Properties> _metadata = new HashMap<String, Properties>();
  private long _lastId = 0;

  private final Documents _documents = new Documents();
  private final PrivateDocuments _privateDocuments = new PrivateDocuments();

  public ContentSystemServiceImpl()
  {
    _resources.put( "/", new StoredFolder( nextId(), "/" ) );
  }

  public Class<?> getServiceInterface()
  {
    return ContentSystemService.class;
  }

  public void serviceStartup() throws BbServiceException
  {
  }

  public void serviceShutdown() throws BbServiceException
  {
  }

  public DocumentManager getDocumentManager()
  {
    return _documents;
  }

  public DocumentManagerEx getDocumentManagerEx()
  {
    return _documents;
  }

  public PrivateDocumentManager getPrivateDocumentManager()
  {
    return _privateDocuments;
  }

  public MetadataManager getMetadataManager()
  {
    return new Metadata();
  }

  public ArtifactDocumentManager getArtifactDocumentManager()
  {
    return new Artifacts();
  }

  public BookmarkManager getBookmarkManager()
  {
    return new BookmarkManager()
    {
      /**
       * No member of this store saves bookmarks, so no user has any.
       */
      public List<? extends IBookmark> loadBookmarksByUserId( Id userId )
      {
        return new ArrayList<IBookmark>();
      }
    };
  }

  public PermissionManager getPermissionManager()
  {
    return new PermissionManager()
    {
    };
  }

  public SearchManager getSearchManager()
  {
    return new SearchManager()
    {
    };
  }

  public SecurityManager getSecurityManager()
  {
    return getSecurityManagerEx();
  }

  /**
   * Permissions live in the outside document server: every member fails.
   */
  public SecurityManagerEx getSecurityManagerEx()
  {
    return (SecurityManagerEx) Proxy.newProxyInstance( SecurityManagerEx.class.getClassLoader(),
        new Class<?>[] { SecurityManagerEx.class }, ( proxy, method, args ) -> {
          if ( method.getDeclaringClass() == Object.class )
          {
            return method.getName().equals( "equals" ) ? proxy == args[0] : method.getName().equals( "hashCode" )
                ? System.identityHashCode( proxy ) : "SecurityManagerEx (not available)";
          }
          throw new UnsupportedOperationException( NOT_AVAILABLE );
        } );
  }

  public NavigationManager getNavigationManager()
  {
    return new NavigationManager()
    {
      public String getEmbeddedXythosUrlForPersistence( String baseUrl, boolean usesPrivateDoc, boolean isFolder,
                                                        boolean openInNewWindow, String resourceName,
                                                        String resourceUrl, boolean isEmbedded, boolean isAttachment )
      {
        throw new UnsupportedOperationException( NOT_AVAILABLE );
      }
    };
  }

  /**
   * The content collection is not licensed or installed here.
   */
  public boolean isContentSystemEnabled()
  {
    return false;
  }

  public boolean isLocalFileStorageAvailable()
  {
    return true;
  }

  public boolean isLive()
  {
    return false;
  }

  public boolean isContentCollectionViewEnabled()
  {
    return false;
  }

  public boolean isPortfolioEnabled()
  {
    return false;
  }

  public boolean isFileManagerAvailableToUser()
  {
    return false;
  }

  public boolean canSaveArtifactFiles()
  {
    return false;
  }

  /**
   * The store writes at once, so there is no transaction to commit.
   */
  public void commitTransaction() throws PersistenceException
  {
  }

  public void rollbackTransaction()
  {
  }

  public void setContentSystemEnabled( boolean enabled ) throws PersistenceException, ValidationException
  {
    throw new UnsupportedOperationException( NOT_AVAILABLE );
  }

  // ------------------------------------------------------------------ the store

  private String nextId()
  {
    return ( ++_lastId ) + "_1";
  }

  private static String join( String folder, String name )
  {
    return ResourceUtil.normalizeResourceLocation( folder, name );
  }

  private static String parentOf( String location )
  {
    int i = location.lastIndexOf( '/' );
    return i <= 0 ? "/" : location.substring( 0, i );
  }

  private synchronized Stored find( String location )
  {
    return _resources.get( join( location, "" ) );
  }

  private synchronized Stored findById( String id )
  {
    for ( Stored s : _resources.values() )
    {
      if ( s._id.equals( id ) )
      {
        return s;
      }
    }
    return null;
  }

  private Stored load( String location ) throws KeyNotFoundException
  {
    Stored s = find( location );
    if ( s == null )
    {
      throw new KeyNotFoundException( "No resource at " + location );
    }
    return s;
  }

  private StoredFolder loadFolderAt( String location ) throws KeyNotFoundException
  {
    Stored s = load( location );
    if ( !( s instanceof StoredFolder ) )
    {
      throw new KeyNotFoundException( "No folder at " + location );
    }
    return (StoredFolder) s;
  }

  private StoredFile loadFileAt( String location ) throws KeyNotFoundException
  {
    Stored s = load( location );
    if ( !( s instanceof StoredFile ) )
    {
      throw new KeyNotFoundException( "No file at " + location );
    }
    return (StoredFile) s;
  }

  /**
   * Finds the folder at the location, making it and the folders above it where missing.
   */
  private synchronized StoredFolder makeFolders( String location ) throws PersistenceException
  {
    location = join( location, "" );
    Stored s = _resources.get( location );
    if ( s == null )
    {
      makeFolders( parentOf( location ) );
      s = new StoredFolder( nextId(), location );
      _resources.put( location, s );
    }
    else if ( !( s instanceof StoredFolder ) )
    {
      throw new PersistenceException( "A file is at " + location );
    }
    return (StoredFolder) s;
  }

  /**
   * Writes a file into an existing folder.
   */
  private synchronized StoredFile write( String folder, String name, byte[] data, DuplicateFileHandling dup )
    throws PersistenceException
  {
    loadFolderAt( folder );
    String location = join( folder, name );
    Stored existing = _resources.get( location );
    if ( existing != null && dup == DuplicateFileHandling.Rename )
    {
      int dot = name.lastIndexOf( '.' );
      String base = dot > 0 ? name.substring( 0, dot ) : name;
      String ext = dot > 0 ? name.substring( dot ) : "";
      for ( int n = 1; existing != null; n++ )
      {
        location = join( folder, base + "(" + n + ")" + ext );
        existing = _resources.get( location );
      }
    }
    if ( existing == null )
    {
      StoredFile f = new StoredFile( nextId(), location, data );
      _resources.put( location, f );
      return f;
    }
    if ( dup == DuplicateFileHandling.ThrowError || !( existing instanceof StoredFile ) )
    {
      throw new PersistenceException( "A resource is already at " + location );
    }
    StoredFile f = (StoredFile) existing;
    f._data = data;
    f._modified = Calendar.getInstance();
    return f;
  }

  private List<String> writeLocal( File source, String folder, String name, DuplicateFileHandling dup )
    throws PersistenceException
  {
    List<String> ids = new ArrayList<String>();
    try
    {
      if ( source.isDirectory() )
      {
        loadFolderAt( folder );
        StoredFolder dir = makeFolders( join( folder, name ) );
        ids.add( dir._id );
        File[] children = source.listFiles();
        for ( File child : children == null ? new File[0] : children )
        {
          ids.addAll( writeLocal( child, dir._location, child.getName(), dup ) );
        }
      }
      else
      {
        ids.add( write( folder, name, Files.readAllBytes( source.toPath() ), dup )._id );
      }
    }
    catch ( IOException e )
    {
      throw new PersistenceException( "Could not read " + source, e );
    }
    return ids;
  }

  private static byte[] read( InputStream is ) throws PersistenceException
  {
    try
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      for ( int n; ( n = is.read( buf ) ) > 0; )
      {
        out.write( buf, 0, n );
      }
      return out.toByteArray();
    }
    catch ( IOException e )
    {
      throw new PersistenceException( "Could not read the file to store", e );
    }
  }

  /**
   * The resource at the location and everything under it, the resource first.
   */
  private synchronized List<Stored> tree( String location )
  {
    List<Stored> all = new ArrayList<Stored>();
    String prefix = location.equals( "/" ) ? "/" : location + "/";
    for ( Stored s : _resources.values() )
    {
      if ( s._location.equals( location ) || s._location.startsWith( prefix ) )
      {
        all.add( s );
      }
    }
    return all;
  }

  private synchronized void removeTree( String location ) throws KeyNotFoundException
  {
    location = load( location )._location;
    if ( location.equals( "/" ) )
    {
      throw new UnsupportedOperationException( "The root folder can't be removed" );
    }
    for ( Stored s : tree( location ) )
    {
      _resources.remove( s._location );
    }
  }

  /**
   * Moves the resource and everything under it to the target location; the ids stay.
   */
  private synchronized void moveTree( String source, String target, DuplicateFileHandling dup )
    throws PersistenceException
  {
    source = load( source )._location;
    target = join( target, "" );
    if ( target.equals( source ) || target.startsWith( source + "/" ) )
    {
      throw new PersistenceException( "Can't move " + source + " into itself" );
    }
    if ( _resources.containsKey( target ) )
    {
      if ( dup != DuplicateFileHandling.Replace )
      {
        throw new PersistenceException( "A resource is already at " + target );
      }
      removeTree( target );
    }
    makeFolders( parentOf( target ) );
    for ( Stored s : tree( source ) )
    {
      _resources.remove( s._location );
      s._location = target + s._location.substring( source.length() );
      _resources.put( s._location, s );
    }
  }

  /**
   * Copies the resource and everything under it into the target folder, as new resources.
   */
  private synchronized void copyTree( String source, String targetFolder ) throws PersistenceException
  {
    Stored top = load( source );
    String target = join( loadFolderAt( targetFolder )._location, top.getFileName() );
    for ( Stored s : tree( top._location ) )
    {
      String location = target + s._location.substring( top._location.length() );
      if ( s instanceof StoredFolder )
      {
        makeFolders( location );
      }
      else
      {
        write( parentOf( location ), location.substring( location.lastIndexOf( '/' ) + 1 ),
               ( (StoredFile) s )._data, DuplicateFileHandling.Replace );
      }
    }
  }

  /**
   * Writes the files under the folder into the local directory, at their paths below the folder.
   */
  private void writeToLocal( String folder, File target ) throws PersistenceException
  {
    Stored top = load( folder );
    String base = top instanceof StoredFolder ? top._location : parentOf( top._location );
    for ( Stored s : tree( top._location ) )
    {
      if ( s instanceof StoredFile )
      {
        File f = new File( target, s._location.substring( base.length() ) );
        try
        {
          f.getParentFile().mkdirs();
          Files.write( f.toPath(), ( (StoredFile) s )._data );
        }
        catch ( IOException e )
        {
          throw new PersistenceException( "Could not write " + f, e );
        }
      }
    }
  }

  private static String linkKey( Id courseId, Id objectId )
  {
    return ( courseId == null ? "" : courseId.toExternalString() ) + "/" + objectId.toExternalString();
  }

  private static String courseFolder( String courseId )
  {
    return join( COURSES, courseId );
  }

  private static String privateCourseFolder( String courseId )
  {
    return join( PRIVATE_COURSES, courseId );
  }

  // ------------------------------------------------------------------ resources

  private abstract class Stored implements Resource
  {
    final String _id;
    String _location;
    Calendar _modified = Calendar.getInstance();

    Stored( String id, String location )
    {
      _id = id;
      _location = location;
    }

    public String getLocation()
    {
      return _location;
    }

    public String getFileName()
    {
      return _location.substring( _location.lastIndexOf( '/' ) + 1 );
    }

    public Calendar getModifiedDate()
    {
      return _modified;
    }
  }

  private class StoredFile extends Stored implements ResourceFile
  {
    byte[] _data;

    StoredFile( String id, String location, byte[] data )
    {
      super( id, location );
      _data = data;
    }

    public long getFileSize()
    {
      return _data.length;
    }

    public String getBaseName()
    {
      String name = getFileName();
      int dot = name.lastIndexOf( '.' );
      return dot > 0 ? name.substring( 0, dot ) : name;
    }

    public String getMimeType()
    {
      String type = URLConnection.guessContentTypeFromName( getFileName() );
      return type == null ? "application/octet-stream" : type;
    }

    public String getPermanentId()
    {
      return _id;
    }
  }

  private class StoredFolder extends Stored implements ResourceFolder
  {
    StoredFolder( String id, String location )
    {
      super( id, location );
    }

    /**
     * The size of the files under the folder.
     */
    public long getFileSize()
    {
      long size = 0;
      for ( Stored s : tree( _location ) )
      {
        size += s instanceof StoredFile ? s.getFileSize() : 0;
      }
      return size;
    }

    public List<String> getDirectoryListing()
    {
      return getDirectoryListing( false );
    }

    public List<String> getDirectoryListing( boolean recursive )
    {
      List<String> listing = new ArrayList<String>();
      for ( Stored s : tree( _location ) )
      {
        if ( s != this && ( recursive || parentOf( s._location ).equals( _location ) ) )
        {
          listing.add( s._location );
        }
      }
      return listing;
    }

    /**
     * No folder of this store has a quota.
     */
    public long getDirectoryQuota()
    {
      return -1;
    }
  }

  // ------------------------------------------------------------------ managers

  private class Documents implements DocumentManagerEx
  {
    public Resource loadResource( String location ) throws PersistenceException
    {
      return load( location );
    }

    public ResourceFolder loadFolder( String location ) throws PersistenceException
    {
      return loadFolderAt( location );
    }

    public List<String> writeToContentSystem( File source, String targetFolder, String targetName,
                                              DuplicateFileHandling duplicateFileHandling ) throws PersistenceException
    {
      return writeLocal( source, targetFolder, targetName == null ? source.getName() : targetName,
                         duplicateFileHandling );
    }

    /**
     * @return the resource with the id, or at the location when it starts with "/"; null when
     *         there is none
     */
    public Resource getDocument( String resourceId )
    {
      return resourceId.startsWith( "/" ) ? find( resourceId ) : findById( resourceId );
    }

    public String getLocationByContext() throws PersistenceException
    {
      throw new UnsupportedOperationException( NOT_AVAILABLE );
    }

    public String writeToContentSystem( String location, InputStream is, boolean overwrite ) throws PersistenceException
    {
      location = join( location, "" );
      return write( parentOf( location ), location.substring( location.lastIndexOf( '/' ) + 1 ), read( is ),
                    overwrite ? DuplicateFileHandling.Replace : DuplicateFileHandling.ThrowError )._id;
    }

    public FormattedText convertVTBELocalToContentSystem( Location source, FormattedText body ) throws FileSystemException
    {
      throw new UnsupportedOperationException( NOT_AVAILABLE );
    }

    public ResourceFile loadFile( String location ) throws PersistenceException
    {
      return loadFileAt( location );
    }

    /**
     * No permissions are kept here, so an administrator sees what everyone sees.
     */
    public Resource getDocumentWithAdminContext( String location ) throws PersistenceException
    {
      return getDocument( location );
    }

    public void assertDocumentIsAccessible( String location ) throws PersistenceException
    {
      throw new UnsupportedOperationException( NOT_AVAILABLE );
    }

    /**
     * The folders above are made where missing.
     */
    public ResourceFolder createFolder( String parentLocation, String name ) throws PersistenceException
    {
      return makeFolders( join( parentLocation, name ) );
    }

    public void move( String sourceLocation, String targetLocation, DuplicateFileHandling duplicateFileHandling,
                      boolean useAdminContext ) throws PersistenceException
    {
      moveTree( sourceLocation, targetLocation, duplicateFileHandling );
    }

    public String getRelativeWebDAVURI( String location )
    {
      throw new UnsupportedOperationException( NOT_AVAILABLE );
    }

    public File writeToLocalTempDir( String location, String fileName ) throws FileSystemException
    {
      File f = new File( FileSystemServiceFactory.getInstance().getUniqueLocalTempDirectory(), fileName );
      try
      {
        Files.write( f.toPath(), loadFileAt( location )._data );
      }
      catch ( IOException | KeyNotFoundException e )
      {
        throw new FileSystemException( e );
      }
      return f;
    }

    public String getHomeDirectory( Course course )
    {
      return courseFolder( course.getCourseId() );
    }

    public String getDefaultHomeDirectory( Course course ) throws PersistenceException
    {
      return courseFolder( course.getCourseId() );
    }

    /**
     * Courses and organizations alike have their folder under "/courses".
     */
    public String getDefaultHomeDirectory( String courseId, boolean isCourse ) throws PersistenceException
    {
      return courseFolder( courseId );
    }

    /**
     * No course is given another home folder here.
     */
    public boolean isUsingDefaultHomeDirectory( Course course ) throws PersistenceException
    {
      return true;
    }

    public ResourceFolder findOrCreateCourseHomeDirectory( Course course )
    {
      try
      {
        return makeFolders( getHomeDirectory( course ) );
      }
      catch ( PersistenceException e )
      {
        throw new RuntimeException( e );
      }
    }

    public String getVTBEHomeByContext()
    {
      throw new UnsupportedOperationException( NOT_AVAILABLE );
    }

    public synchronized void registerResourceLink( Id courseId, Id objectId, String resourceId ) throws PersistenceException
    {
      if ( findById( resourceId ) == null )
      {
        throw new KeyNotFoundException( "No resource with id " + resourceId );
      }
      Set<String> ids = _links.get( linkKey( courseId, objectId ) );
      if ( ids == null )
      {
        ids = new LinkedHashSet<String>();
        _links.put( linkKey( courseId, objectId ), ids );
      }
      ids.add( resourceId );
    }

    /**
     * Links of the text to files that are not in the store are left out.
     */
    public List<String> registerEmbeddedResourceLink( Id courseId, Id objectId, FormattedText text )
      throws PersistenceException
    {
      List<String> ids = new ArrayList<String>();
      Matcher m = EMBEDDED_LINK.matcher( text == null || text.getText() == null ? "" : text.getText() );
      while ( m.find() )
      {
        if ( findById( m.group( 1 ) ) != null )
        {
          registerResourceLink( courseId, objectId, m.group( 1 ) );
          ids.add( m.group( 1 ) );
        }
      }
      return ids;
    }

    public void registerEmbeddedResourceLinks( Id courseId, Id objectId, FormattedText text )
    {
      try
      {
        registerEmbeddedResourceLink( courseId, objectId, text );
      }
      catch ( PersistenceException e )
      {
        throw new RuntimeException( e );
      }
    }

    public synchronized void unregisterResourceLinks( Id courseId, Id objectId ) throws PersistenceException
    {
      _links.remove( linkKey( courseId, objectId ) );
    }

    public void removeCourseContent( String[] courseBatchUids ) throws PersistenceException
    {
      throw new UnsupportedOperationException( NOT_AVAILABLE );
    }
  }

  /**
   * Course paths are relative to the course's private folder, "/internal/courses/<course id>".
   */
  private class PrivateDocuments implements PrivateDocumentManager
  {
    public Resource loadResource( String location ) throws PersistenceException
    {
      return load( location );
    }

    public ResourceFolder loadFolder( String location ) throws PersistenceException
    {
      return loadFolderAt( location );
    }

    public List<String> writeToContentSystem( File source, String targetFolder, String targetName,
                                              DuplicateFileHandling duplicateFileHandling ) throws PersistenceException
    {
      return writeLocal( source, targetFolder, targetName == null ? source.getName() : targetName,
                         duplicateFileHandling );
    }

    public String getCourseLocation( Course course )
    {
      return privateCourseFolder( course.getCourseId() );
    }

    public String getCourseLocation( String courseId )
    {
      return privateCourseFolder( courseId );
    }

    public Resource loadResource( Course course, String path ) throws PersistenceException
    {
      return load( join( getCourseLocation( course ), path ) );
    }

    public ResourceFolder loadFolder( Course course, String path ) throws PersistenceException
    {
      return loadFolderAt( join( getCourseLocation( course ), path ) );
    }

    public ResourceFolder createFolder( Course course, String path ) throws PersistenceException
    {
      return makeFolders( join( getCourseLocation( course ), path ) );
    }

    /**
     * The folders of the path are made where missing.
     */
    public ResourceFile createFile( Course course, String path, String fileName, InputStream is,
                                    DuplicateFileHandling duplicateFileHandling, Id ownerId ) throws PersistenceException
    {
      String folder = createFolder( course, path ).getLocation();
      return write( folder, fileName, read( is ), duplicateFileHandling );
    }

    public boolean resourceExists( String location ) throws PersistenceException
    {
      return find( location ) != null;
    }

    public boolean resourceExists( Course course, String path ) throws PersistenceException
    {
      return resourceExists( join( getCourseLocation( course ), path ) );
    }

    public void remove( String location ) throws PersistenceException
    {
      removeTree( location );
    }

    public void removeResource( Course course, String path ) throws PersistenceException
    {
      removeTree( join( getCourseLocation( course ), path ) );
    }

    public void copy( String sourceLocation, String targetFolder ) throws PersistenceException
    {
      copyTree( sourceLocation, targetFolder );
    }

    public void moveResources( String sourceLocation, String targetLocation ) throws PersistenceException
    {
      moveTree( sourceLocation, targetLocation, DuplicateFileHandling.ThrowError );
    }

    /**
     * A file is written into the directory; a folder's files at their paths below it.
     */
    public void copyToLocalResources( String location, File target ) throws PersistenceException
    {
      writeToLocal( location, target );
    }

    /**
     * The files are archived at their paths below the course's private folder; a course with no
     * private folder has nothing to purge.
     */
    public void purgeCourseResources( Course course, File archiveDir ) throws PersistenceException
    {
      String location = getCourseLocation( course );
      if ( find( location ) != null )
      {
        writeToLocal( location, archiveDir );
        removeTree( location );
      }
    }
  }

  private class Metadata implements MetadataManager
  {
    public void saveMetadata( Properties metadata, String resourceId ) throws PersistenceException
    {
      if ( findById( resourceId ) == null )
      {
        throw new KeyNotFoundException( "No resource with id " + resourceId );
      }
      synchronized ( _metadata )
      {
        Properties kept = new Properties();
        kept.putAll( metadata );
        _metadata.put( resourceId, kept );
      }
    }

    /**
     * The attributes with the values saved for the resource, where it has them.
     */
    public StringBuilder getMetadataPickerArtifactValue( String resourceId, Map<String, String> attributeValues,
                                                         String displayFormat )
    {
      Map<String, String> values = new LinkedHashMap<String, String>( attributeValues );
      synchronized ( _metadata )
      {
        Properties saved = _metadata.get( resourceId );
        for ( Map.Entry<String, String> e : values.entrySet() )
        {
          if ( saved != null && saved.getProperty( e.getKey() ) != null )
          {
            e.setValue( saved.getProperty( e.getKey() ) );
          }
        }
      }
      return new StringBuilder( renderStatic( values, displayFormat ) );
    }

    /**
     * The display formats of the content collection are not known here: every format renders the
     * attributes as "name: value" lines.
     */
    public String renderStatic( Map<String, String> attributeValues, String displayFormat )
    {
      StringBuilder sb = new StringBuilder();
      for ( Map.Entry<String, String> e : attributeValues.entrySet() )
      {
        sb.append( sb.length() > 0 ? "<br/>" : "" ).append( e.getKey() ).append( ": " ).append( e.getValue() );
      }
      return sb.toString();
    }

    /**
     * No member of this store saves picker preferences, so no object has any.
     */
    public Element marshallPickerUserPreferenceElement( Id objectId, Document doc )
    {
      return null;
    }

    public Element marshallPickerAttributeValuesElement( Id objectId, Document doc )
    {
      return null;
    }

    public Object unmarshallPickerUserPreferenceElement( Element element )
    {
      return null;
    }

    public Object unmarshallPickerAttributeValuesElement( Element element )
    {
      return null;
    }
  }

  /**
   * A text stored as an artifact is the id of the stored file that holds it.
   */
  private class Artifacts implements ArtifactDocumentManager
  {
    public boolean getIsStoredAsArtifact( String text )
    {
      return text != null && findById( text.trim() ) instanceof StoredFile;
    }

    public ArtifactFile getArtifactContentForLearningObject( String text, boolean heavy ) throws PersistenceException
    {
      Stored s = findById( text.trim() );
      if ( !( s instanceof StoredFile ) )
      {
        throw new KeyNotFoundException( "No artifact " + text );
      }
      final String content = new String( ( (StoredFile) s )._data, StandardCharsets.UTF_8 );
      return new ArtifactFile()
      {
        public String getContent()
        {
          return content;
        }
      };
    }
  }
}
