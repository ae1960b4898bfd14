/*
 * Holds one patch action record whose fields Gson maps to and from JSON through the
 * @SerializedName keys, for example patchNumber to "patch_number", with attempts nesting a linked
 * list of attempt records. Gson reads and writes the fields directly, so the JSON keys follow the
 * annotations rather than the getter and setter names.
 */
package oracle.opatchauto.oms.nzdtfwk;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;

public class OMSPatcherActionPOJO {
	
	@SerializedName("patch_number")
	private String patchNumber;
	
	@SerializedName("action")
	private String action;
	
	@SerializedName("isNZDT")
	private boolean isNZDT;
	
	@SerializedName("total_patch_execution_time")
	private String totalPatchExecutionTime;
	
	@SerializedName("attempts")
	private LinkedList<ActionAttemptPOJO> attempts;
	
	/**
	 * Leaves every field at its default, null or false for isNZDT, and gives Gson a no-argument
	 * constructor to use when building an instance from JSON.
	 */
	public OMSPatcherActionPOJO() {
	}
	
	/**
	 * Stores the attempts list reference as given, so later changes the caller makes to that list
	 * show up in this object.
	 */
	public OMSPatcherActionPOJO(String patchNumber, String action,
			boolean isNZDT, String totalPatchExecutionTime,
			LinkedList<ActionAttemptPOJO> attempts) {
		this.patchNumber = patchNumber;
		this.action = action;
		this.isNZDT = isNZDT;
		this.totalPatchExecutionTime = totalPatchExecutionTime;
		this.attempts = attempts;
	}

	public String getPatchNumber() {
		return patchNumber;
	}

	public void setPatchNumber(String patchNumber) {
		this.patchNumber = patchNumber;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public boolean isNZDT() {
		return isNZDT;
	}

	public void setNZDT(boolean isNZDT) {
		this.isNZDT = isNZDT;
	}

	public String getTotalPatchExecutionTime() {
		return totalPatchExecutionTime;
	}

	public void setTotalPatchExecutionTime(String totalPatchExecutionTime) {
		this.totalPatchExecutionTime = totalPatchExecutionTime;
	}

	/**
	 * Returns the stored list itself, so edits made through it change this object's attempts.
	 */
	public LinkedList<ActionAttemptPOJO> getAttempts() {
		return attempts;
	}

	public void setAttempts(LinkedList<ActionAttemptPOJO> attempts) {
		this.attempts = attempts;
	}

	/**
	 * Attempts are rendered through LinkedList's toString, and an unset list prints as "null".
	 */
	@Override
	public String toString() {
		return "OMSPatcherActionPOJO [patchNumber=" + patchNumber + ", action="
				+ action + ", isNZDT=" + isNZDT + ", totalPatchExecutionTime="
				+ totalPatchExecutionTime + ", attempts=" + attempts + "]";
	}
}
