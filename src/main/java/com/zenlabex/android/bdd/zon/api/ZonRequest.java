/*
 * Describes one ZON API call and turns it into a URL, content type and body for the HTTP layer.
 * The constructor splits the server URL into scheme, authority and base path, and putParam
 * collects string parameters in a JSONObject. buildUrl joins the base with the subpath from
 * endpointPathFor, adding the parameters as a query string for GET. For POST, getContentType and
 * getBody pick a multipart body when an "image_data" key is present and a URL-encoded form
 * otherwise. An optional RequestInterceptor receives notifyRequest, checkTransfer and
 * notifyResponse calls, and an optional parent makes resolveEndpoint report the parent's endpoint.
 */
package com.zenlabex.android.bdd.zon.api;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ZON API へのリクエストを表すクラスです
 */
public final class ZonRequest {

	/**
	 * Scheme, authority and path come from the server URL and form the prefix of every URL that
	 * buildUrl produces.
	 */
	private String scheme;
	private String authority;
	private String path;
	private ZonEndpoint endpoint;
	private String method;
	/**
	 * Every value is stored as a string, and the JSON key iteration order decides the order of the
	 * query parameters, form pairs and multipart parts.
	 */
	private JSONObject params;
	/**
	 * When set, resolveEndpoint reports this request's endpoint as the parent's instead of its
	 * own.
	 */
	private ZonRequest parent;
	private RequestInterceptor listener;
	private String tag;
	/**
	 * progress and total change only through setProgress; nothing in this class updates them
	 * itself.
	 */
	private int progress;
	private int total;
	
	public ZonRequest(String server,ZonEndpoint endpoint, String method) {
		Uri u = Uri.parse(server);
		this.scheme = u.getScheme();
		this.authority = u.getEncodedAuthority();
		this.path = u.getPath();
		this.endpoint = endpoint;
		this.method = method;
		this.params = new JSONObject();
		this.parent = null;
		this.listener = null;
		this.tag = null;
		this.progress = 0;
		this.total = 0;
	}
	
	public void setProgress(int progress, int total) {
		this.progress = progress;
		this.total = total;
	}
	
	/**
	 * A null listener means the notify methods do nothing and checkTransfer lets every transfer
	 * continue.
	 */
	void setListener(RequestInterceptor l) {
		this.listener = l;
	}
	
	void setParent(ZonRequest parent) {
		this.parent = parent;
	}
	
	void notifyResponse(ZonResponse res) {
		if (listener != null) {
			listener.onResponse(this, res);
		}
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}

	public ZonEndpoint getEndpoint() {
		return this.endpoint;
	}
	
	/**
	 * 生成されるRESTリクエストに付与するパラメーターを追加します。
	 */
	public void putParam(String key, String value) {
		// Null keys or values are dropped silently, and putting the same key again replaces the
		// earlier value.
		if (key == null || value == null) {
			return;
		}
		try {
			this.params.put(key, value);
		} catch (JSONException e) {
		}
	}
	
	boolean checkTransfer(TransferInfo info) {
		// With no listener, the transfer always continues.
		return (this.listener != null) ? this.listener.onTransfer(info) : true;
	}

	/**
	 * エンドポイントURLのsubpathを返します。
	 * @return エンドポイントURLのsubpath
	 */
	public String getEndpointPath() {
		return endpointPathFor(this.endpoint);
	}
	
	/**
	 * パラメーターの値を取得します
	 * @param key パラメーターのキー
	 * @return パラメーター値
	 */
	public String getParam(String key) {
		// getString throws for a missing key, so a missing key returns null here.
		try {
			return params.getString(key);
		} catch (JSONException e) {
			return null;
		}
	}
	
	public String getMethod() {
		return method;
	}
	
	public boolean hasImageData(String key) {
		return this.params.has("image_data");
	}

	public boolean isGet() {
		return this.method.equals("GET");
	}
	
	public boolean isPost() {
		return this.method.equals("POST");
	}
	
	public String getTag() {
		return tag;
	}
	
	public int getProgress() {
		return progress;
	}
	
	public int getTotal() {
		return total;
	}
	
	String buildUrl() {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(this.scheme);
		builder.encodedAuthority(this.authority);
		builder.path(this.path);
		// For ZON_NONE the subpath is empty, so the URL ends at the base path.
		builder.appendEncodedPath(endpointPathFor(this.endpoint));
		
		if (isGet()) {
			Iterator<String> it = this.params.keys();
			while (it.hasNext()) {
				String k = it.next();
				String v = this.params.optString(k);
				builder.appendQueryParameter(k, v);
			}
		}
		return builder.toString();
	}
	
	/**
	 * Returns null for anything but POST. The boundary must match the delimiter lines that
	 * buildMultipartBody writes: each delimiter is this boundary prefixed by two hyphens.
	 */
	String getContentType() {
		String result = null;
		if (this.isPost()) {
			if (this.params.has("image_data")) {
				result = "multipart/form-data; boundary=----------b6d2b288d04a40ed55a4f17a0829e7f8";
			} else {
				result = "application/x-www-form-urlencoded";
			}
		}
		return result;
	}
	
