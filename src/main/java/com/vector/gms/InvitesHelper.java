/*
 * Opens Google's app-invite screen from the current VectorNative activity, titled with
 * inviteTitle, and adds a message and a deep link only when they are not null or empty. The result
 * comes back to that activity under REQUEST_INVITE.
 */
package com.vector.gms;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.vector.VectorNative;

public class InvitesHelper {
    // Request code for the invite activity.
    private static final int REQUEST_INVITE = 1048578;
	
	public static void sendInviteMsg(String inviteTitle,
			String msg,
			String deepLink)
	{
		AppInviteInvitation.IntentBuilder builder = new AppInviteInvitation
	            .IntentBuilder(inviteTitle);
		
		// 设置描述文案
		if( !TextUtils.isEmpty(msg) )
			builder.setMessage(msg);
		
		// 设置深度连接
		if( !TextUtils.isEmpty(deepLink) )
			builder.setDeepLink(Uri.parse(deepLink));
	
		VectorNative.getActivity().startActivityForResult(builder.build(), REQUEST_INVITE);		
	}

}
