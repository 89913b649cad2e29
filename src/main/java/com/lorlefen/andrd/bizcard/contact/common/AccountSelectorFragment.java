/*
 * Builds the account list from AccountAdapter.loadAccounts and checks the rows whose names appear
 * in AppUtils.getSelectedAccounts, so the last choice is shown again. On OK it walks the checked
 * positions and saves their names in list order. Both loops work by position, taking row i as
 * accounts.get(i) and as accountList.getItemAtPosition(i).
 */
package com.lorlefen.andrd.bizcard.contact.common;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.contact.AccountTypeInfo;
import com.lorlefen.andrd.bizcard.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists the device's accounts for the user to pick the ones a contact is saved to. OK stores the
 * picked names, comma-joined, under preference_selected_account and finishes with result 1;
 * Cancel finishes with RESULT_CANCELED and stores nothing.
 */
public class AccountSelectorFragment extends Fragment implements View.OnClickListener {
	private ListView accountList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
		View view = inflater.inflate(R.layout.contact_edit_account_selector, group, false);
		ArrayList accounts = AccountAdapter.loadAccounts(getActivity());
		accountList = (ListView) view.findViewById(R.id.accountList);
		accountList.setAdapter(new AccountAdapter(getActivity(), accounts));

		// the accounts chosen last time start checked
		Set<String> selected = AppUtils.getSelectedAccounts(getActivity());
		for (int i = 0; i < accounts.size(); i++) {
			// A stored name that matches no account checks nothing, so it is dropped at the next
			// OK.
			accountList.setItemChecked(i, selected.contains(((AccountTypeInfo) accounts.get(i)).getName()));
		}
		view.findViewById(R.id.accountOk).setOnClickListener(this);
		view.findViewById(R.id.accountCancel).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		Activity activity = getActivity();
		if (v.getId() == R.id.accountOk) {
			List<String> names = new ArrayList<String>();
			SparseBooleanArray checked = accountList.getCheckedItemPositions();
			for (int i = 0; i < accountList.getCount(); i++) {
				// checked.get(i) is false for unchecked rows and for rows never touched, so only
				// checked accounts are collected.
				if (checked.get(i)) {
					names.add(((AccountTypeInfo) accountList.getItemAtPosition(i)).getName());
				}
			}
			PreferenceManager.getDefaultSharedPreferences(activity).edit()
					.putString("preference_selected_account", TextUtils.join(",", names)).commit();
			// The result code is 1, not RESULT_OK (-1), so a caller must test for 1.
			activity.setResult(1);
		} else {
			activity.setResult(Activity.RESULT_CANCELED);
		}
		activity.finish();
	}
}
