/*
 * Represents a rubric grid column whose header is stored either as literal text or, for the three
 * default column labels, as their bundle key. setHeader turns a default label's display text into
 * its key, and getLocalizedHeader looks the stored header up in the rubrics bundle, so default
 * headers follow the current language.
 */
package blackboard.data.rubric;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.LocalizationUtil;

public class RubricColumn extends RubricRowColumn implements Identifiable {
	public static final DataType DATA_TYPE = new DataType(
			blackboard.data.rubric.RubricColumn.class);

	private static final String GRID_COLUMN1_LABEL = "grid.column1.label";

	private static final String GRID_COLUMN2_LABEL = "grid.column2.label";

	private static final String GRID_COLUMN3_LABEL = "grid.column3.label";

	public RubricColumn() {
		super();
	}

	public RubricColumn(Id rubricId, String header, int position) {
		super(rubricId, header, position);
	}

	public DataType getDataType() {
		return DATA_TYPE;
	}

	public String getLocalizedHeader() {
		return LocalizationUtil.getBundleString("rubrics", super.getHeader());
	}

	/**
	 * The header must be non-null. If it equals the bundle's text for grid.column2.label, the key
	 * grid.column2.label is stored instead; any other text is stored unchanged.
	 */
	public void setHeader(String header) {
		String tmpString = header;
		BbResourceBundle bundle = LocalizationUtil.getBundle("rubrics");
		if (tmpString.equals(bundle
				.getString(RubricColumn.GRID_COLUMN1_LABEL)))
			tmpString = RubricColumn.GRID_COLUMN1_LABEL;
		else if (tmpString.equals(bundle
				.getString(RubricColumn.GRID_COLUMN2_LABEL)))
			tmpString = RubricColumn.GRID_COLUMN2_LABEL;
		else if (tmpString.equals(bundle
				.getString(RubricColumn.GRID_COLUMN3_LABEL)))
			tmpString = RubricColumn.GRID_COLUMN3_LABEL;
		super.setHeader(tmpString);
	}
}
