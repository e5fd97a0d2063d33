/*
 * Holds the outcome of one API call: a ResponseState, a numeric code, a detail string and either a
 * raw text body or a parsed JSON object, never both from one constructor. The package-private
 * constructors fix the state. The JSON constructor turns COMPLETED into ZON_ERROR when the JSON
 * status is not "success". The getters read status, data, message and error_code from the JSON on
 * each call, and fall back to null or 0 when there is no JSON.
 */
package com.zenlabex.android.bdd.zon.api;

import org.json.JSONObject;

public final class ZonResponse {

	private ResponseState state;
		private int code;
		private String detail;
		private JSONObject json;
		
		private String body;
	
		ZonResponse() {
			this.state = ResponseState.UNKNOWN;
			this.code = 0;
			this.detail = "";
			this.json = null;
			
			this.body = null;
		}
		
		ZonResponse(int code, String detail, String body) {
			this.state = ResponseState.COMPLETED;
			this.code = code;
			this.detail = detail;
			this.json = null;
			
			this.body = body;
		}
		
		ZonResponse(int code, String detail, JSONObject json) {
			this.state = ResponseState.COMPLETED;
			this.code = code;
			this.detail = detail;
			this.json = json;
		
			this.body = null;
		
			// A JSON object with no status key gives "" from optString, so it also ends up as
			// ZON_ERROR.
			if (!this.getStatus().equals("success")) {
				this.state = ResponseState.ZON_ERROR;
			}
		}
	
		ZonResponse(ResponseState state) {
			this.state = state;
			this.code = 0;
			this.detail = "";
			this.json = null;
			
			this.body = null;
		}
	
		ZonResponse(ResponseState state, int code) {
			this.state = state;
			this.code = code;
			this.detail = "";
			this.json = null;
			
			this.body = null;
		}
	
		public boolean isCompleted() {
			return (this.state == ResponseState.COMPLETED);
		}
	
		public ResponseState getState() {
			return this.state;
		}
	
		public int getCode() {
			return code;
		}
	
		public JSONObject getJson() {
			return json;
		}
	
		public String getStatus() {
			return json != null ? json.optString("status") : null;
		}
		
		public JSONObject getData() {
			return json != null ? json.optJSONObject("data") : null;
		}
		
		public String getMessage() {
			return json != null ? json.optString("message") : null;
		}
		
		public int getErrorCode() {
			return json != null ? json.optInt("error_code") : 0;
		}
		
		public String getBody() {
			return body;
		}
		
	}
