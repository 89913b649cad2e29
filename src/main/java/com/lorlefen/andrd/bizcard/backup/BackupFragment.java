/*
 * Runs the backup screen: a yes/no prompt, then a directory picker launched for result, then a
 * progress view driven by CardBackupTask. updateView reads the state field, the counters and
 * backupFilePath, swaps the prompt for the progress container and writes the status text for the
 * current state. The fragment is retained, so the task and its state outlive activity recreation
 * and onResume redraws from them. The task is cancelled if the view or the fragment goes away
 * while it is running.
 */
package com.lorlefen.andrd.bizcard.backup;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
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

import java.io.File;

/**
 * A fragment to perform the backup prompts.
 */
public class BackupFragment extends Fragment {
    static final String logTag = BackupFragment.class.getSimpleName();
        
    ContentResolver contentResolver;
    
    String selectedPath;
    String backupFilePath;
    
    final String lineSeparator = System.getProperty("line.separator");
    
    /**
     * Created once with the fragment; because the fragment is retained, the same task instance is
     * kept across rotation.
     */
    final CardBackupTask backupTask = new CardBackupTask(this);
        
    BackupStatus state = BackupStatus.NONE;
    int totalCount = 0;
    int processedCount = 0;
    /**
     * Multiplied by processedCount to get the progress bar value; for example, 7 cards at 12.5
     * gives 87.5, truncated to 87.
     */
    float progressStep = 0.0f;
        
    private View.OnClickListener cancelListener = new CancelBackupClickListener(this);
    private View.OnClickListener okListener = new FinishClickListener(this);
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) 
    {
        super.onAttach(activity);
        // Refreshed on each attach, so after a retained fragment is re-attached it belongs to the
        // current activity.
        contentResolver = activity.getContentResolver();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A retained fragment is not destroyed on a configuration change, so this cancels a
        // running task only when the fragment really goes away.
        if (state == BackupStatus.RUNNING) {
            backupTask.cancel();
        }
    }
    
    final void updateView() {
        // With no view nothing can be drawn, so a running backup is cancelled before returning.
        if (this.getView() == null) {
            if (state == BackupStatus.RUNNING) {
                backupTask.cancel();
            }
            return;
        }
        final View prompt = this.getView().findViewById(R.id.backup_card_prompt);
        final View progressContainer = this.getView().findViewById(R.id.backup_card_progress);
        final ProgressBar progressbar;
        final TextView status;
        // In NONE the prompt stays as inflated; every other state hides it and shows the progress
        // container.
        if (state != BackupStatus.NONE) {
            prompt.setVisibility(View.GONE);
            progressContainer.setVisibility(View.VISIBLE);
            progressbar = (ProgressBar) this.getView().findViewById(R.id.backup_card_progressbar);
            status = (TextView) this.getView().findViewById(R.id.backup_card_status);
            switch (state) {
            case RUNNING:
                this.getView().findViewById(R.id.backup_card_cancel).setVisibility(View.VISIBLE);
                ((Button) this.getView().findViewById(R.id.backup_card_cancel)).setOnClickListener(cancelListener);
                progressbar.setProgress((int) (processedCount * progressStep));
                // Once every card is counted, for example 20 of 20, the text adds that the file is
                // being compressed.
                if (processedCount < totalCount) {
                    status.setText("Backed up " + processedCount + " of " + totalCount);
                }
                else {
                    status.setText("Backed up " + processedCount + " of " + totalCount + ". Compressing file. Please Wait...");
                }
                break;
            case CANCELED:
            // All end states hide the cancel button and show OK, which finishes the activity.
            case FINISHED_WITH_ERRORS:
            case FINISHED_WITHOUT_ERRORS:
            case NO_CARDS_FOUND:
                this.getView().findViewById(R.id.backup_card_cancel).setVisibility(View.GONE);
                this.getView().findViewById(R.id.backup_card_ok).setVisibility(View.VISIBLE);
                ((Button) this.getView().findViewById(R.id.backup_card_ok)).setOnClickListener(okListener);
                if (state == BackupStatus.NO_CARDS_FOUND) {
                    status.setText("No cards found. Nothing to backup.");
                }
                else if (state == BackupStatus.FINISHED_WITH_ERRORS) {
                    status.setText("Backup operation failed. You may choose to send application logs to help fix this issue (from the Help menu), or continue");
                }
                else if (state == BackupStatus.FINISHED_WITHOUT_ERRORS) {
                    // backupFilePath must already be set when this state is reached; its absolute
                    // path is saved as the last backup file in the default preferences.
                    final File backupFile = new File(backupFilePath);
                    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    final SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("preferences_last_backup_file", backupFile.getAbsolutePath()).commit();
                    
                    // If the file sits directly in the external storage root, the text says sdcard
                    // root; otherwise it names only the parent directory.
                    status.setText(
                        new StringBuilder().append("Backup finished successfully. A backup file with the name ").append(backupFile.getName()).append(" has been created in ")
                        .append(backupFile.getParentFile().equals(Environment.getExternalStorageDirectory()) ? " your sdcard root " : backupFile.getParentFile().getName())
                        .append(" directory. It is recommended that you sync this backup file to the cloud using other apps on your device. Use the share icon on the toolbar to get a list of apps you can use with the backup file.").toString());
                }
                else if (state == BackupStatus.CANCELED) {
                    status.setText("Backup operation cancelled");
                }
                break;
            }
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_backup_card, container, false);

        ((Button) view.findViewById(R.id.backup_card_yes)).setOnClickListener(new ChooseDirClickListener(this));
        ((Button) view.findViewById(R.id.backup_card_no)).setOnClickListener(new NoClickListener(this));
        return view;
    }
            
    @Override
    public void onResume() {
         super.onResume();
         // Redraws from the retained state, so a recreated view shows the same progress or result.
         updateView();
     }    
    
    @Override
    public void onActivityResult(final int requestCode, int resultCode,
          Intent data)
    {
       Log.v(logTag, "activity result obtained : " + resultCode);
  
       switch(requestCode)
       {
       // Request code 1 is the one ChooseDirClickListener uses to start the file browser.
       case 1:
           // 401: a directory was selected, 402: nothing was selected
           switch(resultCode)
           {
           // Only 401 and 402 are handled; any other result code leaves the state and the view
           // unchanged.
           case 402:
               Log.v(logTag, "No file selected");
               AppUtils.showErrorMessage(getActivity(), "No directory was selected.");
               state = BackupStatus.CANCELED;
               updateView();
               break;
           // The state and view switch to running first, and the chosen path is read from the
           // result before the task is started.
           case 401:
               state = BackupStatus.RUNNING;
               updateView();
               selectedPath = data.getStringExtra("selectedPath");
               backupTask.execute();
               break;
           }
           break;
  
       default:
          super.onActivityResult(requestCode, resultCode, data);
       }
    }
}
