/*
 * Holds two shared mapping tables built once when the class loads. MAP ties ScoreProvider fields
 * to score_provider, and ACTION_MAP ties ScoreProviderAction fields to score_provider_action. The
 * loader reads providers through MAP and their actions through ACTION_MAP. The persister saves and
 * deletes providers through MAP. Each action row points back to its provider through
 * score_provider_pk1.
 */
package blackboard.persist.gradebook.impl.impl;

import blackboard.platform.gradebook2.ScoreProvider;
import blackboard.platform.gradebook2.ScoreProviderAction;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class ScoreProviderDbMap
{

    public static DbObjectMap MAP = null;
    public static DbObjectMap ACTION_MAP = null;
    static
    {
        MAP = new DbBbObjectMap(ScoreProvider.class, "score_provider");

        // As in the other maps, pk1 is the only mapping built with OUTPUT, NONE and a trailing
        // true.
        MAP.addMapping(new DbIdMapping("id", ScoreProvider.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE,
                true));
        MAP.addMapping(new DbStringMapping("name", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        // handle is the property that ScoreProviderDbLoaderImpl.loadByHandle filters on.
        MAP.addMapping(new DbStringMapping("handle", "handle", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbStringMapping("gradeAction", "grade_action", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbStringMapping("reviewAction", "review_action", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbBooleanMapping("allowMultiple", "allow_multiple", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        
        ACTION_MAP = new DbBbObjectMap(ScoreProviderAction.class, "score_provider_action");
        
        ACTION_MAP.addMapping(new DbIdMapping("id", ScoreProviderAction.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE,
        true));
        ACTION_MAP.addMapping(new DbStringMapping("name", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        ACTION_MAP.addMapping(new DbStringMapping("description", "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        ACTION_MAP.addMapping(new DbStringMapping("actionUrl", "action_url", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        // ScoreProviderDbLoaderImpl passes the property name scoreProviderId to addWhere, so
        // renaming it here would break the action query.
        ACTION_MAP.addMapping(new DbIdMapping("scoreProviderId", ScoreProvider.DATA_TYPE, "score_provider_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    }
}
