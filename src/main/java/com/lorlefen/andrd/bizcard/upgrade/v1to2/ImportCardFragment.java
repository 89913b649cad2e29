/*
 * Shows a prompt offering to import cards, then, once the import starts, a progress panel driven
 * by ImportCardTask. The retained fragment holds the state that the task and the listeners share:
 * status, total, imported and progressStep. The task writes this state and updateViews reads it to
 * choose the buttons and status text. The ContentResolver is taken from the activity on attach and
 * cleared on detach, so the task uses whichever activity is currently attached. onResume redraws
 * the panel after the view is rebuilt, and destroying the fragment while RUNNING asks the task to
 * stop.
 */
package com.lorlefen.andrd.bizcard.upgrade.v1to2;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorlefen.andrd.bizcard.R;

public class ImportCardFragment extends Fragment {
    static final String TAG = ImportCardFragment.class.getSimpleName();

    /**
     * Task performing the import; kept with this retained fragment.
     */
    final ImportCardTask importTask = new ImportCardTask(this);

    ContentResolver resolver;
    /**
     * Stays NONE until the task sets RUNNING; while it is NONE, updateViews leaves the inflated
     * prompt as it is.
     */
    ImportStatus status = ImportStatus.NONE;
    int total = 0;
    int imported = 0;
    /**
     * Progress-bar units per imported card, set by the task to 100 / total; with 3000 cards this
     * is about 0.0333, so 1500 imported sets the progress to 50.
     */
    float progressStep = 0;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // retained across config changes
        this.setRetainInstance(true);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        resolver = activity.getContentResolver();
    }
    @Override
    public void onDetach() {
        super.onDetach();
        resolver = null;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only a running task is told to stop; a task that has already ended needs nothing.
        if (status == ImportStatus.RUNNING) {
            this.importTask.cancel();
        }
    }
    /**
     * Requires the fragment's view to exist, since every lookup goes through getView(); the task
     * calls this from its UI-thread callbacks.
     */
    final void updateViews() {
        View prompt = getView().findViewById(R.id.import_card_prompt);
        View progressPanel = getView().findViewById(R.id.import_card_progress);

        if (status != ImportStatus.NONE) {
            prompt.setVisibility(View.GONE);
            progressPanel.setVisibility(View.VISIBLE);

            ProgressBar progress = (ProgressBar) getView().findViewById(R.id.import_card_progressbar);
            TextView statusText = (TextView) getView().findViewById(R.id.import_card_status);

            switch (status) {
                case FINISHED_WITHOUT_ERRORS:
                case FINISHED_WITH_ERRORS:
                case CANCELED:
                case NO_CARDS_FOUND:
                    // show OK button
                    getView().findViewById(R.id.import_card_cancel).setVisibility(View.GONE);
                    getView().findViewById(R.id.import_card_ok).setVisibility(View.VISIBLE);
                    ((Button) getView().findViewById(R.id.import_card_ok)).setOnClickListener(okListener);

                    if (status == ImportStatus.NO_CARDS_FOUND) {
                        statusText.setText("No scanned contacts found. Nothing to import.");
                    }
                    else if (status == ImportStatus.FINISHED_WITH_ERRORS) {
                        statusText.setText("Import operation failed. You may choose to send application logs to help fix this issue (from the Help menu), or continue");
                    }
                    else if (status == ImportStatus.FINISHED_WITHOUT_ERRORS) {
                        statusText.setText("Import finished successfully.");
                    }
                    else if (status == ImportStatus.CANCELED) {
                        statusText.setText("Import operation cancelled");
                    }
                    break;
                case RUNNING:
                    // show CANCEL button
                    getView().findViewById(R.id.import_card_cancel).setVisibility(View.VISIBLE);
                    ((Button) getView().findViewById(R.id.import_card_cancel)).setOnClickListener(this.cancelListener);

                    // The product is truncated by the int cast: 7 imported × 0.0333 ≈ 0.233, which
                    // sets the progress to 0.
                    progress.setProgress((int) (this.imported * this.progressStep));
                    statusText.setText("Imported " + this.imported + " of " + this.total);
                    break;
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentLayout = inflater.inflate(
                R.layout.activity_import_card, container, false);

        ((Button) contentLayout.findViewById(R.id.import_card_yes))
                .setOnClickListener(new StartImportClickListener(this));
        ((Button) contentLayout.findViewById(R.id.import_card_no))
                .setOnClickListener(new CloseClickListener(this));

        return contentLayout;
    }
    /**
     * Field initialisers run at construction, so both listeners exist before any view is created.
     */
    private View.OnClickListener cancelListener = new CancelImportClickListener(this);

    private View.OnClickListener okListener = new FinishClickListener(this);
    @Override
    public void onResume() {
        super.onResume();

        // updates views only if in right status
        updateViews();
    }
}
