package blackboard.platform.plugin;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * Class to provide access to a PlugIn configuration.
 *
 *
 */
public class PlugInConfig
{
    private File _confDir;
    private PlugIn _plugIn;
    private PlugInManager _pinMgr;

    /**
     * Create a PlugInConfig object.
     * @param vid Vendor id.
     * @param handle Handle.
     * @throws PlugInException
     */
    public PlugInConfig(String vid, String handle) throws PlugInException
    {
        // Any failure in lookup or directory setup is wrapped into a single PlugInException.
        try
        {
            _pinMgr = PlugInManagerFactory.getInstance();
            _plugIn = _pinMgr.getPlugIn(vid,handle);

            // The config directory is the "config" child of the plug-in's own directory.
            _confDir = new File(_pinMgr.getPlugInDir(_plugIn), "config");
            // The directory is created eagerly, so getConfigDirectory returns a path that has
            // already been through mkdirs.
            _confDir.mkdirs();
        }
        catch (Exception e)
        {
            throw new PlugInException("PlugInConfig creation failed.",e);
        }
    }

    /**
     * Gets the PlugIn configuration directory.
     * A default configuration is stored in the config.properties file.
     * Course specific configurations are stored in the courses/xxxx directory.
     *
     * @return A File object for the configuration directory.
     */
    public File getConfigDirectory()
    {
        return _confDir;
    }

    /**
     * Get the course specific configuration directory.
     * If the directory does not exist it will be created.
     *
     * @param courseId
     * @return The course configuration directory.
     */
    public File getCourseConfigDirectory(String courseId)
    {
        // The course id becomes a path segment below courses, for example config/courses/abc for
        // "abc".
        File courseDir = new File(_confDir, "courses" + File.separator + courseId);
        if (!courseDir.exists())
        {
            courseDir.mkdirs();
        }

        return courseDir;
    }

    /**
     * Gets the properties for a particular course. If none exist, an empty
     * properties file is returned.
     * 
     * @param courseId - the id of the course to get properties from
     * @return Properties for the courseId, or empty if none exist.
     */
    public Properties getCourseConfig(String courseId)
    {
        // Reading a course config also creates that course's directory as a side effect.
        File propFile = new File(getCourseConfigDirectory(courseId), "config.properties");

        Properties props = new Properties();
        try
        {
            // The stream is closed whether or not the load succeeds.
            FileInputStream fis = new FileInputStream(propFile);
            try
            {
                props.load(fis);
            }
            finally
            {
                fis.close();
            }
        }
        catch (Exception e)
        {
            // Missing or unreadable file leaves the properties empty
        }

        return props;
    }
}
