package blackboard.util;

import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.platform.log.LogServiceFactory;

import com.xythos.exec.Exec;
import com.xythos.exec.ExecFactory;
import com.xythos.exec.ExecuteException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * File utilities for moving, copying and listing files. Moving a file first tries
 * renameTo() and falls back to copying through NIO FileChannels and deleting the source.
 */
public class FileUtilEx
{

  /**
   * Move source to a destination, and will overwrite destination.
   *
   * @param sourceFile - Source file
   * @param destinationFile - Destination file
   * @return TRUE if rename succeeded, or succeeded to copy/delete
   * @throws IOException if there is an issue creating directories and/or
   *    files. Also thrown if failed to create a parent file.
   */
  public static boolean moveFile( File sourceFile, File destinationFile ) throws IOException
  {
    if( null == sourceFile || null == destinationFile )
      return false;
    FileUtil.makeDirs( destinationFile );     // pre-make parent directories
    // Rename is tried first. renameTo can fail, for example across file systems, and then the
    // copy-and-delete path is used.
    destinationFile = FileUtil.getSafeFile(destinationFile);
    // First, try renaming the file, which is the fastest if possible.
    if( renameFile( sourceFile, destinationFile ) )
      return true;
    // If rename fails, retry with copy/delete
    if( copyFile( sourceFile, destinationFile ) )
    {
      // The source is deleted only after copyFile has returned true.
      FileUtil.delete( sourceFile );
      return true;
    }
    return false;
  }

  /**
   * Copies "inFile" to "outFile".
   *
   * @param sourceFile the file to copy from
   * @param destinationFile the destination to copy to
   * @return TRUE if appears to have succeeded
   */
  public static boolean copyFile( File sourceFile, File destinationFile )
    throws IOException
  {
    // The public form always overwrites an existing destination.
    return copyFile( sourceFile, FileUtil.getSafeFile( destinationFile ), true );
  }

  /**
   * Copies a file ("source") to another file ("dest"). If shouldOverwrite is TRUE, then the "dest" file will be
   * overwritten if it already exists. If "dest" is a directory, then the file will be saved to there, with
   * the same file-name as "source" had.
   *
   * @param source File to copy (copies to a file or directory)
   * @param dest Destination of source file (file or directory should exist)
   * @param shouldOverwrite If dest already exists, should it be overwritten, or FALSE returned
   * @return FALSE if the operation didn't succeed
   */
  protected static boolean copyFile( File source, File dest, boolean shouldOverwrite )
    throws IOException
  {
    if( null == source || null == dest )
      return false;
    if( !shouldOverwrite && dest.exists() ) // Check for existing file
      return false;
    FileUtil.makeDirs( dest );              // Pre-generate parent directories if they don't exist
    // A directory destination receives the file under the source's own name.
    if( dest.isDirectory() )                // Check for "dest" existing as a directory
    {
      if( source.isDirectory() )            // Note that we do NOT support copying folders into a directory!!
      {
        return false;
      }
      // May exist as a subdirectory, or as a file, but we'll take care of the copy operation
      dest = new File( dest, FileUtil.getFileName( source.getAbsolutePath() ) );
    }
    // Generate the target file, if it doesn't already exist.
    FileUtil.createNewFile( dest, false );
    // Now copy the information to the destination file
    FileChannel inChannel = null, outChannel = null;
    try
    {
      inChannel = new FileInputStream( source ).getChannel();
      // Opening without append truncates an existing destination, so old bytes never remain past
      // the new end.
      outChannel = new FileOutputStream( dest ).getChannel();
      // Update the destination file size in a while-loop
      long count   = inChannel.size();          // Size of input file
      // transferTo may move fewer bytes than asked, so pos advances by the count actually
      // returned. A 200,000-byte file needs at least four calls: 3 × 65,535 = 196,605, leaving
      // 3,395.
      long bufSize = 0xFFFF;                    // 65,535 byte transfers
      long pos     = 0L;                        // Keeps track of file position
      while( pos < count )                      // Continue while in portions of input file
        pos += inChannel.transferTo( pos, bufSize, outChannel );
    }
    finally
    {
      if( null != inChannel )
        inChannel.close();
      if( null != outChannel )
        outChannel.close();
    }
    return true;
  }

