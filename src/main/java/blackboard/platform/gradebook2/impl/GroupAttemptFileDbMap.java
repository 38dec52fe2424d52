/*
 * Describes how GroupAttemptFile objects map to rows of the group_attempt_files table. The static
 * block registers each column mapping on MAP when the class loads, and the DAO's queries and
 * persists use it.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.data.content.ContentFile;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.gradebook2.AttemptFileType;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.gradebook2.GroupAttemptFile;

/**
 * DbObjectMap
 */
public class GroupAttemptFileDbMap
{
    /**
     * The main DbObjectMap for the table
     */
    public static final DbObjectMap MAP = new ReflectionObjectMap(
        GroupAttemptFile.class, "group_attempt_files");

    /**
     * What kind of file is it?
     */
    public static final DbJavaEnumMapping FILE_TYPE_MAPPING;

    static
    {
        // pk1 is mapped with the OUTPUT and NONE uses, so the object never supplies it as input;
        // the two other Id columns are INPUT in both uses.
        MAP.addMapping(new DbIdMapping(
            "id",
            GroupAttemptFile.DATA_TYPE,
            "pk1",
            DbMapping.Use.OUTPUT,
            DbMapping.Use.NONE,
            true));

        MAP.addMapping(new DbIdMapping(
            "fileId",
            ContentFile.DATA_TYPE,
            "files_pk1",
            DbMapping.Use.INPUT,
            DbMapping.Use.INPUT,
            false));

        MAP.addMapping(new DbIdMapping(
            "groupAttemptId",
            GroupAttempt.DATA_TYPE,
            "group_attempt_pk1",
            DbMapping.Use.INPUT,
            DbMapping.Use.INPUT,
            false));

        // Kept as a public field so other code can reuse the mapping between the enum and
        // file_type; it is built from all AttemptFileType values.
        FILE_TYPE_MAPPING = new DbJavaEnumMapping(
            "fileType",
            "file_type",
            DbMapping.Use.INPUT,
            DbMapping.Use.INPUT,
            AttemptFileType.values());

        MAP.addMapping(FILE_TYPE_MAPPING);
    }
}
