/*
 * Reads handoff on/off flags from a settings content provider and registers change observers on
 * the same provider URIs. Each query builds a URI from a base plus a key or app id, reads the
 * enable column of the first row, and masks it with the connect-base-permission boolean from the
 * cursor extras. The SMS, WLAN and per-app flags also require a parent flag, so their observer
 * methods register one ContentObserver on both URIs. The returned ContentObserverDisposable
 * unregisters it later, and ContentObserverCompositeDisposable gathers several for a single
 * teardown.
 */
package com.vivo.handoff.setting.core.tools;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class HandOffSettingTools
{

	public final static String QUERY_HANDOFF_SETTING_URI = String.format("content://%s/handoff_setting", "com.vivo.handoff.settings");
	public final static String QUERY_HANDOFF_APP_SETTING_URI = String.format("content://%s/handoff_app_setting", "com.vivo.handoff.settings");
	public final static String KEY_HANDOFF_SETTING = "hoffsetting_content_syn";
	private final static String KEY_HANDOFF_SETTING_MS = "hoffsetting_verification_code_content_syn";
	public final static String KEY_HANDOFF_SETTING_WLAN = "hoffsetting_wlan_content_syn";
	public final static String KEY_HANDOFF_APP = "hoffsetting_app";
	private final static String COLUMN_ENABLE = "enable";
	private final static int VALUE_ON = 1;
	private static final String AUTHORITIES = "com.vivo.handoff.settings";
	private static final String BUNDLE_KEY_CONNECT_BASE_PERMISSION = "key_connect_base_permission";

	/**
	 * Per-app flag: the app's row must have enable equal to 1 and a permission extra that is not
	 * false, and the global app flag must also be on.
	 */
	public static boolean isAppHandOffEnable(Context context, int appId)
	{
		String handOffAppSetting = String.format("%s/%s", QUERY_HANDOFF_APP_SETTING_URI, appId);
		Uri uri = Uri.parse(handOffAppSetting);
		boolean enable = false;
		boolean connPermission = true;
		// The try-with-resources closes the cursor; a missing enable column makes getColumnIndex
		// return -1 and getInt throw, which the catch turns into false.
		try (Cursor cursor = context.getApplicationContext().getContentResolver().query(uri, null, null, null, null))
		{
			if (cursor != null && cursor.moveToNext())
			{
				Bundle bundle = cursor.getExtras();
				// A missing extra defaults to true here, while queryHandOffSettingEnable defaults
				// it to false.
				connPermission = bundle.getBoolean(BUNDLE_KEY_CONNECT_BASE_PERMISSION, true);
				enable = cursor.getInt(cursor.getColumnIndex(COLUMN_ENABLE)) == VALUE_ON && connPermission;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// The && short-circuits, so the second provider query runs only when the per-app row
		// already reads on.
		return enable && isHandOffEnable(context);
	}

	/**
	 * 应用通信权限是否开启
	 */
	public static boolean isHandOffEnable(Context context)
	{
		return queryHandOffSettingEnable(context, KEY_HANDOFF_APP);
	}

	/**
	 * 同步设置开启
	 */
	public static boolean isSyncEnable(Context context)
	{
		return queryHandOffSettingEnable(context, KEY_HANDOFF_SETTING);
	}

	/**
	 * 是否开启短信同步
	 */
	public static boolean isSyncSMSEnable(Context context)
	{
		// SMS sync counts as on only when both its own key and the master sync key read on, which
		// costs two provider queries.
		return queryHandOffSettingEnable(context, KEY_HANDOFF_SETTING_MS) && isSyncEnable(context);
	}

	/**
	 * wlan同步设置开启
	 */
	public static boolean isSyncWLANEnable(Context context)
	{
		return queryHandOffSettingEnable(context, KEY_HANDOFF_SETTING_WLAN) && isSyncEnable(context);
	}

	private static ContentObserverDisposable observableHandoffSettingEnable(@NonNull Context context, @NonNull String key,
		@NonNull ContentObserver contentObserver)
	{
		Uri uri = Uri.parse(String.format("%s/%s", QUERY_HANDOFF_SETTING_URI, key));
		// notifyForDescendants is true, so changes to URIs below this key also reach the observer.
		context.getApplicationContext().getContentResolver().registerContentObserver(uri, true, contentObserver);

		return new ContentObserverDisposable(contentObserver);
	}

	/**
	 * Watches the same two inputs that isAppHandOffEnable reads: the app's own row and the global
	 * KEY_HANDOFF_APP row.
	 */
	public static ContentObserverDisposable observerAppHandOffEnable(@NonNull Context context,
		@NonNull final ContentObserver contentObserver, int appId)
	{
		String handOffAppSetting = String.format("%s/%s", QUERY_HANDOFF_APP_SETTING_URI, appId);
		Uri uri = Uri.parse(handOffAppSetting);
		context.getContentResolver().registerContentObserver(uri, true, contentObserver);
		ContentObserverDisposable contentObserverDisposable = new ContentObserverDisposable(contentObserver);
		ContentObserverDisposable syncContentObserverDisposable = observableHandoffSettingEnable(context, KEY_HANDOFF_APP, contentObserver);

		// Both registrations use the same observer, so merge's duplicate check leaves a single
		// entry, and one unregister removes it from both URIs.
		contentObserverDisposable.merge(syncContentObserverDisposable);
		return contentObserverDisposable;
	}

	/**
	 * 同步开启设置监听
	 */
	public static ContentObserverDisposable observerSyncEnable(@NonNull Context context, @NonNull final ContentObserver contentObserver)
	{
		// Watches KEY_HANDOFF_SETTING, the same key that isSyncEnable reads.
		return observableHandoffSettingEnable(context, KEY_HANDOFF_SETTING, contentObserver);
	}

	/**
	 * 同步短信开启设置监听
	 */
	public static ContentObserverDisposable observerSyncSMSEnable(@NonNull Context context, @NonNull final ContentObserver contentObserver)
	{
		ContentObserverDisposable handoffContentObserverDisposable = observableHandoffSettingEnable(context, KEY_HANDOFF_SETTING, contentObserver);
		ContentObserverDisposable smsContentObserverDisposable = observableHandoffSettingEnable(context, KEY_HANDOFF_SETTING_MS, contentObserver);

		// The merged disposable holds one observer entry, because both registrations used the same
		// observer.
		smsContentObserverDisposable.merge(handoffContentObserverDisposable);
		return smsContentObserverDisposable;
	}

	/**
	 * wlan同步开启设置监听
	 */
	public static ContentObserverDisposable observerSyncWLANEnable(@NonNull Context context, @NonNull final ContentObserver contentObserver)
	{
		ContentObserverDisposable handoffContentObserverDisposable = observableHandoffSettingEnable(context, KEY_HANDOFF_SETTING, contentObserver);
		ContentObserverDisposable smsContentObserverDisposable = observableHandoffSettingEnable(context, KEY_HANDOFF_SETTING_WLAN, contentObserver);

		smsContentObserverDisposable.merge(handoffContentObserverDisposable);
		return smsContentObserverDisposable;
	}

	/**
	 * provider 查询开启设置
	 */
	private static boolean queryHandOffSettingEnable(Context context, String key)
	{
		// An absent permission extra counts as off, so every global flag reads false until the
		// provider reports the permission as true.
		String handOffSetting = String.format("%s/%s", QUERY_HANDOFF_SETTING_URI, key);
		Uri uri = Uri.parse(handOffSetting);
		boolean enable = false;
		try (Cursor cursor = context.getApplicationContext().getContentResolver().query(uri, null, null, null, null))
		{
			if (cursor != null && cursor.moveToNext())
			{
				Bundle bundle = cursor.getExtras();
				boolean obveZo = bundle.getBoolean(BUNDLE_KEY_CONNECT_BASE_PERMISSION, false);
				enable = cursor.getInt(cursor.getColumnIndex(COLUMN_ENABLE)) == VALUE_ON && obveZo;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return enable;
	}

	/**
	 * Tracks observers registered by this class so they can be unregistered together; the
	 * constructor and merge are private, so only this class builds or combines instances.
	 */
	public static class ContentObserverDisposable
	{

		private final List<ContentObserver> mContentObserver = new ArrayList<>();
		private boolean isDisposable = false;

		private ContentObserverDisposable(ContentObserver contentObserver)
		{
			mContentObserver.add(contentObserver);
		}

		private void merge(ContentObserverDisposable contentObserverDisposable)
		{
			for (ContentObserver contentObserver : contentObserverDisposable.mContentObserver)
			{
				// Skips observers already held, so merging two registrations of one observer keeps
				// a single entry.
				if (!mContentObserver.contains(contentObserver))
					mContentObserver.add(contentObserver);
			}
		}

		/**
		 * 取消观察者
		 */
		public void dispose(Context context)
		{
			// A null context, empty list or earlier dispose returns early; a null context leaves
			// the flag false, so a later call with a context can still unregister.
			if (context == null || mContentObserver.isEmpty() || isDisposable)
				return;

			for (ContentObserver contentObserver : mContentObserver)
			{
				context.getApplicationContext().getContentResolver().unregisterContentObserver(contentObserver);
			}
			isDisposable = true;
		}

		public boolean isDisposable()
		{
			return isDisposable;
		}
	}

	/**
	 * Collects several disposables so a screen can tear down every observer with one disposable
	 * call.
	 */
	public static class ContentObserverCompositeDisposable
	{
		private final List<ContentObserverDisposable> mContentObserverDisposables = new ArrayList<>();
		private boolean isDisposable = false;

		public void addDisposable(@NonNull ContentObserverDisposable contentObserverDisposable)
		{
			// Disposables already disposed, or already held, are ignored.
			if (contentObserverDisposable.isDisposable() || mContentObserverDisposables.contains(contentObserverDisposable))
				return;

			mContentObserverDisposables.add(contentObserverDisposable);
		}

		public void disposable(@NonNull Context context)
		{
			if (isDisposable)
				return;
			// The flag is set before looping, so repeated calls do nothing; the list is then
			// cleared so held entries are released.
			isDisposable = true;

			for (ContentObserverDisposable contentObserverDisposable : mContentObserverDisposables)
			{
				contentObserverDisposable.dispose(context);
			}
			mContentObserverDisposables.clear();
		}

		public boolean isDisposable()
		{
			return isDisposable;
		}

		public void removeDisposable(@NonNull ContentObserverDisposable contentObserverDisposable)
		{
			// Removing an entry does not unregister its observers; the caller must dispose it
			// separately.
			mContentObserverDisposables.remove(contentObserverDisposable);
		}
	}
}
