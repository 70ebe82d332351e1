/*
 * Sends the audio file at a path to other apps with ACTION_SEND, either straight to the
 * com.whatsapp package or through a system chooser. The app_share string is set as text, subject
 * and title.
 */
package com.gallanex.free;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.voicechangerxyz.studiolabvoice.R;

import java.io.File;

public class Share {

	public static void whatsapp(Context context, String path) {
		String appPackage = "com.whatsapp";
		
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("audio/*");
		share.setPackage(appPackage);
		// FLAG_ACTIVITY_NEW_TASK lets the intent start from a Context that is not an Activity.
		share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		boolean appInstalled = false;
		try {
		    // getApplicationInfo throws NameNotFoundException when the package is absent, which
		    // leaves appInstalled false and shows a toast instead of sending.
		    context.getPackageManager().getApplicationInfo(appPackage, 0);
		    appInstalled = true;
		}
		catch (PackageManager.NameNotFoundException e) {

		}

		if (appInstalled) {
			share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_share));
			share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_share));
			share.putExtra(Intent.EXTRA_TITLE, context.getString(R.string.app_share));
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			
			context.startActivity(share);
		} else {
			String resources = context.getResources().getString(R.string.alert_whatsapp_not_installed);
			
			Toast.makeText(context, resources, Toast.LENGTH_SHORT).show();
		}
	}

	public static void general(Context context, String path) {
		
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("audio/*");
		
		share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_share));
		share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_share));
		share.putExtra(Intent.EXTRA_TITLE, context.getString(R.string.app_share));
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		
		
		String resources = context.getResources().getString(R.string.txt_share);
		
		context.startActivity(Intent.createChooser(share, resources));
		
	}
	
}
