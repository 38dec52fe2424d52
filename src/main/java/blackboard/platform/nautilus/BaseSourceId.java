/*
 * Identifies a notification source by a required source id and source type, an optional parent id
 * and an optional content id. Ids given as Id objects are turned into strings of the form external
 * id, SEPARATOR, data type by getIdAndDataType, and getPk1ExternalString cuts the external id back
 * out of such strings. Equality and hashing use all four fields, so two instances match only when
 * each field matches.
 */
package blackboard.platform.nautilus;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.util.StringUtil;

public class BaseSourceId {
	/**
	 * Joins an id's external string to its data type; getPk1ExternalString splits at the first
	 * occurrence, so an external id that itself contained this character would come back cut
	 * short.
	 */
	public static final String SEPARATOR = "|";

	/**
	 * Holds the id plus data type string when set from an Id, or the caller's string unchanged
	 * when set from a String; null when no parent was given.
	 */
	protected String _parentIdString = null;
	protected String _sourceIdString = null;
	protected String _sourceType = null;
	/**
	 * Optional; set only through the four-argument constructors or setContentId, yet still part of
	 * equals and hashCode.
	 */
	protected Id _contentId = null;

	public BaseSourceId(Id parentId, Id sourceId, String sourceType) {
		// The parent id is not checked: a null or unset parent leaves _parentIdString null,
		// because getIdAndDataType returns null for it.
		if (sourceId == null || !sourceId.getIsSet() || !StringUtil.notEmpty(sourceType)) {
			throw new IllegalArgumentException("Failed to create BaseSourceId due to invalid input parameters.");
		}

		// The ids are stored together with their data type, separated by the delimiter.
		setParentIdString(parentId);
		_sourceIdString = getIdAndDataType(sourceId);
		_sourceType = sourceType;
	}

	/**
	 * The strings are stored as given, so if sourceId lacks the separator,
	 * getSourcePk1ExternalString returns an empty string rather than failing.
	 */
	public BaseSourceId(String parentId, String sourceId, String sourceType) {
		if (!StringUtil.notEmpty(sourceId) || !StringUtil.notEmpty(sourceType)) {
			throw new IllegalArgumentException("Failed to create BaseSourceId due to invalid input parameters.");
		}

		setParentIdString(parentId);
		_sourceIdString = sourceId;
		_sourceType = sourceType;
	}

	public BaseSourceId(Id parentId, Id sourceId, String sourceType, Id contentId) {
		// Delegating first means the source id and type checks run before the content id is
		// stored.
		this(parentId, sourceId, sourceType);

		setContentId(contentId);
	}

	public BaseSourceId(String parentId, String sourceId, String sourceType, Id contentId) {
		this(parentId, sourceId, sourceType);

		setContentId(contentId);
	}

	public String getSourceType() {
		return _sourceType;
	}

	public String getSourceIdString() {
		return _sourceIdString;
	}

	public String getParentIdString() {
		return _parentIdString;
	}

	public void setParentIdString(Id parentId) {
		_parentIdString = getIdAndDataType(parentId);
	}

	public void setParentIdString(String parentId) {
		_parentIdString = parentId;
	}

	public Id getContentId() {
		return _contentId;
	}

	public void setContentId(Id id) {
		_contentId = id;
	}

	public static String getIdAndDataType(Id id) {
		String idString = null;
		// Returns null instead of throwing for a null or unset id, which is how an absent parent
		// passes through the constructors.
		if (id != null && id.getIsSet()) {
			idString = getIdAndDataType(((PkId) id).toExternalString(), id.getDataType());
		}

		return idString;
	}

	/**
	 * Gets the idAndDataTypeString with the prescribed format of <Id>|<DataType>.
	 * 
	 * @param idExternalString
	 *            The string id.
	 * @param dataType
	 *            The BB dataType
	 * @return The formated id and data type string.
	 */
	public static String getIdAndDataType(String idExternalString, DataType dataType) {
		return idExternalString + SEPARATOR + dataType;
	}

	/**
	 * Get Pk1ExternalString from an ID string in <Pk1String|DataType> format. If the ID string is empty, has no "|"
	 * delimiter, or starts with "|", an empty string is returned.
	 * 
	 * @param delimitedId
	 *            The ID string.
	 * @return The string Pk1 ExernalString.
	 */
	public static String getPk1ExternalString(String delimitedId) {
		String pk1ExternalString = "";
		// Requiring the separator at an index above zero excludes both a missing separator and a
		// leading one; for example "_5_1|X" yields "_5_1", while "|X" and "abc" both yield an
		// empty string.
		if (StringUtil.notEmpty(delimitedId) && delimitedId.indexOf(SEPARATOR) > 0) {
			pk1ExternalString = delimitedId.substring(0, delimitedId.indexOf(SEPARATOR));
		}

		return pk1ExternalString;
	}

	/**
	 * Gets the sourcePk1ExternalString.
	 * 
	 * @return The sourcePk1ExternalString.
	 */
	public String getSourcePk1ExternalString() {
		return getPk1ExternalString(_sourceIdString);
	}

	/**
	 * Gets the parentPk1ExternalString.
	 * 
	 * @return The parentPk1ExternalString.
	 */
	public String getParentPk1ExternalString() {
		return getPk1ExternalString(_parentIdString);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_contentId == null) ? 0 : _contentId.hashCode());
		result = prime * result + ((_parentIdString == null) ? 0 : _parentIdString.hashCode());
		result = prime * result + ((_sourceIdString == null) ? 0 : _sourceIdString.hashCode());
		result = prime * result + ((_sourceType == null) ? 0 : _sourceType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means a subclass instance never equals a plain BaseSourceId,
		// even when all four fields match.
		if (getClass() != obj.getClass())
			return false;
		BaseSourceId other = (BaseSourceId) obj;
		if (_contentId == null) {
			if (other._contentId != null)
				return false;
		} else if (!_contentId.equals(other._contentId))
			return false;
		if (_parentIdString == null) {
			if (other._parentIdString != null)
				return false;
		} else if (!_parentIdString.equals(other._parentIdString))
			return false;
		if (_sourceIdString == null) {
			if (other._sourceIdString != null)
				return false;
		} else if (!_sourceIdString.equals(other._sourceIdString))
			return false;
		if (_sourceType == null) {
			if (other._sourceType != null)
				return false;
		} else if (!_sourceType.equals(other._sourceType))
			return false;
		return true;
	}

}
