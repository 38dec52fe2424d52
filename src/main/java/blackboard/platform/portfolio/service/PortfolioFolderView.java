/*
 * Carries two strings for showing a folder, a path up to the root and the current folder's id in
 * text form, through plain accessors that store values unchecked.
 */
package blackboard.platform.portfolio.service;

/**
 * PortfolioFolderView
 *
 */
public class PortfolioFolderView
{
    /**
     * Null until setPathToRoot is called.
     */
    private String _pathToRoot;

    /**
     * Returned by getCurrentFolderId; null until set.
     */
    private String _folderIdStr;

    /**
     * getPathToRoot
     * 
     * @return String
     */
    public String getPathToRoot()
    {
        return _pathToRoot;
    }

    /**
     * setPathToRoot
     * 
     * @param pathToroot
     *            String
     */
    public void setPathToRoot(String pathToroot)
    {
        this._pathToRoot = pathToroot;
    }

    /**
     * getCurrentFolderId
     * 
     * @return String
     */
    public String getCurrentFolderId()
    {
        return _folderIdStr;
    }

    /**
     * setCurrentFolderId
     * 
     * @param folder
     *            String
     */
    public void setCurrentFolderId(String folder)
    {
        this._folderIdStr = folder;
    }
}