  /**
   * Renames a file from sourceFile to destinationFile.
   *
   * @param sourceFile Source file - must exist
   * @param destinationFile Destination
   * @return TRUE if renamed
   * @throws IOException if there is an issue creating the necessary directories
   * /files.
   */
  protected static boolean renameFile( File sourceFile, File destinationFile ) throws IOException
  {
     File parentDir = destinationFile.getParentFile();
     if( !parentDir.exists() )
       if( !parentDir.mkdirs() )
         throw new IOException( "Could not create parent directory: \"" + parentDir + "\"" );
     // renameTo reports failure by returning false, not by throwing.
     return sourceFile.renameTo( destinationFile );
  }

  /**
   * Creates a directory if it doesn't already exist.
   *
   * @param dir the directory to create
   * @return true if the directory exists or was created, false if there was a problem
   */
  public static boolean mkdir( File dir )
  {
    // True for any existing path, including a regular file.
    if( dir.exists() )
      return true;
    return dir.mkdir();
  }

  /**
   * Creates a directory (and all necessary parent directories if they don't exist).
   *
   * @param dir the directory to create
   * @return true if the directories were created, false if there was a problem
   */
  public static boolean mkdirs( File dir )
  {
    // True for any existing path, including a regular file.
    if( dir.exists() )
      return true;
    return dir.mkdirs();
  }

  /**
   * Deletes a file on the file system.
   *
   * @param file The file to delete.
   * @return true if the file was deleted, false otherwise.
   */
  public static boolean deleteFile( File file )
  {
    return file.delete();
  }

  /**
   * Change owner of the targetFile (and recursively)
   *
   * @param targetFile
   * @param newOwner
   * @param recursive
   * @throws IOException
   */
  public static void changeOwner( File targetFile, String newOwner, boolean recursive ) throws IOException
  {
    // On Windows this returns silently, without changing anything or reporting an error.
    if( PlatformUtil.osIsWindows() ) // This is not supported for Windows
      return;

    // A null or missing target is a no-op. newOwner is only checked when the target exists.
    if( targetFile != null && targetFile.exists() )
    {
      if( StringUtil.isEmpty( newOwner ) )
        throw new IllegalArgumentException( "Missing newOwner parameter" );

      List<String> command = new ArrayList<String>();
      command.add( "chown" );
      if ( recursive )
        command.add( "-R" );
      command.add( newOwner );
      command.add( targetFile.getAbsolutePath() );
      String commandStr = StringUtil.join( command, " " );
      LogServiceFactory.getInstance().logDebug( "Executing " + commandStr );

      // commandStr is only logged; the array is what gets executed.
      Exec proc = ExecFactory.getInstance().getExec( command.toArray( new String[command.size()] ) );
      int result;
      try
      {
        result = proc.run( true );
      }
      catch( ExecuteException e )
      {
        throw new IOException( "Execution failed", e );
      }
      // Any non-zero exit code from chown becomes an IOException.
      if( result != 0 )
        throw new IOException( "Bad return value from chown: " + result );
    }
  }

  /**
   * Reads in the whole Reader, and returns it as a single string. Does not close the Reader.
   *
   * @param io Reader to read
   * @return String with all of the contents
   */
  public static String readWholeString( Reader io ) throws IOException
  {
    // Reads in 10,240-char chunks until end of stream. Closing the reader is left to the caller.
    StringBuilder bfr = new StringBuilder( 10240 );
    char[] buf = new char[ 10240 ];
    int read = -1;
    while( (read = io.read( buf )) != -1 )
      bfr.append( buf, 0, read );
    return bfr.toString();
  }

  /**
   * For each line in the file specified, this reads up that line into a new line and returns the array of lines at
   * the end.
   */
  public static List<String> readLinesFromFile( File file, boolean caseSensitive, boolean trim ) throws IOException
  {
    if( !file.exists() )
      throw new FileNotFoundException( "Cannot find " + file );
    List<String> lines = new ArrayList<String>();
    BufferedReader buffReader = null;
    try
    {
      // FileReader decodes with the platform default charset.
      buffReader = new BufferedReader( new FileReader( file ) );
      String line = "";
      while( line != null )
      {
        line = buffReader.readLine();
        if( line != null )
        {
          // Blank and "#" lines are detected on the trimmed text even when trim is false, so "  #
          // x" is skipped. Kept lines stay untrimmed in that case. Lowercasing uses the default
          // locale.
          String trimmedLine = line.trim();
          // Maybe trim the line we are going to add
          if( trim )
            line = trimmedLine;
          // See if we need to go upper/lower case
          if( !caseSensitive)
            line = line.toLowerCase();
          // Do not add trimmed comment lines (and don't include empty lines)
          if( !trimmedLine.equals( "" ) && !trimmedLine.startsWith( "#" ) )
            lines.add( line );
        }
      }
    }
    finally
    {
      if( buffReader != null )
        try{ buffReader.close(); }catch( IOException ioe ){}
    }
    return lines;
  }

