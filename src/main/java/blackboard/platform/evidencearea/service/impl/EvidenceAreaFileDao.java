package blackboard.platform.evidencearea.service.impl;

import blackboard.data.IdentifiableDef;
import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.InsertQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.contentarea.service.impl.AttachmentDbMap;
import blackboard.platform.evidencearea.EvidenceAreaContent;
import blackboard.platform.filesystem.FileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.query.Criteria;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * This component is responsible for EvidenceAreaFile persistence operations, including the
 * backing Attachment records and, for locally stored attachments, their files on the file system.
 */
public class EvidenceAreaFileDao extends SimpleDAO<EvidenceAreaFile>
{

    /** singleton instance */
    private final static EvidenceAreaFileDao INSTANCE = new EvidenceAreaFileDao();

    /** db map definition */
    protected static final DbObjectMap MAP = AnnotationMappingFactory.getMap(EvidenceAreaFile.class);


    /**
     * @return the singleton instance of this DAO
     */
    public final static EvidenceAreaFileDao getInstance()
    {
        return INSTANCE;
    }//getInstance


    /**
     * Constructor
     */
    private EvidenceAreaFileDao()
    {
        super(EvidenceAreaFile.class);
    }//constructor


    /**
     * Loads a list of EvidenceAreaFiles whose EvidenceAreaContent belongs to the given artifact.
     *
     * @param artifactId the Id of the artifact whose EvidenceAreaContent objects are used when
     *                   identifying EvidenceAreaFile records
     *
     * @return a list of EvidenceAreaFiles whose EvidenceAreaContent belongs to the given artifact
     */
    public List<EvidenceAreaFile> getByArtifactId(Id artifactId)
    {
        FileQuery q = new FileQuery();
        // Alias "z" adds a second join to the content table, separate from the "c" join FileQuery
        // already has, and is used only to filter by artifact. It passes false where FileQuery's
        // own joins pass true.
        q.addJoin(SimpleJoinQuery.JoinType.Inner,
                  EvidenceAreaContentDao.MAP,
                  "z",
                  "id",
                  Def.CONTENT_ID,
                  false);
        Criteria c = q.getCriteria();
        c.add(c.createBuilder("z")
              .equal("artifactId", artifactId));

        return getDAOSupport().loadList(q);
    }//getByArtifactId


    /**
     * Loads all EvidenceAreaFiles that are associated with the EvidenceAreaContent object with
     * the given id.
     *
     * @param artifactContentId the Id of the EvidenceAreaContent object whose files are to be
     *                          loaded.
     *
     * @return all of the files associated with the content identified by artifactContentId
     */
    public List<EvidenceAreaFile> getByArtifactContentId(Id artifactContentId)
    {
        FileQuery q = new FileQuery();
        Criteria c = q.getCriteria();
        // The criterion is qualified with FILE_ALIAS because the query spans three joined tables,
        // and content ids exist in more than one of them.
        c.add(c.createBuilder(FileQuery.FILE_ALIAS).equal(Def.CONTENT_ID, artifactContentId));

        return getDAOSupport().loadList(q);
    }//getByArtifactContentId


    /**
     * Loads the EvidenceAreaFile with the given attachment id
     *
     * @param attachmentId the Id of the Attachment object whose backing EvidenceAreaFile object is
     *                     to be loaded
     * @return the EvidenceAreaFile with the given attachment id
     */
    public EvidenceAreaFile getByAttachmentId(Id attachmentId)
    {
        FileQuery q = new FileQuery();
        Criteria c = q.getCriteria();
        c.add(c.createBuilder(FileQuery.FILE_ALIAS).equal(Def.ATTACHMENT_ID, attachmentId));

        // The result is cast to a single EvidenceAreaFile, so this relies on each attachment id
        // being backed by at most one EvidenceAreaFile row.
        getDAOSupport().execute(q);
        return ((EvidenceAreaFile)(q.getResult()));
    }//getByAttachmentId


    /**
     * Saves the given Attachment (and its backing EvidenceAreaFile object)
     *
     * @param attachment the Attachment to be saved
     * @param artifactId the Id of the artifact whose file storage holds the given Attachment
     * @param artifactContentId the Id of the EvidenceAreaContent object that is to contain the
     *                          given attachment.
     */
    public void persist(Attachment attachment, Id artifactId, Id artifactContentId)
    {
        FileManager fm =
            FileSystemServiceFactory.getInstance().getFileManager(artifactId.getDataType());
        // Only LOCAL attachments get a link name and have their file moved under the artifact
        // root. Other storage types go straight to the record inserts.
        if(attachment.getStorageType() == Attachment.StorageType.LOCAL)
        {
            //store the file on the file system
            String rootName;
            File root;
            try
            {
                rootName = fm.getWebRootDirectory(artifactId);
                root = fm.getRootDirectory(artifactId);
            }
            catch(FileSystemException e)
            {
                // File system failures are rethrown unchecked. Because this happens before the
                // inserts, no Attachment or EvidenceAreaFile record is written when the root
                // cannot be resolved.
                throw new RuntimeException(e);
            }
            // The link uses the web root plus the raw file name, while the file on disk uses the
            // encoded name (see the move below).
            attachment.setLinkName(rootName + attachment.getFileName());
            // Creates the artifact directory before the move. The result is ignored, so an already
            // existing directory is fine.
            root.mkdirs();

            // A LOCAL attachment with no file still gets its link name and database records.
            if(attachment.getFile() != null)
            {
                try
                {
                    // The stored name is encoded the same way in deleteByAttachmentId, so both
                    // methods resolve the same path.
                    FileUtil.moveFile(attachment.getFile(),
                                      new File(root, FileUtil.encodeFileName(attachment.getFileName())));
                }
                catch(IOException e)
                {
                    throw new RuntimeException(e);
                }
            }

        }//end if STORAGE TYPE is local

        //persist the new Attachment record
        getDAOSupport().execute(new InsertQuery(AttachmentDbMap.MAP, attachment));

        //persist the backing EvidenceAreaFile object
        EvidenceAreaFile eaf = new EvidenceAreaFile();
        // The attachment id is read after the Attachment insert, so that insert must stay first.
        eaf.setArtifactContentId(artifactContentId);
        eaf.setAttachmentId(attachment.getId());
        persist(eaf);
    }//persist


