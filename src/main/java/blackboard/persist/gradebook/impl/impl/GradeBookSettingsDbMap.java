/*
 * Describes how GradeBookSettings fields map to columns of gradebook_settings. The map is built
 * once in a static block and shared through MAP by the settings loader and persister. The id maps
 * pk1 as output only. The course id and six boolean indicator columns are mapped for both input
 * uses. weighted_by_ind stores a single letter for the weighting type.
 */
package blackboard.persist.gradebook.impl.impl;

import blackboard.data.course.Course;
import blackboard.data.gradebook.impl.GradeBookSettings;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;

public class GradeBookSettingsDbMap
{
	public static DbObjectMap MAP = null;
	static {
		MAP = new DbBbObjectMap(GradeBookSettings.class, "gradebook_settings");
		MAP.addMapping(new DbIdMapping("id", GradeBookSettings.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
		// The property name "CourseId" must match the name the settings loader filters on.
		MAP.addMapping(new DbIdMapping("CourseId", Course.DATA_TYPE, "crsmain_pk1", Use.INPUT, Use.INPUT, false));
		MAP.addMapping(new DbBooleanMapping("LastFirstInd", "lf_ind", Use.INPUT, Use.INPUT, false));
		MAP.addMapping(new DbBooleanMapping("FirstLastInd", "fl_ind", Use.INPUT, Use.INPUT, false));
		MAP.addMapping(new DbBooleanMapping("UserIdInd", "uid_ind", Use.INPUT, Use.INPUT, false));
		MAP.addMapping(new DbBooleanMapping("StudentIdInd", "sid_ind", Use.INPUT, Use.INPUT, false));
		MAP.addMapping(new DbBooleanMapping("DisplayAvgInd", "display_avg_ind", Use.INPUT, Use.INPUT, false));
		MAP.addMapping(new DbBooleanMapping("DisplayCommentsInd", "display_comments_ind", Use.INPUT, Use.INPUT, false));
		DbBbEnumMapping WEIGHT_TYPE = new DbBbEnumMapping("WeightedBy", "weighted_by_ind", Use.INPUT, Use.INPUT, false);
		// "C" is also the value the category item weight query tests in weighted_by_ind.
		WEIGHT_TYPE.bind(GradeBookSettings.WeightType.CATEGORY, "C");
		WEIGHT_TYPE.bind(GradeBookSettings.WeightType.ITEM, "I");
		// DEFAULT has no letter bound to it; it is registered as this mapping's default instead.
		WEIGHT_TYPE.setDefault(GradeBookSettings.WeightType.DEFAULT);
		MAP.addMapping(WEIGHT_TYPE);
	}
}
