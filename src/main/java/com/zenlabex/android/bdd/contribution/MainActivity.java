/*
 * Runs the main screen for one group: it fills a ListView through MainListAdapter with
 * DocumentRecord rows read from DataManager, either the group's member timeline (displayMode 0) or
 * all timeline entries (any other mode), and asks the server for fresh data through
 * ZonCommunicator, whose replies go to GroupRequestHandler. Row taps, context menus and option
 * menus open other activities, many of them for a result; these set skipNextRefresh so the next
 * onResume does not reload, and onActivityResult picks what to rebuild for each request code.
 * Background helpers built in onCreate are started in onResume and stopped in onPause. The options
 * menu and several dialogs stop the pending queue and clear queueEnabled while they are up, and
 * the loading flag keeps a second server request from starting while one is marked in flight.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.DocumentRecord;
import com.zenlabex.android.bdd.zon.data.FileManager;
import com.zenlabex.android.bdd.zon.data.MemberProfile;
import com.zenlabex.android.bdd.zon.data.NoticeItem;
import com.zenlabex.android.bdd.zon.data.PendingMessage;
import com.zenlabex.android.bdd.zon.data.StatusItem;
import com.zenlabex.android.bdd.zon.data.TempStatusManager;
import com.zenlabex.android.bdd.zon.data.TimelineItem;
import com.zenlabex.android.bdd.zon.data.UserAccount;
import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;
import com.zenlabex.android.bdd.zon.view.PullDownMessageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {
	private static final String TAG = "MainActivity";
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on these values.
	 */
	private static final int REQ_CODE1 = 0;
	private static final int REQ_CODE2 = 1;
	private static final int REQ_GROUP_LIST = 2;
	private static final int REQ_MEMBER_LIST = 3;
	private static final int REQ_IMAGE_VIEW = 4;
	private static final int REQ_SETTINGS = 5;
	private static final int REQ_MEMBER_STATUS = 9;
	/**
	 * Ids for showDialog: onCreateDialog builds each dialog the first time its id is shown, and
	 * onPrepareDialog fills in fresh content on every show, so data that changes between shows
	 * belongs there.
	 */
	private static final int DIALOG_STAMP = 0;
	private static final int DIALOG_CHATTY = 1;
	private static final int DIALOG_PROFILE = 2;

	/**
	 * Status list from DataManager.getStatusList(false); getStatusImagePath reads its items as
	 * StatusItem, and a group change in onActivityResult reloads it.
	 */
	ArrayList groups = null;
	ArrayList<PendingMessage> memberEntries = null;
	ArrayList<NoticeItem> readEntries = null;
	MainListAdapter listAdapter = null;
	ListView mainListView = null;
	/**
	 * Request gate: loadTimeline and reloadMessages send only while this is false and do not set
	 * it themselves; handlePendingChange sets it before its posted-list request, while onPause,
	 * loadMore and openStatusById clear it.
	 */
	boolean loading = false;
	private boolean showAlwaysTop;
	boolean allReadAnimation;
	boolean gamingAnimation;
	boolean clearList;
	/**
	 * loadMore sends only while this is false and sets it after sending, so later calls are
	 * ignored while it stays true.
	 */
	boolean loadingMore;
	private DocumentRecord selectedMember;
	/**
	 * Member map from DataManager.getMemberMap(), replaced on every mode-0 refreshList after the
	 * old map is cleared; in other modes it keeps its last value.
	 */
	Map statusMap;
	/**
	 * Parent id to the ordered reader ids, built by loadMemberMap; readMap below is built the same
	 * way by loadReadMap from off-state comment entries.
	 */
	Map<String, LinkedHashSet<String>> memberMap;
	Map<String, LinkedHashSet<String>> readMap;
	/**
	 * Number of mode-0 rows whose getActive() is false, recomputed by countUnread in onCreate and
	 * refreshList.
	 */
	int unreadCount = 0;
	ZonCommunicator apiClient;
	String userId;
	/**
	 * 0 shows this group's timeline and runs the pending queue; any other value shows all timeline
	 * entries and fetches through reloadMessages, and only 1 shows the no-data text for an empty
	 * list.
	 */
	int displayMode;
	int screenWidth;
	String groupId;
	String groupName;
	boolean allowJoin; 
	/**
	 * These three come from the launching intent's extras in onCreate and are consumed by
	 * handlePendingChange, which clears them as it acts on them so a later resume does not repeat
	 * the action.
	 */
	private String changeGroupId;
	private String postedParentId = null;
	String commentedParentId = null;
	/**
	 * Set by each method that leaves for another screen so the onResume on return skips its server
	 * reload; onResume clears it after one use. openSettings does not set it, so coming back from
	 * settings reloads.
	 */
	boolean skipNextRefresh = false;
	boolean hideStatusInfo = false;
	PullDownMessageView statusView;
	boolean showLoadingIndicator = false;
	/**
	 * Set once the stamp dialog has been prepared; onPause uses it to dismiss that dialog only
	 * after showDialog has created it, since dismissDialog fails for an id that was never shown.
	 */
	boolean stampDialogShown = false;
	ProgressDialog progressDialog = null;

	ImageDownloader imageDownloader = null;
	private ReadInfoSender readInfoSender = null;
	boolean onlyFirstTime = false;
	/**
	 * Record the append flag and the request id of the last reloadMessages call.
	 */
	boolean fromMore;
	String lastRequestId;
	private RefreshTimer refreshTimer;
	PendingQueue pendingQueue = null;
	private StatusUploader statusUploader = null;
	private StatusStampChecker statusStampChecker = null;
	/**
	 * True from onCreate or onResume until onPause or onStop.
	 */
	boolean visible;
	ChattyCharacterManager chattyCharacterManager = null;
	private CommentSender commentSender = null;
    private DirectMessagePoster directMessagePoster = null;
    DirectMessageMemberUpdater directMessageMemberUpdater = null;
    /**
     * Whether onResume may restart the pending queue: set from displayMode in onCreate and after a
     * settings change, cleared whenever a dialog or the menu stops the queue, and set again in
     * onOptionsMenuClosed in mode 0.
     */
    boolean queueEnabled = true;

    /**
     * Registered in onCreate and unregistered in onDestroy; being final and assigned here, the
     * null checks in onDestroy always pass.
     */
    private final BroadcastReceiver directMessageUpdateReceiver = new DirectMessageUpdateReceiver(this);

    boolean otherMenuVisible = false;
    /**
     * Set by option selections and read in onOptionsMenuClosed, so the matching dialog opens only
     * after the menu has gone; onMenuOpened clears both.
     */
    private boolean otherMenuRequested = false;
    private boolean inviteRequested = false;
    private final BroadcastReceiver notificationReceiver = new NotificationReceiver(this);

    /**
     * For DIALOG_STAMP the dialog also shows itself here and gets its dismiss listener; the chatty
     * and profile dialogs only get their listeners and layout, and any other id falls back to the
     * base class.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (id == DIALOG_STAMP) {
			final CompleteDialog completeDialog;
			completeDialog = new CompleteDialog(this);
			dialog = completeDialog;
			completeDialog.show(this);
			completeDialog.setOnDismissListener(new PendingDismissListener(this));
		} else if (id == DIALOG_CHATTY) {
			final ChattyCharacterDialog chattyCharacterDialog;
			chattyCharacterDialog = new ChattyCharacterDialog(this);
			dialog = chattyCharacterDialog;
			chattyCharacterDialog.setOnDismissListener(new ChatDismissListener(this));
		} else if (id == DIALOG_PROFILE) {
			final ProfileImageDialog profileImageDialog;
			profileImageDialog = new ProfileImageDialog(this);
			dialog = profileImageDialog;
			profileImageDialog.setupLayout(this);
			profileImageDialog.setOnDismissListener(new ListDismissListener(this));
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Runs before each show of a dialog id, so the content set here follows the current state
	 * rather than the state at first creation.
	 */
	@Override
	protected void onPrepareDialog(int id , Dialog dialog) {
		if (id == DIALOG_STAMP) {
			// The stamp image path is rebuilt under the stamp folder from DataManager's first-read
			// image name, and stampDialogShown marks that onPause may dismiss the dialog.
			CompleteDialog completeDialog = (CompleteDialog) dialog;
			DataManager dm;
			dm = new DataManager(this);
			FileManager fm;
			fm = new FileManager(this);
			String imgPath;
			imgPath = fm.ensureParentDir("stamp" + File.separator + dm.getFirstReadImageFile());
			completeDialog.setImagePath2(imgPath);
			stampDialogShown = true;
		} else if (id == DIALOG_CHATTY) {
			// Copies the status view's current message and large image path, then halts the
			// pending queue while the dialog is open.
			ChattyCharacterDialog chattyCharacterDialog = (ChattyCharacterDialog) dialog;
			chattyCharacterDialog.setChatText(statusView.getMessage());
			chattyCharacterDialog.setImagePath3(statusView.getLargeImagePath());
			if (pendingQueue != null) {
				pendingQueue.stop();
			}
			queueEnabled = false;
		} else if (id == DIALOG_PROFILE) {
			// Profile image choice: no selection gives the default icon, getCount() of 0 a
			// built-in icon chosen by getLabel(), anything else the file profile/<key> under
			// FileManager's base. setProfileImage makes the same choice for list rows but checks
			// that the file exists first.
			ProfileImageDialog profileImageDialog = (ProfileImageDialog) dialog;
			if (selectedMember == null) {
				profileImageDialog.showImageResource(R.drawable.ic_user_default);
			} else if (selectedMember.getCount() == 0) {
				profileImageDialog.showImageResource(ZonUtils.getUserIconResId(selectedMember.getLabel()));
			} else {
				FileManager fm;
				fm = new FileManager(this);
				String path;
				path = fm.ensureParentDir("profile" + File.separator + selectedMember.getKey());
				ZonLogger.logDebug(TAG, "profile path:" + path);
				profileImageDialog.showImageFile(path);
			}
			if (pendingQueue != null) {
				pendingQueue.stop();
			}
			queueEnabled = false;
		}
	}

	/**
	 * Rebuilds the adapter from the local database only; no server call is made. onCreate fills
	 * the first list with the same steps, so a change to the ordering or unread count needs both
	 * places.
	 */
	final void refreshList() {
		ArrayList members;
		if (displayMode == 0) {
			DataManager dataManager;
			dataManager = new DataManager(this);
			members = dataManager.getTimelineMembersByGroup(groupId, true);
			if (statusMap != null) {
				statusMap.clear();
			}
			statusMap = dataManager.getMemberMap();
			
			// Moves the user's own row to the front and keeps the others in order: [A, B, me, C]
			// becomes [me, A, B, C]. The break stops after the first match, so the loop never
			// walks the shifted list.
			if (showAlwaysTop) {
				for (int i = 0; i < members.size(); i++) {
					DocumentRecord member;
					member = (DocumentRecord) members.get(i);
					if (member.getKey().equals(userId)) {
						members.remove(i);
						members.add(0, member);
						break;
					}
				}
			}
			
			unreadCount = countUnread(members);
		} else {
			DataManager dataManager;
			dataManager = new DataManager(this);
			members = dataManager.getAllTimelineMembers();
		}
		// The adapter is emptied and refilled, then invalidateViews makes the visible rows redraw
		// even where a row's position did not change.
		Iterator it = members.iterator();
		listAdapter.clear();
		while (it.hasNext()) {
			DocumentRecord member = (DocumentRecord) it.next();
			listAdapter.add(member);
		}
		listAdapter.notifyDataSetChanged();
		mainListView.invalidateViews();
		View noDataView;
		noDataView = findViewById(R.id.no_data_text_view);
		int visible;
		visible = View.GONE;
		// The no-data text appears only in mode 1 with an empty list; in mode 0 an empty list
		// leaves it hidden.
		if (displayMode == 1 && members.size() == 0) {
			visible = View.VISIBLE;
		}
		noDataView.setVisibility(visible);
	}

	/**
	 * Three outcomes per row: an empty status id (getCode) shows a not-registered notice worded
	 * for self or another member; the user's own row while a temp status for this group is still
	 * stored shows a toast and retries the upload instead of opening; otherwise CommentActivity
	 * opens with the row's fields under fixed extra keys.
	 */
	void openComment(int position) {
		DocumentRecord member;
		member = (DocumentRecord) mainListView.getItemAtPosition(position);
		TempStatusManager mgr;
		mgr = new TempStatusManager(this);
		JSONObject status;
		status = mgr.readStatus();
		ZonLogger.logDebug(TAG, "status:" + member.getCode());
		if (member.getCode().length() == 0) {
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_title_confirm);
			if (userId.equals(member.getKey())) {
				builder.setMessage(R.string.dialog_message_my_status_not_registered);
			} else {
				builder.setMessage(R.string.dialog_message_member_status_not_registered);
			}
			builder.setPositiveButton(android.R.string.ok, null);
			builder.show();
		} else if (userId.equals(member.getKey()) && mgr.hasGroupId(status, groupId)) {
			Toast.makeText(MainActivity.this, R.string.dialog_message_no_status, Toast.LENGTH_SHORT).show();
			if (statusUploader != null) {
				statusUploader.uploadStoredStatus();
			}
		} else {
			Intent intent;
			intent = new Intent(this, CommentActivity.class);
			intent.putExtra("parent_id", member.getUrl());
			intent.putExtra("member_id", member.getKey());
			intent.putExtra("group_id", groupId);
			intent.putExtra("name", member.getValue());
			intent.putExtra("status_id", member.getCode());
			intent.putExtra("message", member.getName());
			intent.putExtra("image_id", member.getPhone());
			intent.putExtra("date", member.getUpdatedAt());
			intent.putExtra("company_user", member.getActive());
			startActivityForResult(intent, REQ_CODE2);
			skipNextRefresh = true;
			// Runs after the activity has started; markRead writes only the first open of another
			// member's unread row.
			markRead(position);
		}
	}

	/**
	 * Rows whose getAddress() is "audio" open the audio viewer under request code 10 without the
	 * stored-status check; other rows follow the same stored-status check as openComment before
	 * opening the image viewer.
	 */
	void openImage(int position) {
		DocumentRecord member;
		member = (DocumentRecord) mainListView.getItemAtPosition(position);
		if (member.getAddress().equals("audio")) {
			Intent intent = new Intent(this, AudioViewActivity.class);
			intent.putExtra("image_id", member.getPhone());
			startActivityForResult(intent, 10);
			skipNextRefresh = true;
		} else {
			TempStatusManager mgr;
			mgr = new TempStatusManager(this);
			JSONObject status = mgr.readStatus();
			if (userId.equals(member.getKey()) && mgr.hasGroupId(status, groupId)) {
				Toast.makeText(MainActivity.this, R.string.dialog_message_no_status, Toast.LENGTH_SHORT).show();
				if (statusUploader != null) {
					statusUploader.uploadStoredStatus();
				}
			} else {
				Intent intent;
				intent = new Intent(this, ImageViewActivity.class);
				intent.putExtra("image_id", member.getPhone());
				startActivityForResult(intent, REQ_IMAGE_VIEW);
				skipNextRefresh = true;
			}
		}
	}

	/**
	 * A profile with getCount() of 0 or getVisible() false is shown in the in-app DIALOG_PROFILE,
	 * which reads selectedMember in onPrepareDialog; otherwise the full image viewer opens with
	 * getLabel() as the image id.
	 */
	void showProfileDialog(int position) {
		selectedMember = (DocumentRecord) mainListView.getItemAtPosition(position);
		if (selectedMember.getCount() == 0 || !selectedMember.getVisible()) {
			showDialog(DIALOG_PROFILE);
		} else {
			Intent intent;
			intent = new Intent(this, ImageViewActivity.class);
			intent.putExtra("profile_image_id", selectedMember.getLabel());
			startActivityForResult(intent, REQ_IMAGE_VIEW);
			skipNextRefresh = true;
		}
	}

	/**
	 * Opens the member's status screen; the user's own row is blocked while a temp status for this
	 * group is stored, as in openComment, and only a RESULT_OK return rebuilds the list.
	 */
	void openMemberStatus(int position) {
		DocumentRecord member;
		member = (DocumentRecord) mainListView.getItemAtPosition(position);
		TempStatusManager mgr;
		mgr = new TempStatusManager(this);
		JSONObject status = mgr.readStatus();
		if (userId.equals(member.getKey()) && mgr.hasGroupId(status, groupId)) {
			Toast.makeText(MainActivity.this, R.string.dialog_message_no_status, Toast.LENGTH_SHORT).show();
			if (statusUploader != null) {
				statusUploader.uploadStoredStatus();
			}
		} else {
			Intent intent = new Intent(this, MemberStatusActivity.class);
			intent.putExtra("member_id", member.getKey());
			intent.putExtra("member_name", member.getValue());
			intent.putExtra("group_id", groupId);
			intent.putExtra("profile_image_type", member.getCount());
			intent.putExtra("profile_image_id", member.getLabel());
			intent.putExtra("company_user", member.getActive());
			startActivityForResult(intent, REQ_MEMBER_STATUS);
			skipNextRefresh = true;
		}
	}

	/**
	 * Started without a result, so onActivityResult never runs for it; skipNextRefresh still stops
	 * the reload on return.
	 */
	void openReadMemberList(int position) {
		DocumentRecord member;
		member = (DocumentRecord) mainListView.getItemAtPosition(position);
		Intent intent;
		intent = new Intent(this, ReadMemberListActivity.class);
		intent.putExtra("group_id", groupId);
		intent.putExtra("parent_id", member.getUrl());
		intent.putExtra("member_id", member.getKey());
		intent.putExtra("name", member.getValue());
		intent.putExtra("status_id", member.getCode());
		intent.putExtra("message", member.getName());
		intent.putExtra("image_id", member.getPhone());
		intent.putExtra("date", member.getUpdatedAt());
		startActivity(intent);
		skipNextRefresh = true;
	}

	/**
	 * Each contact action opens an external app with a bare scheme and no recipient, in a new
	 * task. The method returns true for every item, handled or not.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_connection_mail:
			Uri uri;
			uri = Uri.parse("mailto:");
			Intent intent;
			intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			skipNextRefresh = true;
			break;

		case R.id.menu_connection_sms:
			uri = Uri.parse("smsto:");
			intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			skipNextRefresh = true;
			break;
			
		case R.id.menu_connection_line:
			uri = Uri.parse("line:");
			intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			skipNextRefresh = true;
			break;
			
		// Calls straight away when phone_use_no_confirm is set; otherwise a warning dialog with a
		// checkbox is shown, and its OK listener gets the inflated view holding that checkbox and
		// the preferences.
		case R.id.menu_connection_phone:
			SharedPreferences pref;
			pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			if (pref.getBoolean("phone_use_no_confirm", false)) {
				callPhone();
			} else {
				LayoutInflater inflater = LayoutInflater.from(this);
				View view = inflater.inflate(R.layout.dialog_checkbox, null);
				TextView messageView = (TextView) view.findViewById(R.id.textView1);
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
				messageView.setText(R.string.dialog_message_phone_use_confirm);
				checkBox.setText(R.string.dialog_message_checkbox_no_confirm);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.dialog_title_phone_charge);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setView(view);
				builder.setPositiveButton(android.R.string.ok, new NoConfirmDialogListener(this, view, pref));
				builder.show();
			}
			break;
		}
		return true;	
	}

	/**
	 * Builds the contact menu only for other members' rows, so pressing on the user's own row adds
	 * nothing. The LINE and phone items are hidden when ZonUtils reports them unavailable, and one
	 * extra item is added from the member's display name.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater;
		inflater = getMenuInflater();
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		DocumentRecord member = (DocumentRecord) mainListView.getItemAtPosition(info.position);
		if (!userId.equals(member.getKey())) {
			menu.setHeaderTitle(R.string.menu_title_contact);
			inflater.inflate(R.menu.activity_main_context, menu);
			menu.add(member.getValue() + "\n" + "へメッセージ");
			if (!ZonUtils.isLineInstalled(this)) {
				menu.findItem(R.id.menu_connection_line).setVisible(false);
			}
			if (!ZonUtils.isPhoneAvailable(this)) {
				menu.findItem(R.id.menu_connection_phone).setVisible(false);
			}
		}
	}

	/**
	 * Order matters here: preferences are read before the API client is configured with them, the
	 * intent extras set groupId before the title, group image, add button, list and read maps are
	 * built, and the list view gets its adapter before the timer and listeners that use it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		visible = true;
		// requestWindowFeature has to come before setContentView, and setFeatureInt with the
		// custom title layout after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_main);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		ZonLogger.logError(TAG, "width:" + screenWidth);
		// Both receivers are registered here and unregistered only in onDestroy, so they stay live
		// while the activity is paused.
		registerReceiver(notificationReceiver, new IntentFilter("gcm"));
		IntentFilter filter = new IntentFilter();
		filter.addAction("DirectMessageMemberUpdater.action_complete");
		registerReceiver(directMessageUpdateReceiver, filter);
		SharedPreferences pref;
		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String apiKey = pref.getString("api_key", "");
		userId = pref.getString("user_id", "");
		// The stored password is decrypted by decryptSecondary before it is handed to the API
		// client.
		String password = ZonUtils.decryptSecondary(pref.getString("user_password", ""), this);
		String registrationId = GCMRegistrar.getRegistrationId(this);
		showAlwaysTop = pref.getBoolean("show_always_top", true);
		allReadAnimation = pref.getBoolean("enable_all_read_animation", true);
		gamingAnimation = pref.getBoolean("enable_gaming_animation", true);
		displayMode = pref.getInt("main_display_mode", 0);
		// The pending queue is only wanted in the group timeline mode.
		queueEnabled = displayMode == 0;
		apiClient = new ZonCommunicator(this);
		apiClient.setServerUrl(AppUtils.getApiUrl());
		// Timeouts are in milliseconds: 10 s to connect and 60 s to read.
		apiClient.setConnectTimeout(10000);
		apiClient.setReadTimeout(60000);
		apiClient.setMemberId(userId);
		apiClient.setPassword(password);
		apiClient.setGcmRegId(registrationId);
		apiClient.setApVer(AppUtils.getAppVersion(this));
		apiClient.setOsType(AppUtils.getPlatform());
		apiClient.setOsVersion(AppUtils.getOsVersion());
		apiClient.setDpiType(AppUtils.getDensityName(this));
		apiClient.setApiKey(apiKey);
		imageDownloader = new ImageDownloader(this, new MemberImageCallback(this));
		readInfoSender = new ReadInfoSender(this);
		readInfoSender.configureClient();
		statusUploader = new StatusUploader(this, new SyncCallback(this));
		statusUploader.loadSettings();
		pendingQueue = new PendingQueue(this, new MemberLoadCallback(this));
		// With no extras, groupId and groupName stay null and the pending-change ids stay unset.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			groupId = extras.getString("group_id");
			groupName = extras.getString("group_name");
			allowJoin = extras.getBoolean("allow_join");
			changeGroupId = extras.getString("change_group_id");
			postedParentId = extras.getString("posted_parent_id");
			commentedParentId = extras.getString("commented_parent_id");
		}
		updateTitle();
		updateGroupImage();
		updateAddButton();
		View iconLayoutView;
		iconLayoutView = findViewById(R.id.icon_layout);
		iconLayoutView.setOnClickListener(new ClearClickListener(this));
		View button;
		button = findViewById(R.id.post_button);
		button.setOnClickListener(new RefreshClickListener3(this));
		button = findViewById(R.id.message_button);
		button.setOnClickListener(new FirstActionClickListener(this));
		button = findViewById(R.id.add_button);
		button.setOnClickListener(new SecondActionClickListener(this));
		DataManager dataManager;
		dataManager = new DataManager(this);
		ArrayList members;
		// Same list building as refreshList, without an earlier statusMap to clear.
		if (displayMode == 0) {
			members = dataManager.getTimelineMembersByGroup(groupId, true);
			statusMap = dataManager.getMemberMap();
			
			if (showAlwaysTop) {
				for (int i = 0; i < members.size(); i++) {
					DocumentRecord member = (DocumentRecord) members.get(i);
					if (member.getKey().equals(userId)) {
						members.remove(i);
						members.add(0, member);
						break;
					}
				}
			}
			
			unreadCount = countUnread(members);
		} else {
			members = dataManager.getAllTimelineMembers();
		}
		groups = dataManager.getStatusList(false);
		listAdapter = new MainListAdapter(this, this, R.layout.main_list_row, members);
		mainListView = (ListView) findViewById(R.id.main_list_view);
		mainListView.setAdapter(listAdapter);
		View noDataView;
		noDataView = findViewById(R.id.no_data_text_view);
		int visible;
		visible = View.GONE;
		if (displayMode == 1 && members.size() == 0) {
			visible = View.VISIBLE;
		}
		noDataView.setVisibility(visible);
		// The timer gets 10000L, true and the list view; it is started in onResume and stopped in
		// onPause.
		refreshTimer = new RefreshTimer(this, 10000L, true, mainListView);
		mainListView.setOnItemClickListener(new MessageItemClickListener(this));
		mainListView.setOnItemLongClickListener(new MessageItemLongClickListener(this));
		mainListView.setOnScrollListener(new MessageScrollListener(this));
		// The read maps depend on groupId, which is only known after the extras above are read.
		loadMemberMap();
		loadReadMap();
		statusStampChecker = new StatusStampChecker(this, new StatusCheckCallback(this));
		chattyCharacterManager = new ChattyCharacterManager(this, new ThumbnailCallback(this));
		RelativeLayout relativeLayout;
		relativeLayout = (RelativeLayout) findViewById(R.id.main_relative_layout);
		// The pull-down status view is added in code at the bottom right of the main layout, 55 by
		// 50 dp converted to pixels.
		statusView = new PullDownMessageView(this);
		statusView.setClickable(true);
		statusView.setOnClickListener(new RefreshClickListener2(this));
		int width;
		width = (int) ZonUtils.dpToPx(this, 55);
		int height;
		height = (int) ZonUtils.dpToPx(this, 50);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relativeLayout.addView(statusView, params);
		commentSender = new CommentSender(this, new MainActionCallback(this));
		// The message poster gets no callback; onResume calls send and onPause cancels it.
		directMessagePoster = new DirectMessagePoster(this, null);
		directMessageMemberUpdater = new DirectMessageMemberUpdater(this);
	}

	/**
	 * Prefers the status id on the user's own row in the adapter, so no query is made while that
	 * row is listed; only when it is absent does DataManager look up the current status for this
	 * user and group. An own row with an empty code returns that empty string, not the database
	 * value.
	 */
	private String getStatusId() {
		String statusId = null;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// This local userId is re-read from preferences and hides the field of the same name.
		String userId = pref.getString("user_id", "");
		for (int i = 0; i < listAdapter.getCount(); i++) {
			DocumentRecord member = (DocumentRecord) listAdapter.getItem(i);
			if (userId.equals(member.getKey())) {
				statusId = member.getCode();
				break;
			}
		}
		if (statusId == null) {
			DataManager dataManager;
			dataManager = new DataManager(this);
			statusId = dataManager.getCurrentStatusId(userId, groupId);
		}
		return statusId;
	}

	/**
	 * Unlike the row checks, any stored temp status for this group blocks posting, with no row
	 * involved; the toast and upload retry replace opening ContributionActivity.
	 */
	final void openContribution() {
		TempStatusManager mgr;
		mgr = new TempStatusManager(this);
		JSONObject status = mgr.readStatus();
		if (mgr.hasGroupId(status, groupId)) {
			Toast.makeText(MainActivity.this, R.string.dialog_message_no_status, Toast.LENGTH_SHORT).show();
			if (statusUploader != null) {
				statusUploader.uploadStoredStatus();
			}
		} else {
			Intent intent;
			intent = new Intent(this, ContributionActivity.class);
			intent.putExtra("status_id", getStatusId());
			intent.putExtra("group_id", groupId);
			startActivityForResult(intent, REQ_CODE1);
			skipNextRefresh = true;
		}
	}

	final void openInformation() {
		Intent intent;
		intent = new Intent(this, InformationListActivity.class);
		startActivityForResult(intent, 8);
		skipNextRefresh = true;
	}

	/**
	 * Opens the dialer with an empty tel: URI, so no number is filled in.
	 */
	final void callPhone() {
		Uri uri;
		uri = Uri.parse("tel:");
		Intent intent;
		intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		skipNextRefresh = true;
	}

	final void openDirectMessages() {
		Intent intent = new Intent(this, DirectMessageListActivity.class);
		startActivityForResult(intent, 7);
		skipNextRefresh = true;
	}

	/**
	 * No skipNextRefresh here: onActivityResult runs first and applies any settings change, then
	 * onResume reloads.
	 */
	final void openSettings() {
		Intent intent;
		intent = new Intent(this, SettingActivity.class);
		startActivityForResult(intent, REQ_SETTINGS);
	}

	final void openGuide() {
		Intent intent;
		intent = new Intent(this, GuideActivity.class);
		startActivity(intent);
		skipNextRefresh = true;
	}

	/**
	 * An expanded status view is collapsed and its character animation stopped before leaving.
	 */
	void openGroupList(String currentGroupId) {
		if (statusView.isShown()) {
			statusView.autoCollapse();
			chattyCharacterManager.stop();
		}
		Intent intent;
		intent = new Intent(this, GroupListActivity.class);
		// A non-null group id is forwarded as change_group_id; the menu path passes null and sends
		// none.
		if (currentGroupId != null) {
			intent.putExtra("change_group_id", currentGroupId);
		}
		startActivityForResult(intent, REQ_GROUP_LIST);
		skipNextRefresh = true;
	}

	private void openMemberList() {
		Intent intent;
		intent = new Intent(this, MemberListActivity.class);
		intent.putExtra("group_id", groupId);
		intent.putExtra("group_name", groupName);
		startActivityForResult(intent, REQ_MEMBER_LIST);
		skipNextRefresh = true;
	}

	/**
	 * The queue is halted before the dialog shows; RetryClickListener handles OK, and
	 * RefreshOnDismissListener runs on every dismissal, cancel included.
	 */
	final void confirmLogout() {
		if (pendingQueue != null) {
			pendingQueue.stop();
		}
		queueEnabled = false;
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_confirm);
		builder.setMessage(R.string.dialog_message_confirm_logout);
		builder.setPositiveButton(android.R.string.ok, new RetryClickListener(this));
		builder.setNegativeButton(android.R.string.cancel, null);
		Dialog dialog;
		dialog = builder.show();
		dialog.setOnDismissListener(new RefreshOnDismissListener(this));
	}

	/**
	 * The row position is handed to both the OK and the cancel listener; there is no negative
	 * button, so backing out of the dialog goes through the cancel listener.
	 */
	final void confirmLeaveGroup(int position) {
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_confirm);
		builder.setMessage(R.string.dialog_message_leave_group);
		builder.setPositiveButton(android.R.string.ok, new GroupListClickListener(this, position));
		builder.setOnCancelListener(new GroupListCancelListener(this, position));
		builder.show();
	}
	
	/**
	 * Same shape as confirmLeaveGroup, with the delete message and its own pair of listeners.
	 */
	final void confirmDeleteGroup(int position) {
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_confirm);
		builder.setMessage(R.string.dialog_message_delete_group);
		builder.setPositiveButton(android.R.string.ok, new GroupListRetryClickListener(this, position));
		builder.setOnCancelListener(new GroupListRetryCancelListener(this, position));
		builder.show();
	}
	
	/**
	 * The queue is halted first, the status id travels to ConfirmActionListener, and
	 * ResumeOnDismissListener is attached for the dismissal.
	 */
	void confirmRemove(String statusId) {
		if (pendingQueue != null) {
			pendingQueue.stop();
		}
		queueEnabled = false;
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_confirm);
		builder.setMessage(R.string.dialog_message_confirm_remove_status);
		builder.setPositiveButton(android.R.string.ok, new ConfirmActionListener(this, statusId));
		builder.setNegativeButton(android.R.string.cancel, null);
		Dialog dialog;
		dialog = builder.show();
		dialog.setOnDismissListener(new ResumeOnDismissListener(this));
	}

	/**
	 * The caller supplies the group list, and the current groupId is passed to the dialog with it.
	 */
	void showGroupSelector(ArrayList groups) {
		GroupSelectDialog dialog;
		dialog = new GroupSelectDialog(MainActivity.this);
		dialog.setTitle(R.string.label_select_group);
		dialog.setItems(groups, groupId);
		dialog.setListener(new GroupSelectionListener(this));
		dialog.show();
	}

	/**
	 * MenuChoiceListener receives the tapped index, so the order settings, information, help,
	 * logout is what it sees.
	 */
	private void showOtherMenu() {
		CharSequence[] items = { getResources().getString(R.string.menu_settings),
				getResources().getString(R.string.menu_information),
				getResources().getString(R.string.menu_help),
				getResources().getString(R.string.menu_logout)};
		if (pendingQueue != null) {
			pendingQueue.stop();
		}
		queueEnabled = false;
		otherMenuVisible = false;
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_other);
		builder.setItems(items, new MenuChoiceListener(this));
		Dialog dialog;
		dialog = builder.show();
		dialog.setOnDismissListener(new RefreshAndOpenDismissListener(this));
	}

	/**
	 * Two fixed entries; ShareOptionListener receives the index of the tapped one, the first entry
	 * at 0 and SMS at 1.
	 */
	final void showInvitation() {
		ArrayList modeItems = new ArrayList();
		modeItems.add("メール");
		modeItems.add("SMS");
		CharSequence[] items = (CharSequence[]) modeItems.toArray(new CharSequence[0]);
		if (pendingQueue != null) {
			pendingQueue.stop();
		}
		queueEnabled = false;
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_invitation);
		builder.setItems(items, new ShareOptionListener(this));
		Dialog dialog;
		dialog = builder.show();
		dialog.setOnDismissListener(new ViewDismissListener(this));
	}

	final void showErrorDialog(int messageId) {
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_error);
		builder.setMessage(messageId);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.show();
	}

	/**
	 * Rebuilt from scratch on each call: parent id maps to the ordered set of reader member ids from
	 * this group's read entries. LinkedHashSet keeps first-seen order and drops a repeated id. No
	 * entries gives an empty map, never null.
	 */
	private void loadMemberMap() {
		if (memberEntries != null) {
			memberEntries = null;
		}
		if (memberMap != null) {
			memberMap = null;
		}
		DataManager dm;
		dm = new DataManager(this);
		memberEntries = dm.getReadMembers(groupId, true);
		memberMap = new HashMap();
		Iterator it = memberEntries.iterator();
		while (it.hasNext()) {
			PendingMessage member;
			member = (PendingMessage) it.next();
			LinkedHashSet statusIds;
			statusIds = (LinkedHashSet) memberMap.get(member.getParentId());
			if (statusIds == null) {
				statusIds = new LinkedHashSet();
				memberMap.put(member.getParentId(), statusIds);
			}
			statusIds.add(member.getMemberId());
		}
	}

	/**
	 * Mirrors loadMemberMap over comment entries in NoticeItem.STATUS_OFF: each getBody() key
	 * gathers its getAuthor() values in first-seen order, with repeats dropped. Both maps are
	 * rebuilt when the group changes in onActivityResult.
	 */
	private void loadReadMap() {
		if (readEntries != null) {
			readEntries = null;
		}
		if (readMap != null) {
			readMap = null;
		}
		DataManager dm;
		dm = new DataManager(this);
		readEntries = dm.getCommentMembersByState(groupId, NoticeItem.STATUS_OFF);
		readMap = new HashMap();
		Iterator it = readEntries.iterator();
		while (it.hasNext()) {
			NoticeItem member;
			member = (NoticeItem) it.next();
			LinkedHashSet statusIds;
			statusIds = (LinkedHashSet) readMap.get(member.getBody());
			if (statusIds == null) {
				statusIds = new LinkedHashSet();
				readMap.put(member.getBody(), statusIds);
			}
			statusIds.add(member.getAuthor());
		}
	}

	/**
	 * One-item menu; AccessClickListener keeps the status id, and a touch outside the dialog
	 * cancels it.
	 */
	void showRemoveDialog(String statusId) {
		CharSequence[] items;
		items = new CharSequence[] { getResources().getString(R.string.menu_remove_status) };
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.menu_title_remove_status);
		builder.setItems(items, new AccessClickListener(this, statusId));
		Dialog dialog;
		dialog = builder.show();
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Reads the row from the adapter by position and hands the dialog getCount(), getLabel() and
	 * the profile file path whether or not that file exists; the queue is halted while the picker
	 * is up.
	 */
	final void showContactMenu(int position) {
		DocumentRecord member;
		member = (DocumentRecord) listAdapter.getItem(position);
		FileManager fm;
		fm = new FileManager(this);
		String path = fm.ensureParentDir("profile" + File.separator + member.getKey());
		if (pendingQueue != null) {
			pendingQueue.stop();
		}
		queueEnabled = false;
		ContactPickerDialog contactDialog;
		contactDialog = new ContactPickerDialog(this);
		contactDialog.setTitle(R.string.menu_title_contact);
		contactDialog.setContactName(member.getValue());
		contactDialog.setImage(member.getCount(), member.getLabel(), path);
		contactDialog.setOnContactSelectedListener(new MemberMenuListener(this, member));
		Dialog dialog;
		dialog = contactDialog.show();
		dialog.setOnDismissListener(new ReloadOnDismissListener(this));
	}

	/**
	 * loading is cleared first so reloadMessages passes its guard even while an earlier request is
	 * marked in flight; the call asks to append and to clear with the given request id, and
	 * loadingMore then blocks repeat calls.
	 */
	void loadMore(String requestId) {
		if (!loadingMore) {
			ZonLogger.logError(TAG, "loadMore:" + requestId);
			loading = false;
			reloadMessages(requestId, true, true);
			loadingMore = true;
		}
	}

	/**
	 * Uses the stored group image when its file exists, passed through roundCorners with 2 dp;
	 * otherwise the default group icon.
	 */
	final void updateGroupImage() {
		FileManager fm;
		fm = new FileManager(this);
		ImageView imageView;
		imageView = (ImageView) findViewById(R.id.group_image_view);
		String path = fm.ensureParentDir("group" + File.separator + groupId);
		File file = new File(path);
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			imageView.setImageBitmap(ZonUtils.roundCorners(bitmap, ZonUtils.dpToPx(this, 2)));
		} else {
			imageView.setImageResource(R.drawable.ic_group);
		}
	}

	final void updateTitle() {
		TextView textView;
		textView = (TextView) findViewById(R.id.title_text);
		textView.setText(groupName);
	}

	/**
	 * Depth-first: children are deleted before their directory, because File.delete removes a
	 * directory only when it is empty. A path that does not exist is left alone.
	 */
	private static void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.exists()) {
			if (fileOrDirectory.isFile()) {
				fileOrDirectory.delete();
			} else if (fileOrDirectory.isDirectory()) {
		        for (File child : fileOrDirectory.listFiles()) {
		            deleteRecursive(child);
		        }
		        fileOrDirectory.delete();
			}
		}
	}

	/**
	 * Putting null for a string key removes it. Preferences are committed before GCM
	 * unregistration and the table wipe, then LoginActivity starts and this activity finishes.
	 */
	void logout(boolean clear) {
		SharedPreferences pref;
		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor;
		editor = pref.edit();
		// With clear set, user_id is dropped as well; with clear false it is kept.
		if (clear) {
			editor.putString("user_id", null);
		}
		editor.putString("user_password", null);
		editor.putBoolean("profile_registered", false);
		editor.putBoolean("group_registered", false);
		editor.putString("current_group_id", null);
		editor.commit();
		GCMRegistrar.unregister(this);
		DataManager dm;
		dm = new DataManager(this);
		dm.clearTables();
		Intent intent;
		intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Shows a one-time notice while information_1_3_0_shown is false and hands the editor to its
	 * dismiss listener; once the notice has been seen, any pending group change or status open
	 * runs at once instead.
	 */
	private void showInformationPopup() {
		SharedPreferences pref;
		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor;
		editor = pref.edit();
		if (!pref.getBoolean("information_1_3_0_shown", false)) {
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_title_information);
			builder.setMessage(R.string.dialog_message_1_3_0_information);
			builder.setPositiveButton(android.R.string.ok, null);
			Dialog dialog;
			dialog = builder.show();
			dialog.setOnDismissListener(new PreferenceDismissListener(this, editor));
		} else {
			handlePendingChange();
		}
	}

	/**
	 * The add button shows only for groups that allow joining.
	 */
	final void updateAddButton() {
		View buttonView;
		buttonView = findViewById(R.id.add_button);
		int visible;
		visible = allowJoin? View.VISIBLE : View.GONE;
		buttonView.setVisibility(visible);
	}

	/**
	 * Counts message entries whose getUnreadCount() is 0 and whose getMessage lookup is missing or
	 * blocked: three entries at 0, where one lookup returns null and one a blocked profile, give a
	 * badge of 2. A count of 0 hides the badge.
	 */
	final void updateBadge() {
		DataManager dm;
		dm = new DataManager(this);
		int count;
		count = 0;
		ArrayList members;
		members = dm.getMessageMembers();
		Iterator it = members.iterator();
		while (it.hasNext()) {
			TimelineItem member;
			member = (TimelineItem) it.next();
			String statusId;
			statusId = member.getId();
			String memberId;
			memberId = member.getMemberId();
			if (member.getUnreadCount() == 0) {
				MemberProfile profile;
				profile = dm.getMessage(statusId, memberId);
				if (profile == null || profile.isBlocked()) {
					count++;
				}
			}
		}
		TextView textView;
		textView = (TextView) findViewById(R.id.badgeTextView);
		textView.setText(String.valueOf(count));
		int visible;
		visible = View.VISIBLE;
		if (count <= 0) {
			visible = View.GONE;
		}
		textView.setVisibility(visible);
	}

	/**
	 * A result code of 10000 skips the base-class call; every code still goes through the switch
	 * below.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != 10000) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		switch (requestCode) {
		// After a post, mode 0 asks the server for the timeline and the list is rebuilt from local
		// data right after the request is sent.
		case REQ_CODE1:
			if (resultCode == RESULT_OK) {
				if (displayMode == 0) {
					loadTimeline(groupId, false);
				}
				refreshList();
			}
			break;
		case REQ_CODE2:
			refreshList();
			break;
		// On RESULT_OK the new group's id, name and join flag come from the extras, and the status
		// list, read maps and list are reloaded with the list scrolled to the top.
		case REQ_GROUP_LIST:
			DataManager dm;
			dm = new DataManager(this);
			if (resultCode == RESULT_OK) {
				Bundle bundle;
				bundle = data.getExtras();
				if (bundle != null) {
					groupId = bundle.getString("group_id");
					groupName = bundle.getString("group_name");
					allowJoin = bundle.getBoolean("allow_join");
				}
				groups.clear();
				groups = dm.getStatusList(false);
				loadMemberMap();
				loadReadMap();
				refreshList();
				mainListView.setSelection(0);
				if (displayMode == 1) {
					onlyFirstTime = false;
				}
				if (!statusView.isCollapsed() && !statusView.isScrolling()) {
					statusView.collapse();
					chattyCharacterManager.stop();
				}
			} else {
				// Any other result re-reads the current group; if it no longer exists locally the
				// activity finishes and the header is not updated.
				UserAccount group;
				group = dm.getGroup(groupId);
				if (group == null) {
					finish();
					return;
				}
				groupName = group.getName();
				allowJoin = group.isVerified();
			}
			updateTitle();
			updateGroupImage();
			updateAddButton();
			break;
		case REQ_MEMBER_LIST:
			refreshList();
			break;
		case REQ_MEMBER_STATUS:
			if (resultCode == RESULT_OK) {
				refreshList();
			}
			break;
		// Settings result codes: 2 logs out keeping user_id, 3 logs out clearing it and shows a
		// toast, 4 wipes local state, and any other code applies changed display preferences.
		case REQ_SETTINGS:
			if (resultCode == 2) {
				logout(false);
			} else if (resultCode == 3) {
				logout(true);
				Toast.makeText(MainActivity.this, R.string.dialog_message_delete_user, Toast.LENGTH_LONG).show();
			} else if (resultCode == 4) {
				// Wipe path: only user_id, guide_shown and application_version survive the
				// preference clear; database tables, the temp directory and the whole FileManager
				// base directory are deleted before GCM unregistration and the return to login.
				SharedPreferences pref;
				pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor;
				editor = pref.edit();
				String userId;
				userId = pref.getString("user_id", null);
				boolean guideShown;
				guideShown = pref.getBoolean("guide_shown", true);
				String appVersion;
				appVersion = pref.getString("application_version", null);
				editor.clear();
				editor.putString("user_id", userId);
				editor.putBoolean("guide_shown", guideShown);
				editor.putString("application_version", appVersion);
				editor.commit();
				new DataManager(MainActivity.this).clearAllTables();
				new TempStatusManager(MainActivity.this).clearTempDir();
				FileManager fm;
				fm = new FileManager(MainActivity.this);
				String path;
				path = fm.ensureParentDir("");
				deleteRecursive(new File(path));
				GCMRegistrar.unregister(MainActivity.this);
				Intent intent;
				intent = new Intent(MainActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				// Only changed values act: a new show_always_top rebuilds the list, and a new
				// display mode rebuilds it, scrolls to the top and fetches in the new mode.
				SharedPreferences pref;
				pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				boolean showAlwaysTop;
				showAlwaysTop = pref.getBoolean("show_always_top", true);
				if (this.showAlwaysTop != showAlwaysTop) {
					this.showAlwaysTop = showAlwaysTop;
					refreshList();
				}
				int displayMode;
				displayMode = pref.getInt("main_display_mode", 0);
				if (this.displayMode != displayMode) {
					this.displayMode = displayMode;
					// queueEnabled follows the new mode here. Leaving mode 0 turns it off, and
					// entering mode 0 turns it on.
					queueEnabled = this.displayMode == 0;
					refreshList();
					mainListView.setSelectionAfterHeaderView();
					if (this.displayMode == 0) {
						loadTimeline(groupId, false);
					} else {
						reloadMessages(null, false, false);
					}
				}
				// Turning the gaming animation off collapses an open status view unless it is
				// mid-scroll.
				allReadAnimation = pref.getBoolean("enable_all_read_animation", true);
				gamingAnimation = pref.getBoolean("enable_gaming_animation", true);
				if (!gamingAnimation && !statusView.isCollapsed() && !statusView.isScrolling()) {
					statusView.collapse();
					chattyCharacterManager.stop();
				}
			}
			break;
		}
	}

	/**
	 * noData is stored in clearList before the request; the call is skipped without notice while
	 * loading is true.
	 */
	void loadTimeline(String groupId, boolean noData) {
		if (!loading) {
			clearList = noData;
			apiClient.getGroupMemberList(groupId, null, null, new GroupRequestHandler(this));
		}
	}

	/**
	 * Timeline fetch used outside mode 0, with a fixed "0" argument; requestId is null for a fresh
	 * load and the id given to loadMore when paging.
	 */
	void reloadMessages(String requestId, boolean isAppend, boolean isClear) {
		if (!loading) {
			clearList = isClear;
			fromMore = isAppend;
			lastRequestId = requestId;
			apiClient.getGroupMemberTimeline(groupId, "0", null, requestId, new GroupRequestHandler(this));
		}
	}

	/**
	 * Acts in this order of priority: a group change from the intent, then a posted parent, then a
	 * commented parent.
	 */
	private void handlePendingChange() {
		if (changeGroupId != null) {
			// A different group asks before switching: the commented parent id moves into
			// SelectionClickListener together with the group, and a posted parent id is dropped.
			// If the group is not stored locally, no dialog appears.
			if (!changeGroupId.equals(groupId)) {
				String parentId;
				parentId = commentedParentId;
				commentedParentId = null;
				DataManager dm;
				dm = new DataManager(this);
				final UserAccount group;
				group = dm.getGroup(changeGroupId);
				if (group != null) {
					AlertDialog.Builder builder;
					builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.dialog_title_confirm);
					builder.setMessage(getString(R.string.dialog_message_confirm_change_group, group.getName()));
					builder.setPositiveButton(android.R.string.ok, new SelectionClickListener(this, group, parentId));
					builder.setNegativeButton(android.R.string.cancel, null);
					builder.show();
				}
				postedParentId = null;
			} else if (commentedParentId != null) {
				openStatusById(commentedParentId);
				commentedParentId = null;
			} else {
				postedParentId = null;
			}
			changeGroupId = null;
		} else if (postedParentId != null) {
			loading = true;
			clearList = false;
			apiClient.getPostedGroupList(postedParentId, new GroupRequestHandler(this));
			postedParentId = null;
		} else if (commentedParentId != null) {
			openStatusById(commentedParentId);
			commentedParentId = null;
		}
	}

	/**
	 * Looks in the member table and then the timeline table; a local hit opens after a short
	 * delay, and a miss asks the server for this user's status history with parentId as the last
	 * argument and clearList set.
	 */
	private void openStatusById(String parentId) {
		DataManager dm;
		dm = new DataManager(this);
		DocumentRecord member;
		member = dm.getMemberByParent(parentId);
		if (member == null) {
			member = dm.getTimelineMemberByParent(parentId);
		}
		if (member != null) {
			showMemberStatus(member);
		} else {
			loading = false;
			clearList = true;
			apiClient.getStatusHistory(groupId, userId, "", "", parentId, new GroupRequestHandler(this));
		}
	}

	/**
	 * Posts OpenCommentRunnable 300 ms later on a Handler bound to the calling thread's looper, so
	 * it has to be called from a thread with a looper, such as the UI thread.
	 */
	void showMemberStatus(DocumentRecord member) {
		Handler handler;
		handler = new Handler();
		Runnable run;
		run = new OpenCommentRunnable(this, member);
		handler.postDelayed(run, 300);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * Refresh clears the list and fetches in the current mode.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_member_list:
			openMemberList();
			break;
		case R.id.menu_group_list:
			openGroupList(null);
			break;
		case R.id.menu_message:
			openDirectMessages();
			break;
		// Invitation and other only set flags here; their dialogs open from onOptionsMenuClosed
		// once the menu is gone.
		case R.id.menu_invitation:
			if (allowJoin) {
				inviteRequested = true;
			} else {
				AlertDialog.Builder builder;
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.dialog_title_invitation2);
				builder.setMessage(R.string.dialog_message_not_allow_join);
				builder.setPositiveButton(android.R.string.ok, null);
				builder.show();
			}
			break;
		case R.id.menu_refresh:
			if (displayMode == 0) {
				loadTimeline(groupId, true);
			} else {
				reloadMessages(null, false, true);
			}
			break;
		case R.id.menu_other:
			otherMenuRequested = true;
			break;
		}
		return true;
	}

	/**
	 * markReady is called on the API client before the reference is dropped; then both receivers
	 * from onCreate are unregistered before the base call.
	 */
	@Override
	protected void onDestroy() {
		if (apiClient != null) {
			apiClient.markReady();
			apiClient = null;
		}
		if (directMessageUpdateReceiver != null) {
			unregisterReceiver(directMessageUpdateReceiver);
		}
		if (notificationReceiver != null) {
			unregisterReceiver(notificationReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Mode 0 restarts the pending queue on close; a requested other menu wins over an invitation,
	 * and showOtherMenu or showInvitation stops the queue again right away.
	 */
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		if (displayMode == 0) {
			if (pendingQueue != null) {
				pendingQueue.start(groupId);
			}
			queueEnabled = true;
		}
		if (otherMenuRequested) {
			showOtherMenu();
		} else if (inviteRequested) {
			showInvitation();
		}
	}

	/**
	 * Stops the queue while the menu is up and clears both request flags, so only a selection made
	 * during this opening is acted on when it closes.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (pendingQueue != null) {
			pendingQueue.stop();
		}
		queueEnabled = false;
		otherMenuRequested = false;
		inviteRequested = false;
		return true;
	}

	/**
	 * Counts rows whose getActive() is false: five rows with two active give 3. An empty list
	 * gives 0.
	 */
	private int countUnread(ArrayList members) {
		int count;
		count = 0;
		Iterator it = members.iterator();
		while (it.hasNext()) {
			DocumentRecord member;
			member = (DocumentRecord) it.next();
			if (!member.getActive()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Stops the helpers started in onResume and the refresh timer; loading is cleared so the next
	 * onResume can send its request.
	 */
	@Override
	public void onPause() {
		ZonLogger.logError(TAG, "onPause");
		// Dismissed only once prepared, since the dialog is otherwise unknown to the activity.
		if (stampDialogShown) {
			dismissDialog(DIALOG_STAMP);
		}
		loading = false;
		if (imageDownloader != null) {
			imageDownloader.pause();
		}
		if (readInfoSender != null) {
			readInfoSender.pause();
		}
		if (statusUploader != null) {
			statusUploader.pause();
		}
		if (pendingQueue != null) {
			pendingQueue.stop();
		}
		if (statusStampChecker != null) {
			statusStampChecker.cancel();
		}
		if (chattyCharacterManager != null) {
			chattyCharacterManager.pause();
		}
		if (commentSender != null) {
			commentSender.stop();
		}
		if (directMessagePoster != null) {
			directMessagePoster.cancel();
		}
		if (directMessageMemberUpdater != null) {
			directMessageMemberUpdater.cancel();
		}
		if (refreshTimer != null) {
			refreshTimer.stop();
		}
		visible = false;
		super.onPause();
	}

	/**
	 * Restarts helpers in a fixed order; the status stamp checker stays off while a commented
	 * status is waiting to open, and the chatty character runs only with the gaming animation on.
	 */
	@Override
	public void onResume() {
		super.onResume();
		visible = true;
		if (refreshTimer != null) {
			refreshTimer.start();
		}
		if (imageDownloader != null) {
			imageDownloader.start();
		}
		if (readInfoSender != null) {
			readInfoSender.sendNextReadInfo();
		}
		if (statusUploader != null) {
			statusUploader.uploadStoredStatus();
		}
		if (queueEnabled && pendingQueue != null) {
			pendingQueue.start(groupId);
		}
		if (statusStampChecker != null && commentedParentId == null) {
			statusStampChecker.start();
		}
		if (chattyCharacterManager != null && gamingAnimation) {
			chattyCharacterManager.start(groupId);
		}
		// The receive-information popup comes first. showInformationPopup also runs any pending
		// group change or status open, but only once its notice has already been seen. Both run
		// before the reload below: a pending request marks loading, so the reload waits for it
		// instead of clearing the flag under it, which would drop the pending answer.
		showReceiveInfoPopup();
		showInformationPopup();
		if (skipNextRefresh) {
			skipNextRefresh = false;
		} else {
			if (displayMode == 0) {
				loadTimeline(groupId, false);
			} else {
				reloadMessages(null, false, false);
			}
		}
		// The badge and the outgoing senders run after the popups and the reload.
		updateBadge();
		if (commentSender != null) {
			commentSender.start();
		}
		if (directMessagePoster != null) {
			directMessagePoster.send();
		}
		if (directMessageMemberUpdater != null) {
			directMessageMemberUpdater.update();
		}
	}

	/**
	 * The flag is removed and committed before the dialog shows, so it appears once even if the
	 * activity is left before OK; InformationListListener handles OK.
	 */
	final void showReceiveInfoPopup() {
		SharedPreferences pref;
		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if (pref.getBoolean("require_information_popup", false)) {
			SharedPreferences.Editor editor;
			editor = pref.edit();
			editor.remove("require_information_popup");
			editor.commit();
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_title_information);
			builder.setMessage(R.string.dialog_message_receive_information_notification);
			builder.setPositiveButton(android.R.string.ok, new InformationListListener(this));
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.show();
		}
	}

	@Override
	protected void onStop() {
		visible = false;
		super.onStop();
	}

	/**
	 * Finds the first StatusItem with this id and maps its file name under the status folder: id
	 * s1 with file a.png gives the FileManager path for status/a.png. No match returns null.
	 */
	String getStatusImagePath(String statusId) {
		String statusImagePath = null;
		FileManager fm;
		fm = new FileManager(this);
		Iterator it = groups.iterator();
		while (it.hasNext()) {
			StatusItem item;
			item = (StatusItem) it.next();
			if (statusId.equals(item.getStatusId())) {
				statusImagePath = item.getFileName();
				break;
			}
		}
		if (statusImagePath != null) {
			statusImagePath = fm.ensureParentDir("status" + File.separator + statusImagePath);
		}
		return statusImagePath;
	}

	/**
	 * Only another member's row that getEnabled() reports unread is written: the member is marked
	 * read, the timeline row updated and a read-info record added, then the sender is nudged at
	 * once. setEnabled(true) on the in-memory row keeps a second tap from writing again.
	 */
	private void markRead(int position) {
		DocumentRecord member;
		member = (DocumentRecord) mainListView.getItemAtPosition(position);
		if (!userId.equals(member.getKey())) {  
			if (!member.getEnabled()) {
				DataManager dm;
				dm = new DataManager(this);
				dm.setMemberRead(member.getKey());
				dm.updateTimelineMemberRead(member.getKey(), member.getUrl());
				dm.addReadInfo(member.getUrl(), groupId, member.getKey(), member.getActive());
				member.setEnabled(true);
				if (readInfoSender != null) {
					readInfoSender.sendNextReadInfo();
				}
			}
		}
	}

	/**
	 * One-second fade out; HideAnimationListener gets the view for the end of the animation.
	 */
	void fadeOut(View view) {
		AlphaAnimation anim;
		anim = new AlphaAnimation(1, 0);
		anim.setDuration(1000);
		anim.setAnimationListener(new HideAnimationListener(this, view));
		view.startAnimation(anim);
	}

	/**
	 * Does nothing while the view already has an animation attached, so repeated calls do not
	 * stack.
	 */
	void slideOut(View view, View parent, int duration) {
		Animation anim;
		anim = view.getAnimation();
		if (anim == null) {
			int oleft;
			oleft = view.getLeft();
			int otop;
			otop = view.getTop();
			TranslateAnimation anim2;
			// After layout below moves the view to the parent's origin, an X delta of oleft keeps
			// it at its old left while Y moves from 0 down by its own height: left 40 and height
			// 50 give x fixed at 40 and y from 0 to 50 over duration ms. The listener gets the old
			// left and top.
			anim2 = new TranslateAnimation(oleft, oleft, 0, view.getHeight());
			Animation.AnimationListener listener;
			listener = new LayoutAnimationListener(this, view, oleft, otop, parent);
			anim2.setAnimationListener(listener);
			anim2.setDuration(duration);
			view.layout(0, 0, view.getWidth(), view.getHeight());
			view.startAnimation(anim2);
		}
	}

	/**
	 * One-second fade in; stay goes to SlideAnimationListener together with the view.
	 */
	void fadeIn(View view, boolean stay) {
		AlphaAnimation anim;
		anim = new AlphaAnimation(0, 1);
		anim.setDuration(1000);
		anim.setAnimationListener(new SlideAnimationListener(this, view, stay));
		view.startAnimation(anim);
	}
	
	/**
	 * Same choice as the profile dialog but checks the file first: a missing file falls back to
	 * the default icon, and a null from roundCorners leaves the previous image in place.
	 */
	void setProfileImage(ImageView imageView, DocumentRecord member) {
		if (member == null) {
			imageView.setImageResource(R.drawable.ic_user_default);
		} else if (member.getCount() == 0) {
			imageView.setImageResource(ZonUtils.getUserIconResId(member.getLabel()));
		} else {
			FileManager fm;
			fm = new FileManager(this);
			String path;
			path = fm.ensureParentDir("profile" + File.separator + member.getKey());
			ZonLogger.logDebug(TAG, "profile path:" + path);
			File file;
			file = new File(path);
			if (file.exists()) {
				Bitmap bitmap;
				bitmap = BitmapFactory.decodeFile(path);
				bitmap = ZonUtils.roundCorners(bitmap, ZonUtils.dpToPx(this, 4));
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			} else {
				imageView.setImageResource(R.drawable.ic_user_default);
			}
		}
	}

}
