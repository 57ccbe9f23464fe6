/*
 * Opens an order page for a selected work in whatever app handles a view intent, optionally after
 * first posting the work to a render server. onCreate reads the extras, then either calls
 * startOrder directly or shows a wait dialog and runs uploadRunnable on a worker thread. The
 * worker posts the work, replaces selectedWork with a URL built from the reply, and hands back to
 * the UI thread, which dismisses the dialog and calls startOrder. startOrder builds orderUrl from
 * selectedWork and fires the intent, and the activity finishes only once that intent has started.
 */
package com.obvotra.components.utils;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;

import app.base.BaseActivity;

import app.messaging.NotificationRegistrar;

import app.net.HttpResponse;
import app.net.HttpUtils;
import app.net.NameValue;
import app.net.ServerSelector;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.StyleIds;
import app.resources.ViewIds;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SendOrderToPrint extends BaseActivity {

	final static FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT);

	/**
	 * Holds the work to order: it is set from the intent extra, overwritten on the worker thread
	 * after a successful upload, and read on the UI thread by startOrder.
	 */
	private String selectedWork;
	private String orderUrl;
	private ProgressDialog progressDialog;
	private String effectId;
	private boolean uploadRequested = false;


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(LayoutIds.send_to_order_print);

		app.effects.AppUtils.setToolbarTitle(this,getString(StringResources.order_print),ViewIds.sendtoorder_header);


		getSupportActionBar().hide();

		readIntentExtras();
		if(uploadRequested){
			// The dialog is shown before the worker starts, and both the success and failure paths
			// of uploadImage dismiss it on the UI thread.
			progressDialog = new ProgressDialog(this, StyleIds.Theme_ProgressDialogStyle);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage(getString(StringResources.please_wait));
			progressDialog.show();
			new Thread(null, uploadRunnable, "UploadCreationThread").start();
		}
		else
			startOrder();
	}

	Runnable uploadRunnable = new Runnable(){

		@Override
		public void run() {
			try {
				uploadImage(ServerSelector.getRenderServer(SendOrderToPrint.this)+"/main/upload", selectedWork);
			} catch (Exception e) {
				AppUtils.logDebug("PrintOrder", "Error creating image to post");
				AppUtils.logException(e);
			}
		}

	};

	/**
	 * Builds the image URL from a reply body of the form prefix&...&number. For a body "p/&x&42"
	 * it keeps "p/" before the first ampersand and "42" after the last, giving "p/tmp/0_42_0.jpg".
	 * A body with no ampersand makes the first substring throw, and uploadImage catches that as a
	 * failed post.
	 */
	private String parseUploadedUrl(HttpResponse response) {
		String html = response.getBody();
		AppUtils.logDebug("imageurl", "response url "+html);
		String image_part = html.substring(0, html.indexOf("&"));
		String num_part = html.substring(html.lastIndexOf("&")+1);
		String result = image_part+"tmp/";
		String file = "0_"+num_part+"_0.jpg";
		result += file;

		return result;
	}

	private void readIntentExtras() {
		selectedWork = getIntent().getStringExtra("selected_work");
		// Missing extras become empty strings, so the order URL never carries the text "null".
		if (selectedWork == null)
			selectedWork = "";
		effectId = getIntent().getStringExtra("effid");
		if (effectId == null)
			effectId = "";
		uploadRequested = getIntent().getBooleanExtra("upload", false);

	}


	private String buildOrderUrl(String selectedWork) {
		String urlOrder = ServerSelector.getAssetsServer(this)+"/order/new";
		String notification_id = NotificationRegistrar.getAppInDeviceId(this);
		urlOrder += "?url="+selectedWork;
		urlOrder += "&app="+app.effects.AppUtils.getAppNameLower(getPackageName());
		urlOrder+="&lang="+ AppUtils.getLanguageCode(this);
		urlOrder+="&platform=android";
		urlOrder+="&effid="+effectId;
		// The notification id is added only when it is non-null and non-empty; every other
		// parameter is always present, even when empty.
		if (notification_id != null && !notification_id.equals(""))
			urlOrder+="&notification_id="+notification_id;
		AppUtils.logDebug("PrintOrder", "order url "+urlOrder);
		return urlOrder;
	}
	
	/**
	 * finish runs only after startActivity returns, so if starting the intent throws, the error is
	 * logged and this screen stays open.
	 */
	private void openOrderPage() {
		try{
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(orderUrl));
			startActivity(i);
			finish();
		} catch (NullPointerException e){
			AppUtils.logError("Webview", "Null Pointer in webview creation");
			AppUtils.logException(e);
		} catch (Exception e){
			AppUtils.logError("Webview", "Exception in webview creation");
			AppUtils.logException(e);
		} catch (OutOfMemoryError e){
			AppUtils.logError("Webview", "OutOfMemory in webview creation");
			AppUtils.logException(e);
		}
	}

	private void startOrder() {
		orderUrl = buildOrderUrl(selectedWork);
		progressDialog = new ProgressDialog(this, StyleIds.Theme_ProgressDialogStyle);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage(getString(StringResources.loading));
		openOrderPage();
	}

	private void uploadImage(String url, String filename){

		try {

			List<NameValue> values = new ArrayList<NameValue>();

			values.add(new NameValue("image", filename));

			try {
				AppUtils.logDebug("PrintOrder", "Uploading photo");

				HttpResponse r = HttpUtils.postFormList(url, values);
				AppUtils.logDebug("PrintOrder", "uploaded photo");

				// Replaces the work with the uploaded URL; the UI runnable below then reads it
				// through startOrder.
				selectedWork = parseUploadedUrl(r);
				AppUtils.logDebug("PrintOrder", "url download "+selectedWork);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// progressDialog was created in onCreate before this thread started, so it
						// is non-null on this path.
						if (progressDialog.isShowing())
							progressDialog.dismiss();
						startOrder();

					}
				});

			} catch (Exception e) {
				AppUtils.logException(e);
				AppUtils.logDebug("PrintOrder", "Exception in posting");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null && progressDialog.isShowing())
							progressDialog.dismiss();
					}
				});
			}


		} catch (Exception e) {
			AppUtils.logDebug("post", "Exception in multipart building");
			AppUtils.logException(e);
		}
	}
	
}