	/**
	 * Returns null for non-POST requests. The same "image_data" test as getContentType keeps the
	 * header and the body format in agreement.
	 */
	byte[] getBody() {
		byte[] body = null;
		
		if (this.isPost()) {
			if (this.params.has("image_data")) {
				body = this.buildMultipartBody();
			} else {
				body = this.buildFormBody();
			}
		}
		return body;
	}
	
	/**
	 * Writes one part per parameter. The "image_data" value is read as a file path: the part
	 * carries that file's name and a content type guessed from its name, followed by the file's
	 * bytes. body is assigned only after the closing delimiter is written, so an I/O failure
	 * part-way returns null rather than a truncated body.
	 */
	private byte[] buildMultipartBody() {
		byte[] body = null;
		
		ByteArrayOutputStream bo = null;
		InputStream is = null;
		try {
			try {
				bo = new ByteArrayOutputStream();
				Iterator<String> it = this.params.keys();
				while (it.hasNext()) {
					String k = it.next();
					String v = this.params.optString(k);
					if (k.equals("image_data")) {
						File lFile = new File(v);
						bo.write(("------------b6d2b288d04a40ed55a4f17a0829e7f8\r\n" +
								"Content-Disposition: form-data; name=\"" + k + "\"; filename=\"" + lFile.getName() + "\"\r\n" +
								"Content-Type: " + URLConnection.guessContentTypeFromName(lFile.toURI().toString()) + "\r\n" +
								"\r\n").getBytes());
						is = new BufferedInputStream(new FileInputStream(lFile));
						// The file is copied in 1024-byte chunks until read returns -1 at end of
						// file.
						byte[] buf = new byte[1024];
						while (true) {
							int len = is.read(buf);
							if (len == -1) {
								break;
							}
							bo.write(buf, 0, len);
						}
						// The CRLF ends the file data so that the next delimiter starts on its own
						// line.
						bo.write("\r\n".getBytes());
						// Closing the stream and clearing is here keeps the finally block from
						// closing it a second time.
						is.close();
						is = null;
					} else {
						bo.write(("------------b6d2b288d04a40ed55a4f17a0829e7f8\r\n" +
								"Content-Disposition: form-data; name=\"" + k + "\"\r\n" +
								"\r\n" +
								v + "\r\n").getBytes());
						
					}
				}
				// The closing delimiter is the part delimiter with two extra trailing hyphens,
				// which marks the end of the multipart body.
				bo.write("------------b6d2b288d04a40ed55a4f17a0829e7f8--\r\n".getBytes());
				body = bo.toByteArray();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		} finally {
			// The stream is still open here only when an exception interrupted the file copy.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (bo != null) {
				try {
					bo.close();
				} catch (IOException e) {
				}
			}
		}
		return body;
	}
	
