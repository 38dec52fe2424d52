package blackboard.platform.filesystem.manager;

import blackboard.persist.Id;
import blackboard.platform.filesystem.FileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.portfolio.PortfolioStyle;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * File manager for Portfolios Styles.
 *
 */
public class PortfolioStyleFileManager implements FileManager {

    public static final String PORTFOLIO = "portfolio";
    public static final String STYLE = "style";
    /**
     * Evaluates to "portfolio/style/", so style files sit inside the portfolio tree: "<VI
     * data>/portfolio/style/<style id>".
     */
    public static final String PORTFOLIO_STYLE_PATH = PORTFOLIO + '/' + STYLE + '/';

    /**
     * {@inheritDoc}
     */
    @Override
    public File getRootDirectory(Id styleId) throws FileSystemException {
        File systemPath = FileSystemServiceFactory.getInstance().getVIDataDirectory();
        File portfolio = new File(systemPath, PORTFOLIO);
        File style = new File(portfolio, STYLE);
        return new File(style, styleId.getExternalString());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getWebRootDirectory(Id styleId) {
        return '/' + PORTFOLIO_STYLE_PATH + styleId.getExternalString() + '/';
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public File getUnprotectedRootDirectory(Id entityId) {
        //there are no unprotected portfolio style files
        throw new IllegalAccessError();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getUnprotectedWebRootDirectory(Id entityId) {
        //there are no unprotected portfolio style files
        throw new IllegalAccessError();
    }

    /**
     * Copy a source portfolio style's files to the target portfolio style's folder.
     *
     * @param sourceId a PortfolioStyle Id
     * @param targetId a PortfolioStyle Id
     * @throws FileSystemException
     * @throws IOException
     */
    public static void copyFileContentFolder(Id sourceId, Id targetId) throws FileSystemException, IOException {
        // The manager is resolved through the factory instead of using this class directly, so
        // whatever manager is registered for PortfolioStyle decides the paths.
        FileManager fm = FileSystemServiceFactory.getInstance().getFileManager(PortfolioStyle.DATA_TYPE);
        File sourceFolder = fm.getRootDirectory(sourceId);
        // A missing or empty source is a silent no-op, and in that case no target folder is
        // created.
        if (!sourceFolder.exists()) {
            return;
        }
        File[] allFiles = sourceFolder.listFiles();
        // listFiles returns null if the path exists but is not a readable directory, and then this
        // line throws a NullPointerException.
        if (allFiles.length == 0) {
            return;
        }
        File targetFolder = fm.getRootDirectory(targetId);
        // getRootDirectory does not create the target, so it has to be created before copying.
        targetFolder.mkdirs();
        FileUtil.copyDirectoryFiles(sourceFolder, targetFolder);
    }
}
