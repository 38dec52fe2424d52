/*
 * Renders Velocity templates into HTML files under one output directory. The constructor needs a
 * Velocity properties file under rootDir. It points SchemaTemplateLoader's static template
 * directory at rootDir, builds the engine, and then generateHtmlFile loads a template, hands it
 * the parameters and writes a new file.
 */
package blackboard.db.schema.taskdefs;

import blackboard.platform.resource.TemplateFactoryUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import org.apache.velocity.app.VelocityEngine;

public class SchemaDocsRenderer
{
  private VelocityEngine _engine = null;
  private File           _outputDir = null;

  protected SchemaDocsRenderer(File rootDir, File outputDir)
    throws InstantiationException
  {
    // The properties file must already exist. If it does not, construction fails before the loader
    // or engine is touched.
    File velocityConfig = new File(rootDir, "base/config/internal/velocity-schemadocs.properties");
    if (!velocityConfig.exists())
    {
      throw new InstantiationException(
          "Unable to find Velocity configuration: " + velocityConfig);
    }

    // The loader's directory is static, so this must run before the engine reads any template, and
    // it redirects template lookup for every renderer in the process.
    SchemaTemplateLoader.setRootDir(rootDir);
    _engine = TemplateFactoryUtil.createVelocityEngine(velocityConfig, "schematemplate");
    _outputDir = outputDir;
  }

  public SchemaTemplate loadTemplate(String templateName)
  {
    return new SchemaTemplate(templateName, _engine);
  }

  public void generateHtmlFile(String templateName, String filename,
      Map<String, Object> params)
    throws IOException
  {
    SchemaTemplate template = loadTemplate(templateName);
    template.setParameters(params);

    File outputFile = new File(_outputDir, filename);
    if (outputFile.exists())
    {
      // getFileWriter would delete and recreate an existing file, so this check is what keeps a
      // second page with the same name, such as a repeated table in one schema, from silently
      // overwriting the first.
      throw new IOException("File " + outputFile + " already exists -- duplicate table definition?");
    }

    PrintWriter writer = AbstractFilesetTask.getFileWriter(outputFile);
    try
    {
      template.evaluate(writer);
    }
    finally
    {
      // outputFile is never null, so getFileWriter returns a writer here, and closing it in
      // finally flushes what was written even when evaluate throws.
      writer.close();
    }
  }
}