	/**
	 * Example: params k1="a b" and k2="x" give "k1=a+b&k2=x". Only values are URL-encoded as
	 * UTF-8; keys are written as they are. A separator goes in only once body is non-empty, and
	 * empty params give an empty array.
	 */
	private byte[] buildFormBody() {
		String body = "";
		Iterator<String> it = this.params.keys();
		while (it.hasNext()) {
			String k = it.next();
			if (!body.isEmpty()) {
				body += "&";
			}
			try {
				body += k + "="
						+ URLEncoder.encode(this.params.optString(k), "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}		
		return body.getBytes();
	}
	
	boolean hasParent() {
		return this.parent != null;
	}
	
	ZonRequest getParent() {
		return parent;
	}
	
	RequestInterceptor getListener() {
		return listener;
	}
	
	void notifyRequest() {
		if (listener != null) {
			listener.onRequest(this);
		}
	}
	
	public ZonEndpoint resolveEndpoint() {
		// A child request reports its parent's endpoint, so code that dispatches on the result
		// treats the child as part of the parent's call.
		return this.parent != null ? this.parent.getEndpoint() : this
				.getEndpoint();
	}
	
	/**
	 * Maps each endpoint to its ".json" subpath under the zon_member, zon_group or zon_image
	 * directory.
	 */
	static public String endpointPathFor(ZonEndpoint endpoint) {
		String path = "";
		switch(endpoint) {
			case ZON_MEMBER_IS_EXISTS:
				path = "zon_member/is_exists.json";
				break;
			case ZON_MEMBER_REGISTER:
				path = "zon_member/register.json";
				break;
			case ZON_MEMBER_LOGIN:
				path = "zon_member/login.json";
				break;
			case ZON_MEMBER_GET_QUESTION:
				path = "zon_member/get_question.json";
				break;
			case ZON_MEMBER_POST_ANSWER:
				path = "zon_member/post_answer.json";
				break;
			case ZON_MEMBER_POST_NEW_PASSWORD:
				path = "zon_member/post_new_password.json";
				break;
			case ZON_MEMBER_POST_NEW_QUESTION:
				path = "zon_member/post_new_question.json";
				break;
			case ZON_MEMBER_POST_PROFILE:
				path = "zon_member/post_profile.json";
				break;
			case ZON_MEMBER_GET_PROFILE:
				path = "zon_member/get_profile.json";
				break;
			case ZON_GROUP_REGISTER:
				path = "zon_group/register.json";
				break;
			case ZON_GROUP_DELETE:
				path = "zon_group/delete.json";
				break;
			case ZON_GROUP_CHANGE:
				path = "zon_group/change.json";
				break;
			case ZON_GROUP_POST_GROUP_INFO:
				path = "zon_group/post_group_info.json";
				break;
			case ZON_GROUP_MEMBER_LIST:
				path = "zon_group/member_list.json";
				break;
			case ZON_GROUP_JOINING:
				path = "zon_group/joining.json";
				break;
			case ZON_GROUP_BELONG_LIST:
				path = "zon_group/belong_list.json";
				break;
			case ZON_GROUP_POSTED_GROUP_LIST:
				path = "zon_group/posted_group_list.json";
				break;
			case ZON_GROUP_POST_READ:
				path = "zon_group/post_read.json";
				break;
			case ZON_MEMBER_POST_STATUS:
				path = "zon_member/post_status.json";
				break;
			case ZON_MEMBER_REMOVE_STATUS:
				path = "zon_member/remove_status.json";
				break;
			case ZON_MEMBER_POST_NOTIFICATION_INFO:
				path = "zon_member/post_notification_info.json";
				break;
			case ZON_MEMBER_POST_MESSAGE:
				path = "zon_member/post_message.json";
				break;
			case ZON_MEMBER_STATUS_HISTORY:
				path = "zon_member/status_history.json";
				break;
			case ZON_GROUP_COMMENT_LIST:
				path = "zon_group/comment_list.json";
				break;
			case ZON_MEMBER_REMOVE_COMMENT:
				path = "zon_member/remove_comment.json";
				break;
			case ZON_IMAGE_CHECK_STATUS:
				path = "zon_image/check_status.json";
				break;
			case ZON_IMAGE_GET_ZIP_STATUS:
				path = "zon_image/get_zip_status.json";
				break;
			case ZON_IMAGE_CHECK_STAMP:
				path = "zon_image/check_stamp.json";
				break;
			case ZON_IMAGE_GET_ZIP_STAMP:
				path = "zon_image/get_zip_stamp.json";
				break;
			case ZON_IMAGE_GET_IMAGE:
				path = "zon_image/get_image.json";
				break;
			case ZON_IMAGE_CHECK_ORG_PRF_IMAGE:
				path = "zon_image/check_org_prf_image.json";
				break;
			case ZON_IMAGE_GET_ORG_PRF_IMAGE:
				path = "zon_image/get_org_prf_image.json";
				break;
			case ZON_GROUP_READ_MEMBER_LIST:
				path = "zon_group/read_member_list.json";
				break;
			case ZON_MEMBER_GET_ALL_MEMBER:
				path = "zon_member/get_all_member.json";
				break;
			case ZON_MEMBER_POST_DM:
				path = "zon_member/post_dm.json";
				break;
			case ZON_MEMBER_DM_LIST:
				path = "zon_member/dm_list.json";
				break;
			case ZON_MEMBER_REMOVE_DM:
				path = "zon_member/remove_dm.json";
				break;
			case ZON_IMAGE_GET_TAR_STATUS:
				path = "zon_image/get_tar_status.json";
				break;
			case ZON_IMAGE_GET_TAR_STAMP:
				path = "zon_image/get_tar_stamp.json";
				break;
			case ZON_GROUP_STAMP_SPEAK:
				path = "zon_group/stamp_speak.json";
				break;
			case ZON_IMAGE_GET_IMAGE_ICON:
				path = "zon_image/get_image_icon.json";
				break;
			case ZON_MEMBER_DELETE:
				path = "zon_member/delete.json";
				break;
			case ZON_MEMBER_POST_INAPPROPRIATE:
				path = "zon_member/post_inappropriate.json";
				break;
			case ZON_MEMBER_GET_JNOTICE_LIST:
				path = "zon_member/get_jnotice_list.json";
				break;
			case ZON_MEMBER_GET_JNOTICE_DETAIL:
				path = "zon_member/get_jnotice_detail.json";
				break;
			case ZON_MEMBER_GET_DISPLAY_COMPANY:
				path = "zon_member/get_display_company.json";
				break;
			case ZON_MEMBER_POST_DISPLAY_COMPANY:
				path = "zon_member/post_display_company.json";
				break;
			case ZON_GROUP_POST_READ_COMPANY:
				path = "zon_group/post_read_company.json";
				break;
			case ZON_GROUP_COMPANY_COMMENT_LIST:
				path = "zon_group/company_comment_list.json";
				break;
			case ZON_MEMBER_COMPANY_STATUS_HISTORY:
				path = "zon_member/company_status_history.json";
				break;
			case ZON_GROUP_MEMBER_TIMELINE:
				path = "zon_group/member_timeline.json";
				break;
		// ZON_NONE and any endpoint without a case fall through to an empty path.
		default:
			break;
		}
		return path;
	}
}
