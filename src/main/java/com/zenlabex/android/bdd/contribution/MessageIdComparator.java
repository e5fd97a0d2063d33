/*
 * Orders MemberProfile items ascending by their name parsed with Integer.decode, so names must be
 * decodable integers; e.g. "12" sorts before "105", the reverse of string order.
 */
package com.zenlabex.android.bdd.contribution;

import java.util.Comparator;

import com.zenlabex.android.bdd.zon.data.MemberProfile;

class MessageIdComparator implements Comparator {
	final DirectMessageResponseHandler handler;
	
	MessageIdComparator(DirectMessageResponseHandler handler) {
		this.handler = handler;
	}
	
	public int compareMessageIds(MemberProfile arg1, MemberProfile arg2) {
		return Integer.decode(arg1.getName()).compareTo(Integer.decode(arg2.getName()));
	}

	@Override
	public int compare(Object arg1, Object arg2) {
		MemberProfile data1 = (MemberProfile) arg1;
		MemberProfile data2 = (MemberProfile) arg2;
		return compareMessageIds(data1, data2);
	}
}
