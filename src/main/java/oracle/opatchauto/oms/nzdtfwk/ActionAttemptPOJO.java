/*
 * One attempt of an action as Gson writes it, under the keys start_time, end_time and status; the
 * fields have no getters, so only Gson and toString read them.
 */
package oracle.opatchauto.oms.nzdtfwk;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped record of one attempt of a patch action.
 */
public class ActionAttemptPOJO {

	@SerializedName("start_time")
	private String startTime;

	@SerializedName("end_time")
	private String endTime;

	@SerializedName("status")
	private String status;

	public ActionAttemptPOJO(String startTime, String endTime, String status) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.status = status;
	}

	@Override
	public String toString() {
		return "ActionAttemptPOJO [startTime=" + startTime + ", endTime=" + endTime + ", status=" + status + "]";
	}
}
