/*
 * Ant task that parses each schema file only to collect comment warnings from the
 * SchemaCommentParser singleton. Each file's warnings are counted and logged, and they are written
 * as CSV rows when an output file is set. The singleton gathers warnings across parses, so they
 * are read and cleared after each file to tie them to that file. The writer is null when no output
 * is configured, and every write checks for that.
 */
package blackboard.db.schema.taskdefs;

import blackboard.db.file.PhysicalFileEntry;
import blackboard.db.logging.DbSchemaStringLogger;
import blackboard.db.schema.SchemaCommentParser;
import blackboard.db.schema.SchemaXmlParser;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import org.apache.tools.ant.BuildException;

public class SchemaValidationTask extends AbstractFilesetTask
{
  /** The file to which the output should be written */
  private File    _output      = null;
  /** Flag missing comments? */
  private boolean _flagMissing = false;
  /** Display a short one-line message for each warning */
  private boolean _verbose     = false;

  /** {@inheritDoc} */
  @Override
  public void execute() throws BuildException
  {
    // Files are collected before the writer is opened, so a bad directory fails the build before
    // any existing output file is deleted.
    List<File> schemaFiles = getFiles();

    DbSchemaStringLogger logger = new DbSchemaStringLogger(true);
    // Deletes and recreates any existing output file, or returns null when no output was set.
    PrintWriter writer = getFileWriter(_output);
    try
    {
      printHeader(writer);

      SchemaXmlParser parser = new SchemaXmlParser(logger);
      int totalWarnings = 0;
      for (File schemaFile : schemaFiles)
      {
        // The parse result is discarded; the call matters only for the warnings it leaves in the
        // singleton.
        parser.parse(new PhysicalFileEntry(schemaFile));

        // log the schema file and number of warnings
        List<SchemaCommentParser.CommentWarning> warnings = SchemaCommentParser.getInstance()
            .getWarnings(_flagMissing);
        if (!warnings.isEmpty())
        {
          totalWarnings += warnings.size();
          logWarningsFor(schemaFile, warnings, writer);
        }
        // Without clearing, the next file's list would also contain this file's warnings, and they
        // would be counted twice.
        SchemaCommentParser.getInstance().clearWarnings();
      }

      if (totalWarnings > 0)
      {
        // Pads the count to width 5, so 42 is logged as "   42".
        String numWarnings = String.format("%5d", totalWarnings);
        log("Found "
            + numWarnings + " total warnings.");

        if (null != _output)
        {
          log("Detailed output can be found in " + _output);
        }
      }
    }
    catch (Exception e)
    {
      log(e, 0);
      e.printStackTrace();
      throw new BuildException("Error parsing schema dirs", e);
    }
    finally
    {
      if (null != writer)
      {
        writer.close();
      }

      try
      {
        logger.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
  }

  private void logWarningsFor(File schemaFile,
      List<SchemaCommentParser.CommentWarning> warnings,
      PrintWriter writer)
  {
    // In verbose mode, one line per warning is logged before the per-file count.
    if (_verbose)
    {
      for (SchemaCommentParser.CommentWarning warning : warnings)
      {
        log(warning.getElement() + " "
            + warning.getType().getMessage());
      }
    }

    log("Found "
        + String.format("%5d", warnings.size()) + " warnings for " + schemaFile);

    if (null != writer)
    {
      for (SchemaCommentParser.CommentWarning warning : warnings)
      {
        // Columns follow the order written by printHeader: file, type, element, full declaration,
        // message.
        StringBuilder sb = new StringBuilder(getCsvSafe(getRelativeFilename(schemaFile)));
        sb.append(",");
        sb.append(getCsvSafe(warning.getType().toString()));
        sb.append(",");
        sb.append(getCsvSafe(warning.getElement()));
        sb.append(",");
        sb.append(getCsvSafe(warning.getFullElement()));
        sb.append(",");
        sb.append(getCsvSafe(warning.getType().getMessage()));
        writer.println(sb.toString());
      }
    }
  }

  private String getRelativeFilename(File file)
  {
    String filename = file.toString();

    // Files of nested filesets have no root, so their path is kept whole.
    if (null == _rootDir)
    {
      return filename;
    }

    // Drops the root path and its separator. For example, root "/s" and "/s/a/b.xml" give
    // "a/b.xml". In dir mode each file is built as new File(rootDir, name), so the prefix is
    // present.
    filename = filename.substring(_rootDir.toString().length() + 1);

    return filename;
  }

  private String getCsvSafe(String value)
  {
    // Wraps the value in quotes and doubles inner quotes, so a"b becomes "a""b".
    return "\""
        + value.replace("\"", "\"\"") + "\"";
  }

  private void printHeader(PrintWriter writer)
  {
    if (null != writer)
    {
      StringBuilder sb = new StringBuilder();
      sb.append("Schema File");
      sb.append(",");
      sb.append("Warning Type");
      sb.append(",");
      sb.append("Schema Element");
      sb.append(",");
      sb.append("Full Declaration");
      sb.append(",");
      sb.append("Warning Message");
      writer.println(sb.toString());
    }
  }

  /**
   * @param output The output to set.
   */
  public void setOutput(String output)
  {
    _output = new File(output);
  }

  /**
   * @param verbose The verbose to set.
   */
  public void setVerbose(boolean verbose)
  {
    _verbose = verbose;
  }

  /**
   * @param flagMissing The flagMissing to set.
   */
  public void setFlagMissing(boolean flagMissing)
  {
    _flagMissing = flagMissing;
  }
}