  /**
   * Builds the hash directory string for the specified persistence identifier, one directory level per
   * digit of pk1.
   *
   * @param id the identifier to use to build the path
   * @return the hash directory string, e.g. pk1 = 50 gives 5/0
   */
  public static String buildDirectoryHash( Id id )
  {
     // Any Id that is not a PkId hashes to "0". pk1 = 1234 gives "1/2/3/4".
     int pk1;
     if( id instanceof PkId )
       pk1 = ((PkId)id).getPk1();
     else
       pk1 = 0;
     String idStr = String.valueOf( pk1 );
     StringBuilder sb = new StringBuilder();
     for( int i=0; i < idStr.length(); i++ )
     {
       if( i > 0 )
         sb.append( '/' );
       sb.append( idStr.charAt(i) );
     }
     return sb.toString();
  }

  /**
   * Deletes directory and then its empty parent directories, stopping at stopDir, which is not deleted.
   *
   *
   * @param directory the first directory that will be deleted
   * @param stopDir the directory at which the deletion will stop
   */  
  public static void deleteEmptyDirectories( File directory, File stopDir )
  {
    if (null == directory || null == stopDir)
      throw new IllegalArgumentException( "Invalid parameters specified" );
    // File.equals compares path strings, so stopDir must be written in the same form as the
    // parents of directory.
    if (directory.equals(stopDir))
      return;
    // delete fails on a non-empty directory, which ends the walk there.
    if (directory.delete())
      deleteEmptyDirectories(directory.getParentFile(), stopDir);
  }

  /**
   * Recurses the specified directory and returns all files and directories inside that match
   * the specified FileFilter. Every element of a directory listing is added to the list, and
   * subdirectories are recursed. The list is returned to the caller as a String array.
   *
   * @param dir      Directory to get the files from
   * @param filter   Filter for the files you want.
   * @return an array of fully-qualified files within the specified directory and sub directories matching the Filter
   */
  public static String[] getDeepDirectoryListing( File dir, FileFilter filter )
  {
    // The filter is applied only after the full walk, so directories it rejects are still
    // descended into.
    List<File> fileList = new ArrayList<File>();
    recurseDirectory( dir, fileList );
    List<String> result = new ArrayList<String>();
    for (File f : fileList)
    {
      if (null == filter || filter.accept(f))
      {
        result.add(f.getAbsolutePath());
      }
    }
    return result.toArray( new String[result.size()] );
  }

  private static void recurseDirectory( File dir, List<File> fileList )
  {
    File file = null;
    // listFiles returns null for a non-directory or on an I/O error; such a dir adds nothing.
    File[] files = dir.listFiles();
    if (files != null)
    {
      for (File child : files)
      {
        file = child;
        fileList.add( file );
        if (file.isDirectory())
        {
          recurseDirectory( file, fileList );
        }
      }
    }
  }

  public static class NoDirsFileFilter implements FileFilter
  {

    @Override
    public boolean accept(File pathname)
    {
      return !pathname.isDirectory();
    }
  }

  /**
   * Truncates an existing file to zero length.
   *
   * @param file
   * @throws IOException
   */
  public static void truncateFile(File file) throws IOException
  {
    // A missing file is left missing, not created.
    if (!file.exists())
    {
      return;
    }
        
    FileOutputStream os = null;
    try
    {
      // Opening without append already empties the file.
      os = new FileOutputStream(file);
      os.getChannel().truncate(0);
    }
    finally
    {
      if (null != os)
      {
        os.close();
      }
    }
  }

  /**
   * 
   * @param file
   * @return The character encoding for an input
   * @throws IOException 
   */
  public static String getEncoding(File file)throws IOException
  {
      if(file == null)
          return null;
      else
      {
            FileReader in = null;
            try
            {
                in = new FileReader(file.getAbsolutePath());
                // This is the charset the reader was opened with, the platform default. The file's
                // contents are not inspected.
                return in.getEncoding();
            }
            finally
            {
                IOUtil.silentClose(in);
            }
      }
  }
}
