/*
 * Applies pending-queue results to MainActivity's timeline. onItem records that a member read a
 * message in memberEntries and memberMap, requests the next queue message, may stop the queue and
 * show dialog 0 once the other readers of the user's own message reach unreadCount - 1, then adds
 * the reader's image to the matching visible row and schedules its fade-in. onItemWithDate stores
 * a dated entry in readEntries and readMap, sets the comment mark on that member's image slot,
 * fades in the comment icon and requests the next group. Both add to the shared maps while holding
 * that map's lock.
 */
package com.zenlabex.android.bdd.contribution;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.DocumentRecord;
import com.zenlabex.android.bdd.zon.data.NoticeItem;
import com.zenlabex.android.bdd.zon.data.PendingMessage;
import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.view.FriendImageView;

import java.util.Date;
import java.util.LinkedHashSet;

/** 既読通知・コメント通知をタイムラインに反映 */
class MemberLoadCallback extends PendingQueueListener {
    final MainActivity activity;

    MemberLoadCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onItem(final PendingQueue queue, final String parentId,
            final String memberId) {

        // 既読表示対象メッセージ追加
        activity.memberEntries.add(new PendingMessage(activity.groupId,
                parentId, memberId, true));

        // A new DataManager per call. member supplies the reader's image, memberByParent
        // identifies the timeline row whose tag equals its key, and ownerMember's url is compared
        // with parentId to tell whether the message is the user's own.
        DataManager dataManager = new DataManager(activity);
        // メンバーのパラメータを取得
        DocumentRecord member = dataManager.getMember(memberId);
        // メッセージ親のメンバーを取得
        DocumentRecord memberByParent = dataManager
                .getMemberByParent(parentId);
        // 自分自身のメンバー情報を取得
        DocumentRecord ownerMember = dataManager
                .getMember(activity.userId);

        // The next message is requested whether or not a row was found, and before the all-read
        // check below, whose stop() empties the queue.
        // 次のキューを送信
        queue.sendNextMessage();

        // 自分が作成したメッセージの場合、自分以外の全員が既読になったらダイアログ表示
        if (activity.allReadAnimation && ownerMember.getUrl().equals(parentId)) {
            // The read just added is already in memberEntries, so it is counted. Example: with
            // unreadCount 5 the dialog shows once 4 other members have read. ownerMember must
            // exist when allReadAnimation is set.
            int readCount = 0;
            // 該当メッセージについて、自分以外の既読をカウント
            for (PendingMessage pendingMessage : activity.memberEntries) {
                if (pendingMessage.getParentId().equals(parentId)
                        && !pendingMessage.getMemberId().equals(activity.userId)) {
                    readCount++;
                }
            }
            // Exact equality: the dialog shows only on the read that brings the count to
            // unreadCount - 1. The pendingQueue field is null-checked here, unlike the queue
            // parameter used above.
            if (readCount == activity.unreadCount - 1) {
                if (activity.pendingQueue != null) {
                    activity.pendingQueue.stop();
                }
                activity.showDialog(0);
            }

        }

        // ローカルデータに既読情報を追加
        LinkedHashSet<String> readMembers = activity.memberMap
                .get(parentId);

        int index = 0;
        View tlView = null;
        // The set is fetched outside the lock, then created if absent and added to inside it, so
        // readMembers below is the same set held in memberMap and already includes this reader.
        synchronized (activity.memberMap) {
            if (readMembers == null) {
                readMembers = new LinkedHashSet<String>();
                activity.memberMap.put(parentId, readMembers);
            }
            readMembers.add(memberId);
        }
        // 該当タイムラインの参照を取得
        while (true) {
            // Walks positions from 0 up to the adapter's item count; getChildAt only covers rows
            // currently on screen and returns null beyond them, so those positions are skipped.
            // The loop ends with tlView null when no visible row's tag equals the parent member's
            // key, which includes every case where memberByParent is null.
            if (index >= activity.mainListView.getAdapter().getCount()) {
                tlView = null;
                break;
            }
            tlView = activity.mainListView.getChildAt(index);
            if (tlView != null && memberByParent != null
                    && tlView.getTag().equals(memberByParent.getKey())) {
                // 親メンバーIDとタイムラインのメンバーIDが一致する場合
                break;
            }
            index++;
        }

        // Only a visible matching row is updated; when the row is off screen the read is still
        // kept in memberMap and memberEntries.
        if (tlView != null) {
            activity.showLoadingIndicator = true;
            // 該当タイムライン要素を取得
            RelativeLayout timelineLinear = (RelativeLayout) tlView
                    .findViewById(R.id.relativeLayout3);
            // The slot is the number of readers capped at 10: the third reader goes to the view
            // tagged image3, and the tenth and every later reader use image10.
            int readCount = Math
                    .min(readMembers.size(), 10);
            FriendImageView friendView = (FriendImageView) timelineLinear
                    .findViewWithTag("image" + String.valueOf(readCount));

            ImageView friendImageView = (ImageView) friendView
                    .findViewById(R.id.friend_image_view);
            // Readers 1 to 9 get their own profile image; from the tenth on, slot image10 shows
            // the more_member picture.
            if (readCount < 10) {
                // メンバー画像表示
                activity.setProfileImage(friendImageView, member);
            } else {
                friendImageView.setImageResource(R.drawable.more_member);
            }

            ImageView readIconView = (ImageView) timelineLinear
                    .findViewById(R.id.read_image_view);

            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) readIconView
                    .getLayoutParams();
            // The read icon is re-anchored to the left of the newest slot, so it moves along as
            // readers are added.
            param.addRule(RelativeLayout.LEFT_OF, friendView.getId());
            readIconView.setLayoutParams(param);

            // コメント状態を反映
            LinkedHashSet<String> commentMembers = activity.readMap
                    .get(parentId);
            // The comment mark depends on readMap, which onItemWithDate fills. After
            // this the view moves up by its own height, and the fade-in starts after 1000 ms.
            if (commentMembers != null && commentMembers.contains(memberId)) {
                friendView.setCommentVisiblity(View.VISIBLE);
            } else {
                friendView.setCommentVisiblity(View.INVISIBLE);
            }

            // 高さ分だけ上にずらして配置
            friendView.layout(friendView.getLeft(),
                    friendView.getTop() - friendView.getHeight(),
                    friendView.getLeft() + friendView.getWidth(),
                    friendView.getTop());

            // 1秒後に既読表示のアニメーションを開始
            new Handler().postDelayed(new DelayedImageRunnable(this,
                    friendView, readIconView), 1000);

        }

