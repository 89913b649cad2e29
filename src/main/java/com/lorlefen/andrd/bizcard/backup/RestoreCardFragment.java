/*
 * Runs the restore screen. The user confirms a warning and picks a backup file through the file
 * browser, then RestoreBackupTask runs while this fragment shows progress and the outcome. The
 * task is built with a reference to this fragment. The package-private fields hold the restore's
 * state, and refreshStatus redraws the view from them. The instance is retained across activity
 * recreation. onResume redraws from the kept state, and onDestroy or a missing view cancels a
 * running task.
 */
package com.lorlefen.andrd.bizcard.backup;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.util.AppUtils;
import com.lorlefen.andrd.bizcard.util.Log;

public class RestoreCardFragment extends Fragment {
	static final String TAG = RestoreCardFragment.class.getSimpleName();
	/**
	 * Taken in onAttach, so it is null until the fragment is attached to an activity.
	 */
	ContentResolver contentResolver;
	/**
	 * Created once per instance; because the instance is retained, the same task survives activity
	 * recreation.
	 */
	final RestoreBackupTask restoreTask = new RestoreBackupTask(this);
	
	RestoreState state = RestoreState.NONE;
	boolean restoring = false;
	int totalCount = 0;
	int processedCount = 0;
	/**
	 * Multiplier from processedCount to progress bar units; for example, 40 processed with a
	 * factor of 2.5 sets the bar to 100.
	 */
	float progressFactor = 0;
	/**
	 * Taken from the selectedPath extra of the file browser result, just before the task is
	 * executed.
	 */
	String selectedPath;	
	
	private View.OnClickListener cancelListener = new CancelRestoreListener(this);
	private View.OnClickListener okListener = new ConfirmFinishListener(this);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps this instance, its task and its state when the activity is recreated, for example
		// on rotation.
		this.setRetainInstance(true);
	}	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		contentResolver = activity.getContentResolver();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (state==RestoreState.RUNNING) restoreTask.cancel();
	}
	
	final void refreshStatus() {
		if(null==getView()) { // view probably been destroyed, try to cancel the task
			if (state==RestoreState.RUNNING) restoreTask.cancel();
			return;
		}		
		View prompt = this.getView().findViewById(R.id.restore_card_prompt);
		View progress = this.getView().findViewById(R.id.restore_card_progress);
		
		// Before a file is chosen, the prompt stays exactly as inflated.
		if (state==RestoreState.NONE) 
			return;
		else { // restore has started, show progress instead of the prompt
			prompt.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);			
		}
		
		ProgressBar pbar = (ProgressBar)this.getView().findViewById(R.id.restore_card_progressbar);
		TextView status = (TextView)this.getView().findViewById(R.id.restore_card_status);
		
		switch (state) {
		case RUNNING :
			this.getView().findViewById(R.id.restore_card_cancel).setVisibility(View.VISIBLE);
			((Button)this.getView().findViewById(R.id.restore_card_cancel)).setOnClickListener(this.cancelListener);
			// The same counts are labelled as restored cards when restoring is true, or as
			// unzipped entries before that.
			if (restoring) {
				pbar.setProgress((int) (this.processedCount*this.progressFactor));
				status.setText("Restored "+this.processedCount + " of " + this.totalCount);
			} else {
				pbar.setProgress((int) (this.processedCount*this.progressFactor));
				status.setText("Unzipped "+this.processedCount + " of " + this.totalCount);
			}
			break;
		case CANCELED :
		case FINISHED_WITH_ERRORS :
		case FINISHED_WITHOUT_ERRORS :
		// Each end state hides Cancel and shows OK, whose listener finishes the activity; only the
		// status text differs.
		case NO_CARDS_FOUND :
			this.getView().findViewById(R.id.restore_card_cancel).setVisibility(View.GONE);
			this.getView().findViewById(R.id.restore_card_ok).setVisibility(View.VISIBLE);
			((Button)(this.getView().findViewById(R.id.restore_card_ok))).setOnClickListener(this.okListener);
			if(state==RestoreState.NO_CARDS_FOUND) {
				status.setText("No cards found. Nothing to restore.");
			} else if (state==RestoreState.FINISHED_WITH_ERRORS) {
				status.setText("Restore operation failed. You may choose to send application logs to help fix this issue (from the Help menu), or continue");
			} else if (state==RestoreState.FINISHED_WITHOUT_ERRORS) {
				status.setText("Restore finished successfully.");
			} else if(state==RestoreState.CANCELED) {
				status.setText("Restore operation cancelled");
			}
		default:
			//doNothing
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_restore_card, container, false);
		((Button)v.findViewById(R.id.restore_card_yes)).setOnClickListener(new BrowseBackupListener(this));
		((Button)v.findViewById(R.id.restore_card_no)).setOnClickListener(new DeclineFinishListener(this));
		((TextView)v.findViewById(R.id.restore_card_prompt_text)).setText("Warning : This action will delete all your current cards and labels "
				+ "and restore backup from your chosen backup file. Do you still wish to continue ?");
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshStatus();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG, "activity result obtained : " + resultCode);
		switch (requestCode) {
			case 1 :
				switch (resultCode) {
					case 401 : // a backup file was selected
						// Set before the task starts, so the view already shows progress and a
						// cancel button.
						state = RestoreState.RUNNING;
						refreshStatus();
						selectedPath = data.getStringExtra("selectedPath");
						restoreTask.execute();
					break;
					case 402 : // nothing was selected
						Log.v(TAG, "No file selected");
						AppUtils.showErrorMessage(this.getActivity(), "No backup file was selected.");
						// Moving to CANCELED makes refreshStatus show the OK button, so the user
						// can leave the screen.
						state = RestoreState.CANCELED;
						refreshStatus();
						break;
				}
				break; // file browser request
			default :
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}	
}
