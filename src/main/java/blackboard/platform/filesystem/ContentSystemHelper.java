package blackboard.platform.filesystem;

import java.io.File;
import java.io.OutputStream;

/**
 * Content system helper class that provides methods for copying and removing resources
 * from CS and writing content to output streams.
 *
 */

public interface ContentSystemHelper {
    /**
     * Copies resource from CS to local file system.
     * The file name in the local file system must be provided.
     * @param csPath path of the CS resource to copy
     * @param localPath path of the destination local file
     * @throws FileSystemException
     */
    public void copyToLocalFileSystem( String csPath, String localPath )
        throws FileSystemException;
    /**
     * Deletes directory or file resource from CS repository.
     * @param csPath path of the CS resource to delete
     * @throws FileSystemException 
     */
    public void removePrincipal( String csPath )
        throws FileSystemException;

    /**
     * Copies resource from CS to local file system.
     * @param csPath path of the CS resource to copy
     * @param dest destination file handle
     * @throws FileSystemException
     */
    public void copyToLocalFileSystem( String csPath, File dest)
        throws FileSystemException;

    /**
     * Writes content of a resource to local OutputStream. The OutputStream is owned by the caller, and must be
     * opened and closed externally to this method. 
     * @param csPath path of the CS resource to write
     * @param os OutputStream to which the content is to be written
     * @throws FileSystemException
     */
    public void writeToLocalOutputStream(String csPath, OutputStream os)
        throws FileSystemException;
    
    /**
     * Copies a local file to the content system without changing the target name 
     * @param fileToUpload the local file to copy to the content system
     * @param targetPath the directory of the target file in the content system.
     * @param overwrite true if the file should be overwritten.
     * @throws FileSystemException
     */
    public void copyLocalFileToCS(File fileToUpload, String targetPath, boolean overwrite)
        throws FileSystemException;
    
    /**
     * Copies a local file to the content system with the option to automatically rename the 
     * target name on name collision
     * @param targetPath the directory of the target file in the content system.
     * @param fileToUpload the local file to copy to the content system.
     * @param elementCopy the original content system file to copy.
     * @return the actual copied file to the content system.
     * @throws FileSystemException
     */
    public File copyFileToCSWithAutomaticRename(String targetPath, File fileToUpload, File elementCopy)
        throws FileSystemException;
    
    /**
     * Returns file size
     * @param path full file path
     * @return file size
     */
    public long getFileSize(String path);
    
    /**
     * Returns file name from path
     * @param path full file path
     * @return file name
     */
    public String getFileName(String path);
    
    /**
     * Returns location from path
     * @param path full file path
     * @return location
     */
    public String getLocation(String path);
    
    /**
     * Returns whether CS is enabled
     * @return if CS is enabled
     */
    public boolean isContentSystemEnabled();
    
    /**
     * Returns DocstoreLocation with path and DB table info about the CS location
     * @param path CS path
     * @return DocstoreLocation object with path and DB table info
     */
    public DocstoreLocation getDocstoreLocationByPath(String path);
    
    /**
     * An enum that encloses infomation about CS locations and partitions.
     * CS path starts with one of the following roots:
     *      /users/
     *      /courses/
     *      /institution/
     *      /orgs/
     *      /library/
     */
    public static enum DocstoreLocation
    {
        /**
         * Users
         */
        USERS("/users/", "cms_files_users"),
        /**
         * Courses
         */
        COURSES("/courses/", "cms_files_courses"),
        /**
         * Institutions
         */
        INSTITUTION("/institution/", "cms_files_inst"),
        /**
         * Organizations
         */
        ORGS("/orgs/", "cms_files_orgs"),
        /**
         * Library
         */
        LIBRARY("/library/", "cms_files_library");
        
        /**
         * Root prefix with a leading and trailing slash, e.g. "/courses/"; set once in the
         * constructor and never changed.
         */
        private String _root;
        /**
         * Name of the table that holds files under this root.
         */
        private String _dbTable;
        
        /**
         * value is the root path and dbTable the table name; the pairing is fixed per constant.
         */
        private DocstoreLocation(String value, String dbTable)
        {
            _root = value;
            _dbTable = dbTable;
        }
        
        /**
         * Returns database table name from enum instance
         * @return the database table name
         */
        public String getDatabaseSchema()
        {
            // Returns the table name, not a schema.
            return _dbTable;
        }
        
        /**
         * Returns CS full path from enum instance by passing in relative path, the root and relative path would be concatenated
         * @param relativePath relative path after root
         * @return CS full path from enum instance by passing in relative path
         */
        public String getPath(String relativePath)
        {
            // Plain concatenation with no separator handling: COURSES.getPath("c1/a.txt") gives
            // "/courses/c1/a.txt", a relative path starting with "/" yields a double slash, and
            // null yields "/courses/null".
            StringBuilder sb = new StringBuilder();
            sb.append(getRootPath());
            sb.append(relativePath);
            return sb.toString();
        }
        
        /**
         * Returns CS root path
         * @return the CS root path from enum instance
         */
        public String getRootPath()
        {
            // Every root begins and ends with "/", so "/courses" without the trailing slash does
            // not start with the COURSES root.
            return _root;
        }
    };
}
