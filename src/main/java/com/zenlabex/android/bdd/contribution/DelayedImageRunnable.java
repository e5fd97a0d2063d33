package com.zenlabex.android.bdd.contribution;

import android.widget.ImageView;

import com.zenlabex.android.bdd.zon.view.FriendImageView;

/** 既読表示のフェードインを開始 */
class DelayedImageRunnable implements Runnable {
    final MemberLoadCallback memberLoadCallback;
    private final FriendImageView imageView;
    private final ImageView readImageView;

    DelayedImageRunnable(MemberLoadCallback memberLoadCallback,
            FriendImageView imageView, ImageView readImageView) {
        this.memberLoadCallback = memberLoadCallback;
        this.imageView = imageView;
        this.readImageView = readImageView;
    }

    @Override
    public void run() {
        // Posted by MemberLoadCallback with a 1000 ms delay on the thread that created the
        // Handler; passes 500 to slideOut.
        memberLoadCallback.activity.slideOut(
                imageView, readImageView, 500);
    }
}
