package blackboard.persist.metadata.impl;

import blackboard.data.BbFile;
import blackboard.data.Identifiable;
import blackboard.data.content.AbstractContentFile;
import blackboard.data.content.EntityContentFile;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.EntityContentFileDbLoader;
import blackboard.persist.content.EntityContentFileDbPersister;
import blackboard.persist.metadata.FilePrincipal;
import blackboard.persist.metadata.FileRelationship;
import blackboard.persist.metadata.RelationshipAnnotation;
import blackboard.platform.contentsystem.manager.DocumentManager;
import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextImpl;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.filesystem.FileManager;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.MultipartRequest;
import blackboard.util.Base64Codec;
import blackboard.util.FileUtil;
import blackboard.util.RequestUtil;
import blackboard.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

@RelationshipAnnotation(isFileRelationship = true)
public class BaseFileRelationship implements FileRelationship<Identifiable>
{
    /**
     * Get name
     *
     * @return String
     */
    public String getName()
    {
        return _name;
    }

    /**
     * Set name
     *
     * @param nameValue
     *            The string value
     */
    public void setName(String nameValue)
    {
        _name = nameValue;
    }

    /**
     * Persists the given Files to the datastore
     *
     * @param objParent
     *            Identifiable - the parent
     * @param objValue
     *            The values to be persisted
     * @throws PersistenceException
     */
    public void persist(Identifiable objParent, List<BbFile> objValue) throws PersistenceException
    {
        persist(objParent, objValue, null);
    }

    private boolean isConnectionRegistered()
    {
        Boolean cached = (Boolean)ContextManagerFactory.getInstance().getContext().getAttribute(
                "cache-connection");
        if (cached == null)
        {
            return false;
        }
        return cached.booleanValue();
    }

    private void registerConnection(Connection con)
    {
        ContextManagerFactory.getInstance().getContext().setAttribute("cache-connection",
                Boolean.TRUE);
        ContextManagerFactory.getInstance().getContext().setAttribute("connection", con);
    }

    private void unregisterConnection()
    {
        ContextManagerFactory.getInstance().getContext().removeAttribute("cache-connection");
        ContextManagerFactory.getInstance().getContext().removeAttribute("connection");
    }

    /**
     * Persists the given Files to the datastore
     *
     * @param objParent
     *            Identifiable - the parent
     * @param objValue
     *            The values to be persisted
     * @param con
     *            Connection
     * @throws PersistenceException
     */
    public void persist(Identifiable objParent, List<BbFile> objValue, Connection con)
            throws PersistenceException
    {
        Iterator<BbFile> iterObj = objValue.iterator();
        boolean bIsCached = isConnectionRegistered();
        if (!bIsCached)
        {
            registerConnection(con);
        }

        try
        {
            while (iterObj.hasNext())
            {
                BbFile theFile = iterObj.next();
                EntityContentFile cFile = new EntityContentFile();
                cFile.setEntityId(objParent.getId());
                cFile.setSize(theFile.getSize());

                String fileName;
                String location;
                String xythosId;
                DocumentManager dMgr = ContentSystemServiceFactory.getInstance().getDocumentManager();

                if (theFile.getFile() != null)
                {
                    if (!RequestUtil.fileExists(theFile))
                    {
                        throw new PersistenceException("File not valid for upload.");
                    }

                    fileName = theFile.getFilename();
                    cFile.setLinkName(fileName);

                    if (ContentSystemServiceFactory.getInstance().isLocalFileStorageAvailable())
                    {
                        cFile.setName(fileName);
                        // local file data store
                        cFile.setStorageType(AbstractContentFile.StorageType.LOCAL);
                    }
                    else
                    {
                        location = dMgr.getLocationByContext() + "/" + theFile.getFilename();
                        FileInputStream in = new FileInputStream(theFile.getFile());
                        try
                        {
                            xythosId = dMgr.writeToContentSystem(location, in, false);
                        }
                        finally
                        {
                            in.close();
                        }
                        cFile.setName(xythosId);
                        cFile.setStorageType(AbstractContentFile.StorageType.CS);
                        persistPrincipals(objParent, cFile.getName());
                        persistMetadata(xythosId);
                    }
                }
                else
                {
                    // retrieve an existing file from a collection
                    fileName = theFile.getPath();
                    cFile.setLinkName(dMgr.getDocument(fileName).getFileName());
                    cFile.setName(fileName);
                    cFile.setStorageType(AbstractContentFile.StorageType.CS);
                    persistPrincipals(objParent, fileName);
                }

                EntityContentFileDbPersister.Default.getInstance().persist(cFile, con);

                if ((theFile.getFile() != null)
                        && ContentSystemServiceFactory.getInstance().isLocalFileStorageAvailable())
                {
                    File tgtPath = getFilePath(cFile);

                    // encode the target file path
                    tgtPath = FileUtil.encodeFilePath(tgtPath);

                    if (theFile.getIsMoveable())
                    {
                        FileUtil.moveFile(theFile.getFile(), FileUtil.getSafeFile(tgtPath));
                    }
                    else
                    {
                        FileUtil.copyFile(theFile.getFile(), FileUtil.getSafeFile(tgtPath));
                    }
                }
            }
        }
        catch (Exception ve)
        {
            throw new PersistenceException(ve);
        }
        finally
        {
            if (!bIsCached)
            {
                unregisterConnection();
            }
        }
    }

