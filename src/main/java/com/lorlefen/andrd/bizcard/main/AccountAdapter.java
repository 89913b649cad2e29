package com.lorlefen.andrd.bizcard.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.contact.AccountTypeInfo;

import java.util.List;

/**
 * List adapter that maps a list of accounts to account entry views.
 */
public class AccountAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Raw list. Every element must be an AccountTypeInfo, or getAccount throws a
	 * ClassCastException.
	 */
	private List accounts;
	private LayoutInflater inflater;

	@Override
	public Object getItem(int position) {
		return getAccount(position);
	}

	/**
	 * Constructor for the adaptor. Initializes the list and the inflater
	 * to be used to "inflate" each entry in the list.
	 */
	public AccountAdapter(Context context, List accounts) {
		this.context = context;
		this.accounts = accounts;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	public AccountTypeInfo getAccount(int position) {
		return (AccountTypeInfo) accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay with an account when the list changes.
		return position;
	}
	
	/**
	 * Uses a custom field account_entry.xml to render each view
	 */
	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {

		View responseView = inflater.inflate(R.layout.account_entry, parent, false);

		TextView firstLine = (TextView) responseView
				.findViewById(R.id.firstAccountLine);
		TextView secondLine = (TextView) responseView
				.findViewById(R.id.secondAccountLine);

		ImageView icon = (ImageView) responseView
				.findViewById(R.id.accountIcon);

		AccountTypeInfo account = getAccount(position);
		// Get the name and set it.
		firstLine.setText(account.getName());

		// With an empty label the second line keeps the text given by the freshly inflated layout.
		if (!TextUtils.isEmpty(account.getLabel()))
			secondLine.setText(account.getLabel());

		// Set the icon if there is one.
		Drawable drawable = account.getIcon();
		// The same goes for the icon: a null drawable keeps the layout's default image.
		if (drawable != null)
			icon.setImageDrawable(drawable);

		return responseView;
	}
}
