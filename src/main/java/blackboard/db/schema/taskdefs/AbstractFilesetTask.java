package blackboard.db.schema.taskdefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.taskdefs.MatchingTask;
import org.apache.tools.ant.types.FileSet;

/**
 * Base for Ant tasks that collect schema XML files, either from nested filesets or from a single
 * root directory, and write reports.
 */
public abstract class AbstractFilesetTask extends MatchingTask
{
  /** Root directory. */
  protected File   _rootDir   = null;

  /** File set(s) */
  protected List<FileSet> _fileset = null;

  /** {@inheritDoc} */
  @Override
  public abstract void execute() throws BuildException;

  /**
   * Loads all the Schema XML files in the specified directory.
   *
   * @return Returns a list of all the Schema XML files in the specified
   *         directory.
   */
  protected List<File> getFiles() throws BuildException
  {
    List<File> schemaFiles = new ArrayList<File>();
    if (_fileset != null)
    {

      for (FileSet fileSet : _fileset)
      {
        checkDirParameter("fileset", fileSet.getDir(), true);

        getIncludedFiles(schemaFiles, fileSet.getDir(),
            Arrays.asList(fileSet.getDirectoryScanner(getProject()).getIncludedFiles()));
      }
    }
    else
    {
      checkDirParameter("dir", _rootDir, true);

      getIncludedFiles(schemaFiles, _rootDir, null);
    }

    return schemaFiles;
  }

  /**
   * Matching uses this task's own include/exclude patterns, applied afresh to each root; a nested
   * fileset's files must also match its own patterns (setFiles). Any matched path that is missing
   * or is not a regular file fails the whole build.
   */
  private void getIncludedFiles(List<File> schemaFiles, File rootDir, List<String> setFiles)
  {
    DirectoryScanner ds = getDirectoryScanner(rootDir);
    for (String file : ds.getIncludedFiles())
    {
      if (setFiles != null && !setFiles.contains(file))
      {
        continue;
      }

      File schemaFile = new File(rootDir, file);

      if (!schemaFile.exists())
      {
        throw new BuildException("Cannot find schema file: \"" + schemaFile + "\"");
      }

      if (!schemaFile.isFile())
      {
        throw new BuildException("Schema file \"" + schemaFile
            + "\" is not a regular file!");
      }

      schemaFiles.add(schemaFile);
    }
  }

  /**
   * Checks to ensure that the specified parameter exists, and that it points
   * to a directory. If the directory does not have to exist, it is created.
   *
   * @param paramName The parameter name used in error messages.
   * @param dir The directory.
   * @param hasToExist Whether the directory must already exist.
   */
  protected void checkDirParameter(String paramName, File dir, boolean hasToExist)
  {
    if (null == dir)
    {
      throw new BuildException("Missing required parameter \"" + paramName
          + "\"!");
    }

    if (!dir.exists())
    {
      // mkdirs is tried only when the directory may be created; a failed mkdirs is reported as
      // "does not exist".
      if (hasToExist || !dir.mkdirs())
      {
        throw new BuildException("Specified directory \"" + dir
            + "\" does not exist!");
      }
    }

    // Catches a path that exists but is a plain file.
    if (!dir.isDirectory())
    {
      throw new BuildException("Specified parameter \"" + dir
          + "\" is not a directory!");
    }
  }

  /**
   * Returns a PrintWriter around the specified file. If the directory
   * containing the file does not exist, it will be created.
   *
   * @param output The file.
   * @return Returns a PrintWriter around the specified file, or null if the
   *         specified file is null.
   */
  protected static PrintWriter getFileWriter(File output)
      throws BuildException
  {
    PrintWriter writer = null;

    if (null != output)
    {
      try
      {
        // Any existing file is deleted first, so earlier output is replaced, never appended to.
        if (output.exists() && !output.delete())
        {
          throw new BuildException("Cannot create " + output);
        }

        File parent = output.getParentFile();
        if (null != parent && !parent.exists() && !parent.mkdirs())
        {
          throw new BuildException("Cannot create " + output);
        }

        // False here means the file reappeared between the delete and this call.
        if (!output.createNewFile())
        {
          throw new BuildException("Cannot create " + output);
        }

        writer = new PrintWriter(new FileOutputStream(output));
      }
      catch (IOException e)
      {
        throw new BuildException(e);
      }
    }

    return writer;
  }

  /**
   * Sets the root schema directory
   *
   * @param dir The root directory.
   */
  public void setDir(String dir)
  {
    _rootDir = new File(dir);
  }

  public void addFileset(FileSet set)
  {
    if (_fileset == null)
    {
      _fileset = new ArrayList<FileSet>();
    }

    // Adding the same fileset twice keeps one entry.
    if (!_fileset.contains(set))
    {
      _fileset.add(set);
    }
  }
}
