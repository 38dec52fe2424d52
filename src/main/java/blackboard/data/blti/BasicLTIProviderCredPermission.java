/*
 * Persistent record that binds one permission string to a provider credential row in
 * blti_provider_cred_perm. Each @Column ties a field to a table column and to a property name from
 * BasicLTIProviderCredPermissionDef, and validation reads the constraint annotations placed on the
 * getters.
 */
package blackboard.data.blti;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.validation.constraints.Length;

/**
 * Represents a permission for BasicLTI Provider
 *
 */
@Table("blti_provider_cred_perm")
public class BasicLTIProviderCredPermission 
extends AbstractIdentifiable
{

	public static final DataType DATA_TYPE = new DataType(BasicLTIProviderCredPermission.class);

	

	/**
	 * Foreign key to the owning BasicLTIProviderCredential row; the setter for it is named
	 * setProviderCredIdId.
	 */
	@Column(value="blti_provider_cred_pk1", def=BasicLTIProviderCredPermissionDef.PROVIDER_CRED_ID)
	@RefersTo(BasicLTIProviderCredential.class)
	private Id _providerCredId;

	@Column(value="permission", def=BasicLTIProviderCredPermissionDef.PERMISSION, multiByte=false)
	private String _permission;


	public Id getProviderCredId() {
		return(_providerCredId);
	}

	public void setProviderCredIdId(Id providerCredId) {
		_providerCredId = providerCredId;
	}

	/**
	 * Permission text may be at most 255 characters, and its column is mapped with
	 * multiByte=false.
	 */
	@Length(max = 255, message = "validation.permission.length", bundle = "blti")
	public String getPermission() {
		return(_permission);
	}

	public void setPermission(String permission) {
		_permission= permission;
	}

}
