/*
 * Loads, saves and deletes the records that link a group attempt to an uploaded file, keeping each
 * link row in step with its underlying content file row. Saving writes the content file first so
 * that its new id can be stored on the link. Deleting loads the link first so that the file id is
 * still known once the link row is gone. Lookups filter by group attempt id, optionally narrowed
 * by file type and then by file name.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.data.content.ContentFile;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.content.impl.ContentFileDbMap;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.gradebook2.AttemptFileType;
import blackboard.platform.gradebook2.GroupAttemptFile;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.util.List;

/**
 * DAO for {@code GroupAttemptFile}
 */
public class GroupAttemptFileDAO
    extends SimpleDAO<GroupAttemptFile>
{
    /**
     * Private constructor; instances come from {@link #get()}
     */
    private GroupAttemptFileDAO(Class<GroupAttemptFile> cls)
    {
        super(cls);
    }

    /**
     * Returns a new instance on each call.
     */
    public static GroupAttemptFileDAO get()
    {
        return new GroupAttemptFileDAO(GroupAttemptFile.class);
    }

    /**
     * Load GroupAttemptFiles by group attempt id
     * @param groupAttemptId
     */
    public List<GroupAttemptFile> loadByGroupAttemptId(Id groupAttemptId)
    {
        SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
        Criteria c = q.getCriteria();
        CriterionBuilder cb = c.createBuilder();
        c.add(cb.equal("groupAttemptId", groupAttemptId));
        return getDAOSupport().loadList(q);
    }

    public List<GroupAttemptFile> loadByGroupAttemptIdAndFileType(Id groupAttemptId,
                                                AttemptFileType fileType)
    {
        SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
        Criteria c = q.getCriteria();
        CriterionBuilder cb = c.createBuilder();
        c.add(cb.equal("groupAttemptId", groupAttemptId));
        c.add(cb.equal("fileType", fileType));
        return getDAOSupport().loadList(q);
    }

    public List<GroupAttemptFile> loadByAttemptIdFileTypeAndFileName(Id groupAttemptId,
                                                AttemptFileType fileType,
                                                String fileName)
    {
        SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
        Criteria c = q.getCriteria();
        CriterionBuilder cb = c.createBuilder();
        c.add(cb.equal("groupAttemptId", groupAttemptId));
        c.add(cb.equal("fileType", fileType));
        c.add(cb.equal("name", fileName));
        return getDAOSupport().loadList(q);
    }

    @Override
    public void deleteById(Id groupAttemptFileId)
    {
        // The link is loaded before its row is deleted because the content file id it holds is
        // needed for the second delete. If the id is unknown, nothing is deleted, and the
        // KeyNotFoundException is logged and rethrown wrapped in PersistenceRuntimeException.
        try
        {
            // Load the attempt file
            GroupAttemptFile file = loadById(groupAttemptFileId);

            // Delete the record
            SimpleDeleteQuery gafQuery = new
                SimpleDeleteQuery(GroupAttemptFileDbMap.MAP);
            gafQuery.addWhere("id", groupAttemptFileId);
            getDAOSupport().execute(gafQuery);

            // Delete the files
            DeleteProcedureQuery query2 = new DeleteProcedureQuery(ContentFileDbMap.MAP);
            query2.addParameter("id", file.getFileId());
            getDAOSupport().execute(query2);
        }
        catch(KeyNotFoundException e)
        {
            LogServiceFactory.getInstance().logError("", e);
            throw new PersistenceRuntimeException(e);
        }
    }

    /**
     * Persist both the file and the GroupAttemptFile
     */
    @Override
    public void persist(GroupAttemptFile file) {
        // Every call creates a new ContentFile row from the name, link name and size, then points
        // the link at it by overwriting its fileId.
        ContentFile contentFile = new ContentFile();
        contentFile.setName(file.getName());
        contentFile.setLinkName(file.getLinkName());
        contentFile.setSize(file.getSize());

        DAOSupport<ContentFile> fileSupport = new DAOSupport<ContentFile>(ContentFileDbMap.MAP);
        fileSupport.persist(contentFile);

        // This must come before the link is written, since the link's files_pk1 column is taken
        // from fileId.
        file.setFileId(contentFile.getId());
        
        DAOSupport<GroupAttemptFile> gafSupport = new DAOSupport<GroupAttemptFile>(GroupAttemptFileDbMap.MAP);
        gafSupport.persist(file);
    }

}