    /**
     * Lets the first registered file principal that accepts the path persist it
     *
     * @param obj
     *            Object
     * @param path
     *            The path
     * @throws Exception
     */
    private void persistPrincipals(Object obj, String path) throws Exception
    {
        Collection<FilePrincipal> pList = ExtensionRegistryFactory.getInstance().getExtensions(
                "blackboard.xythos.groupManager");

        for (FilePrincipal prcpl : pList)
        {
            if (prcpl.persistPrincipal(obj, path))
            {
                break;
            }
        }
    }

    /**
     * Returns the EntityContentFile path
     *
     * @param parent
     *            Id - the parent
     * @return File
     * @throws Exception
     */
    private File getParentContentFilePath(Id parent) throws Exception
    {
        FileSystemService fService = FileSystemServiceFactory.getInstance();
        FileManager fMgr = fService.getFileManager(parent.getDataType());

        StringBuffer filePath = new StringBuffer();
        filePath.append(fMgr.getRootDirectory(parent));
        return new File(filePath.toString());
    }

    /**
     * Returns the EntityContentFile unprotected path
     *
     * @param parent
     *            Id - the parent
     * @return File
     * @throws Exception
     */
    private File getUnprotectedParentContentFilePath(Id parent) throws Exception
    {
        FileSystemService fService = FileSystemServiceFactory.getInstance();
        FileManager fMgr = fService.getFileManager(parent.getDataType());

        StringBuffer filePath = new StringBuffer();
        filePath.append(fMgr.getUnprotectedRootDirectory(parent));
        return new File(filePath.toString());
    }

    /**
     * Returns the EntityContentFile Path
     *
     * @param parent
     *            The parent id
     * @param child
     *            The child id
     * @return The file
     * @throws Exception
     */
    private File getContentFilePath(Id parent, Id child) throws Exception
    {
        File parentFile = getParentContentFilePath(parent);
        return new File(parentFile, child.toExternalString());
    }

    /**
     * Returns the EntityContentFile unprotected path
     *
     * @param parent
     *            The parent id
     * @param child
     *            The child id
     * @return The file
     * @throws Exception
     */
    private File getUnprotectedContentFilePath(Id parent, Id child) throws Exception
    {
        File parentFile = getUnprotectedParentContentFilePath(parent);
        return new File(parentFile, child.toExternalString());
    }

    /**
     * Return the file path
     *
     * @param cFile
     *            The EntityContentFile
     * @return File
     * @throws Exception
     */
    private File getFilePath(EntityContentFile cFile) throws Exception
    {
        File root = getContentFilePath(cFile.getEntityId(), cFile.getId());
        return new File(root, cFile.getName());
    }