    /**
     * Deletes the Attachment records backing the EvidenceAreaFiles of the artifact with the
     * given id, and removes the artifact's file storage directory
     *
     * @param artifactId the Id of the artifact whose backing Attachment records and files are to
     *                   be deleted
     */
    public void deleteByArtifactId(Id artifactId)
    {
        //start by deleting all backing Attachment records
        List<EvidenceAreaFile> files = getByArtifactId(artifactId);
        // Only the Attachment records are deleted here; this method issues no delete for the
        // EvidenceAreaFile rows.
        for(EvidenceAreaFile file : files)
        {
            getDAOSupport().execute(new DeleteByIdQuery(AttachmentDbMap.MAP,
                                                        "id", file.getAttachmentId()));
        }

        //delete all file data
        FileManager fm =
            FileSystemServiceFactory.getInstance().getFileManager(artifactId.getDataType());
        File root;
        try
        {
            root = fm.getRootDirectory(artifactId);
        }
        catch(FileSystemException e)
        {
            throw new RuntimeException(e);
        }
        // Removes the whole artifact root, taking every file stored under it in one step.
        FileUtil.delete(root);
    }//deleteByArtifactId


    /**
     * Deletes the Attachment record with the given id (also deletes the file from the file
     * system if it is stored locally)
     *
     * @param attachmentId the Id of the Attachment object to be deleted
     */
    public void deleteByAttachmentId(Id attachmentId)
    {
        //remove its file from the file system (if necessary)
        EvidenceAreaFile file = getByAttachmentId(attachmentId);
        // The content and attachment come from the joins filled in by FileQuery.transformRow.
        Id artifactId = file.getContent().getArtifactId();
        if(file.getAttachment().getStorageType() == Attachment.StorageType.LOCAL)
        {
            FileManager fm =
                FileSystemServiceFactory.getInstance().getFileManager(artifactId.getDataType());
            File root;
            try
            {
                root = fm.getRootDirectory(artifactId);
            }
            catch(FileSystemException e)
            {
                throw new RuntimeException(e);
            }
            // The encoded name must match the one persist used when moving the file, or the delete
            // would target a different path.
            FileUtil.delete(new File(root,
                                     FileUtil.encodeFileName(file.getAttachment().getFileName())));
        }

        //delete the file record
        getDAOSupport().execute(new DeleteByIdQuery(AttachmentDbMap.MAP, "id",
                                                    attachmentId));
    }//deleteByAttachmentId


    /**
     * simple join query used for retrieving EvidenceAreaFiles that also loads its corresponding
     * backing Attachment and EvidenceAreaContent objects
     */
    private final static class FileQuery extends SimpleJoinQuery
    {
        /** alias name for the EvidenceAreaFile table */
        private static final String FILE_ALIAS = "a";
        /** alias name for the Attachment table */
        private static final String ATTACHMENT_ALIAS = "b";
        /** alias name for the EvidenceAreaContent table */
        private static final String CONTENT_ALIAS = "c";


        /** Constructor */
        private FileQuery()
        {
            // EvidenceAreaFile is the base table, so its object comes first in each row, followed
            // by the joins in the order they are added.
            super(EvidenceAreaFileDao.MAP, FILE_ALIAS);

            //join to the ATTACHMENT table
            addJoin(SimpleJoinQuery.JoinType.Inner,
                    AttachmentDbMap.MAP,
                    ATTACHMENT_ALIAS,
                    "id",
                    Def.ATTACHMENT_ID, true);

            //join to the ARTIFACT CONTENT table
            addJoin(SimpleJoinQuery.JoinType.Inner,
                    EvidenceAreaContentDao.MAP,
                    CONTENT_ALIAS,
                    "id",
                    Def.CONTENT_ID, true);
        }//constructor


        /**
         * Row order is file, attachment, content, matching the base table and then the two addJoin
         * calls. Reordering the joins would break these casts.
         */
        @Override
        protected Object transformRow(List<Object> objects)
        {
            EvidenceAreaFile file = (EvidenceAreaFile)(objects.get(0));
            file.setAttachment((Attachment)(objects.get(1)));
            file.setContent((EvidenceAreaContent)(objects.get(2)));
            return file;
        }
    }//inner class FileQuery


    /**
     * struct-like object that holds attribute name constants
     */
    protected interface Def extends IdentifiableDef
    {
        /** attribute name */
        public static final String CONTENT_ID = "artifactContentId";
        /** attribute name */
        public static final String ATTACHMENT_ID = "attachmentId";
    }//Internal interface Def

}//blackboard.platform.evidencearea.service.impl.EvidenceAreaFileDao
