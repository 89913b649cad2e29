/*
 * Edits one new label. save stores a trimmed, non-empty name through LabelWriter and finishes with
 * RESULT_OK. cancel finishes without setting a result.
 */
package com.lorlefen.andrd.bizcard.list;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.db.LabelWriter;

/**
 * Adds a new label. The label list reloads by itself when the label is stored.
 */
public class ActivityLabelEdit extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_label_edit);
	}

	/**
	 * Save button: stores the typed label and finishes. An empty name is refused.
	 */
	public void save(View view) {
		// Trimming first means a name made only of spaces counts as empty and is refused.
		String label = ((EditText) findViewById(R.id.labelEditText)).getText().toString().trim();
		if (TextUtils.isEmpty(label)) {
			Toast.makeText(this, "Enter a label name", Toast.LENGTH_SHORT).show();
			return;
		}
		new LabelWriter().insertLabel(getContentResolver(), label);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * No setResult call, so the caller receives RESULT_CANCELED.
	 */
	public void cancel(View view) {
		finish();
	}
}