    /**
     * If meta-data is supplied, persist to CS
     *
     * @param xythosIdUrl
     *            xythos URL
     * @throws Exception
     */
    private void persistMetadata(String xythosIdUrl) throws Exception
    {
        ContextImpl ctx = (ContextImpl)ContextManagerFactory.getInstance().getContext();
        MultipartRequest mReq = MultipartRequest.getRequestInstance(ctx.getRequest());
        if (mReq == null)
        {
            return;
        }

        // Look for the metadata in the multi-part request under the
        // field <base name>_CSTargetmetadata.

        String xythosId = xythosIdUrl.substring(5);
        String localMetadata = mReq.getParameter(_name + "_CSTargetmetadata");
        if (StringUtil.isEmpty(localMetadata))
        {
            return;
        }
        // The field holds a serialized Properties: no other class is read from it.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64Codec.decodeString(localMetadata)));
        in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.util.Properties;java.util.Hashtable;java.util.Map$Entry;!*"));
        Properties props = (Properties)in.readObject();
        MetadataManager mMgr = ContentSystemServiceFactory.getInstance().getMetadataManager();
        mMgr.saveMetadata(props, xythosId);
    }

    /**
     * Remove the given relationship data items from the datastore
     *
     * @param objParent
     *            parent
     * @param objValue
     *            items to be deleted
     * @throws PersistenceException
     */
    public void remove(Identifiable objParent, List<Id> objValue) throws PersistenceException
    {
        remove(objParent, objValue, null);
    }

    /**
     * Remove the given relationship data items from the datastore
     *
     * @param objParent
     *            parent
     * @param objValue
     *            items to be deleted
     * @param con
     *            Connection
     * @throws PersistenceException
     */
    public void remove(Identifiable objParent, List<Id> objValue, Connection con)
            throws PersistenceException
    {
        Iterator<Id> iterObj = objValue.iterator();

        try
        {
            while (iterObj.hasNext())
            {
                Id objId = iterObj.next();
                EntityContentFileDbPersister.Default.getInstance().deleteById(objId, con);
                FileUtil.delete(getContentFilePath(objParent.getId(), objId));
                try
                {
                    FileUtil.delete(getUnprotectedContentFilePath(objParent.getId(), objId));
                }
                catch (IllegalAccessError i)
                {
                    // Unprotected file not created. This is ok. Ignore.
                }

            }
        }
        catch (Exception e)
        {
            throw new PersistenceException("remove failed", e);
        }
    }

    /*
     * Remove the content files associated with the parentId entity.
     * @param parentId The entity Id for the entity which to remove all associated relationships.
     */
    public void remove(Id parentId) throws PersistenceException {
        remove(parentId, (Connection) null);
    }

    /*
     * Remove the content files associated with the parentId entity.
     * @param parentId The entity Id for the entity which to remove all associated relationships.
     * @param con
     * @throws PersistenceException
     */
    public void remove(Id parentId, Connection con) throws PersistenceException
    {
        try
        {
        	EntityContentFileDbPersister.Default.getInstance().deleteByEntityId(parentId, con);
            FileUtil.delete(getParentContentFilePath(parentId));
            try
            {
                FileUtil.delete(getUnprotectedParentContentFilePath(parentId));
            }
            catch (IllegalAccessError e)
            {
                // Unprotected file not created. This is ok. Ignore.
            }
        }
        catch (Exception e)
        {

            throw new PersistenceException("remove failed", e);
        }
    }

    /**
     * Get the objects related to this object
     *
     * @param objValue
     *            The object
     * @return The List with the related objects
     * @throws PersistenceException
     */
    public List<EntityContentFile> getRelatedObjects(Identifiable objValue)
            throws PersistenceException
    {
        return getRelatedObjects(objValue, null);
    }

    /**
     * Get the objects related to this object
     *
     * @param objValue
     *            The object
     * @param con
     *            Connection
     * @return The List with the related objects
     * @throws PersistenceException
     */
    public List<EntityContentFile> getRelatedObjects(Identifiable objValue, Connection con)
            throws PersistenceException
    {
        return EntityContentFileDbLoader.Default.getInstance()
                .loadByEntityId(objValue.getId(), con);
    }

    /**
     * Get the related data type
     *
     * @return DataType
     */
    public DataType getRelationDataType()
    {
        return EntityContentFile.DATA_TYPE;
    }

    // data members
    String _name;

}
