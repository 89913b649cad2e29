/*
 * Screen from which the user starts a backup or a restore; it shows help text loaded from an HTML
 * asset and offers the last backup file through a share action. onCreateView builds the view,
 * wires the two buttons to listeners that open the backup and restore activities, and loads a
 * banner ad that onDestroy releases. onResume invalidates the options menu, so onCreateOptionsMenu
 * runs again and findBackupUri is checked afresh; the share item is shown only when a backup file
 * exists.
 */
package com.lorlefen.andrd.bizcard.backup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.a.BannerAdController;
import com.lorlefen.andrd.bizcard.util.Log;
import com.lorlefen.andrd.bizcard.util.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.apache.commons.io.IOUtils;

public class DataRecoveryFragment extends Fragment {
	private static final String TAG = DataRecoveryFragment.class.getSimpleName();
	/**
	 * Set only when a backup file existed as the menu was built; otherwise it keeps its last
	 * value.
	 */
	private ShareActionProvider shareProvider = null;
	/**
	 * Created with the fragment; its banner is loaded in onCreateView and torn down in onDestroy.
	 */
	private BannerAdController adHelper = new BannerAdController();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.w(TAG, "fragment created");
		// Without this, onCreateOptionsMenu is never called for this fragment.
		this.setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = null;
		this.getActivity().setProgressBarIndeterminateVisibility(false);
		if(null!=container) {
			this.getActivity().getActionBar().setTitle("Backup and Restore");
			this.getActivity().getActionBar().setSubtitle(null);
			rootView = inflater.inflate(R.layout.activity_data_recovery, container, false);
			TextView helpView = (TextView)rootView.findViewById(R.id.help_data_recovery);
			final StringWriter writer = new StringWriter();
			// copy the help html from the assets into the writer; the asset is closed after it
			try (InputStream help = this.getActivity().getAssets().open("html/backup_restore.html")) {
				IOUtils.copy(help, writer);
			} catch (IOException e) {
				Log.w(TAG, "unable to read backup_restore xml from assets", e);
			}
			// If the asset could not be read, the writer is still empty and the help text is blank
			// instead of the screen failing.
			helpView.setText(Html.fromHtml(writer.toString()));
			// add listeners
			rootView.findViewById(R.id.drBackup).setOnClickListener(new BackupClickListener(this));
			rootView.findViewById(R.id.drRestore).setOnClickListener(new RestoreClickListener(this));
			adHelper.loadBanner(this.getActivity(), rootView.findViewById(R.id.adview), savedInstanceState, 
					"YOUR_AD_UNIT_ID", "YOUR_AD_UNIT_ID");
		} else {
			// no parent, nothing to inflate
			return null;
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the menu on every return to this screen, so a backup file that appeared in the
		// meantime makes the share item visible.
		this.getActivity().invalidateOptionsMenu();
	}
	
	@Override
	public void onDestroy() {
		this.adHelper.destroy();
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.data_recovery, menu);
		
		MenuItem shareItem = menu.findItem(R.id.menu_share_backup);
		
		// With no backup file there is nothing to share, so the item is hidden and no share intent
		// is set up.
		if(null==findBackupUri()) {
			shareItem.setVisible(false);
		} else {
			shareProvider = (ShareActionProvider) shareItem.getActionProvider();
			shareProvider.setShareHistoryFileName("share_data_recovery_history.xml");
			
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("*/*");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing Backup File");
			shareIntent.putExtra(Intent.EXTRA_TEXT, "cardtocontact backup");
			shareIntent.setType("application/zip");
			shareProvider.setShareIntent(shareIntent);				
			
			// find out the URI and attach to share intent
			Uri uri = findBackupUri();
			if(null!=uri) {
				Log.w(TAG, "sharing file : " + uri.toString());
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			}
		}
	}
	
	private Uri findBackupUri() {
		String lastBackupFilePath = PreferenceManager.getDefaultSharedPreferences(
				this.getActivity()).getString("preferences_last_backup_file", null);
		
		File file;
		
		if(null!=lastBackupFilePath) {
			file = new File(lastBackupFilePath);
		}else {
			file = StorageUtil.createBackupFile(this.getActivity(), null, false);
		}
		if(false==file.exists()) return null;
		return Uri.parse("file://"+file.getAbsolutePath());		
	}
}
