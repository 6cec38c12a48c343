package vn.com.mimenix.clipvn.object;

import com.google.gson.annotations.SerializedName;

import vn.com.mimenix.projectbase.model.VegaObject;

/**
 * The game role (character) the player uses, given by the game through SDKHelper.setRole and kept
 * by PreferenceUtil as {"roleid", "rolename", "serverid"}.
 */
public class SDKRoleObject extends VegaObject {
	private static final long serialVersionUID = 1L;

	/**
	 * These keys must match what PreferenceUtil stored; renaming one loses roles saved before.
	 */
	@SerializedName("roleid")
	private String mRoleId;
	@SerializedName("rolename")
	private String mRoleName;
	@SerializedName("serverid")
	private String mServerId;

	/**
	 * Leaves the ids null; with no setters, values come only from the other constructor or
	 * deserialization.
	 */
	public SDKRoleObject() {
	}

	public SDKRoleObject(String roleId, String roleName, String serverId) {
		mRoleId = roleId;
		mRoleName = roleName;
		mServerId = serverId;
	}

	public String getRoleId() {
		return mRoleId;
	}

	public String getRoleName() {
		return mRoleName;
	}

	public String getServerId() {
		return mServerId;
	}
}