        // Logged whether or not a matching row was found.
        ZonLogger.logError("MainActivity", parentId + "," + memberId);
    }

    @Override
    protected void onItemWithDate(final PendingQueue queue,
            final String parentId, final String memberId, final Date date) {
        // Unlike onItem, the entry is added to readEntries before the parent lookup, so it is kept
        // even when no parent member is found.
        DataManager dataManager = new DataManager(activity);

        activity.readEntries.add(new NoticeItem(activity.groupId, parentId,
                memberId, date, NoticeItem.STATUS_OFF));

        // メッセージ親のメンバーを取得
        DocumentRecord memberByParent = dataManager
                .getMemberByParent(parentId);
        // With no parent member no row can match, so only the next group is requested.
        if (memberByParent != null) {
            // コメント表示対象メッセージ追加
            LinkedHashSet<String> memberSet = activity.readMap
                    .get(parentId);

            int index = 0;
            View view = null;
            synchronized (activity.readMap) {
                if (memberSet == null) {
                    memberSet = new LinkedHashSet<String>();
                    activity.readMap.put(parentId, memberSet);
                }
                memberSet.add(memberId);
            }
            // 該当タイムラインの参照を取得
            while (true) {
                if (index >= activity.mainListView.getAdapter().getCount()) {
                    view = null;
                    break;
                }
                view = activity.mainListView.getChildAt(index);
                if (view != null && memberByParent != null
                        && view.getTag().equals(memberByParent.getKey())) {
                    // 親メンバーIDとタイムラインのメンバーIDが一致する場合
                    break;
                }
                index++;
            }

            // When the parent row is off screen only readEntries and readMap change; the next
            // group is still requested below.
            if (view != null) {
                // 該当タイムライン要素を取得
                RelativeLayout timelineLinear = (RelativeLayout) view
                        .findViewById(R.id.relativeLayout3);

                ImageView commentIconView = (ImageView) timelineLinear
                        .findViewById(R.id.comment_image_view);

                LinkedHashSet<String> readMembers = activity.memberMap
                        .get(parentId);
                // 既読リスト内の位置（1始まり）、含まれなければ0
                int readCount = 0;
                if (readMembers != null) {
                    int position = 1;
                    // Example: with readers A, B, C stored in that order and memberId B, readCount
                    // becomes 2; a member who has not read stays at 0.
                    for (String member : readMembers) {
                        if (memberId.equals(member)) {
                            readCount = position;
                            break;
                        }
                        position++;
                    }
                }

                // Position 0 selects the view tagged image0 and positions above 10 map to image10,
                // matching the cap used in onItem.
                int readBuffer = 0;
                if (readCount != 0) {
                    readBuffer = Math.min(readCount, 10);
                }
                FriendImageView friendView = (FriendImageView) timelineLinear
                        .findViewWithTag("image" + String.valueOf(readBuffer));
                // No view may carry the computed tag, so friendView is null-checked both for its
                // comment mark and for the icon anchor.
                if (friendView != null) {
                    // memberId was added to memberSet above, so here the mark is made visible.
                    if (memberSet != null && memberSet.contains(memberId)) {
                        friendView.setCommentVisiblity(View.VISIBLE);
                    } else {
                        friendView.setCommentVisiblity(View.INVISIBLE);
                    }
                }

                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) commentIconView
                        .getLayoutParams();
                if (friendView != null) {
                    param.addRule(RelativeLayout.LEFT_OF, friendView.getId());
                }
                // When no slot view is found the params are set back unchanged, leaving the icon
                // at its previous anchor.
                commentIconView.setLayoutParams(param);

                activity.fadeIn(commentIconView, true);

                ZonLogger.logError("MainActivity", parentId + "," + memberId);
            }

            // 次のキューを送信
            queue.sendNextGroup();
        } else {
            // 次のキューを送信
            queue.sendNextGroup();
        }

    }
}
