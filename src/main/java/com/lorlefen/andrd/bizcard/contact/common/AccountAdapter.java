/*
 * Lists the device's accounts for selection, one row each. loadAccounts reads every account from
 * AccountManager. It pairs each account with the authenticator of the same type and wraps the
 * name, that authenticator and the context in an AccountTypeInfo. The adapter holds that list and
 * getView draws each entry's name, optional label and optional icon into the
 * contact_edit_account_entry row.
 */
package com.lorlefen.andrd.bizcard.contact.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.contact.AccountTypeInfo;
import com.lorlefen.andrd.bizcard.util.Log;

import java.util.ArrayList;

/**
 * An adapter for displaying the available accounts.
 */
public class AccountAdapter extends ArrayAdapter {
	private final static String TAG = AccountAdapter.class.getSimpleName();

    /**
     * The list becomes ArrayAdapter's backing data; getView casts every item to AccountTypeInfo,
     * so it must hold only those.
     */
    public AccountAdapter(Context context, ArrayList accounts) {
        super(context, R.layout.contact_edit_account_entry, accounts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is never reused.
        View rowView = inflater.inflate(R.layout.contact_edit_account_entry, parent, false);
        TextView topView = (TextView) rowView.findViewById(R.id.firstAccountLine);
        TextView bottomView = (TextView) rowView.findViewById(R.id.secondAccountLine);
        ImageView icon = (ImageView) rowView.findViewById(R.id.accountIcon);
        AccountTypeInfo data = (AccountTypeInfo)getItem(position);

        topView.setText(data.getName());
        // A null or empty label leaves the second line as the layout defines it.
        if (!TextUtils.isEmpty(data.getLabel())) {
            bottomView.setText(data.getLabel());
        }
        Drawable accountIcon = data.getIcon();
        // Without an icon the ImageView keeps the layout's own drawable.
        if (accountIcon != null) {
            icon.setImageDrawable(accountIcon);
        }

        return rowView;
    }

    /**
     * Returns one AccountTypeInfo per account, in AccountManager's order; with no accounts the
     * list is empty. Both AccountManager calls go to the same context.
     */
    static public ArrayList loadAccounts(Context context) {
		/* get all account names */
        Account[] accounts = AccountManager.get(context).getAccounts();
		/* init our list of accounts */
		ArrayList accountInfos = new ArrayList();
		/* get all account types */
		AuthenticatorDescription[] authenticators = AccountManager.get(context).getAuthenticatorTypes();

		/* iterate over each account name */
		for(int i = 0; i < accounts.length; i++){
				/* get the name and type of this account */
			String name = accounts[i].name;
			String type = accounts[i].type;
				/* update our list */
			AccountTypeInfo typeInfo = new AccountTypeInfo(
					name,
					findAuthenticator(type, authenticators),
					context
			);

			accountInfos.add(typeInfo);
		}
        return accountInfos;
    }

	/**
	 * Linear search that returns the first authenticator whose type equals the account's type. If
	 * none matches, it logs an error and returns null, and that null is passed on into
	 * AccountTypeInfo.
	 */
	static private AuthenticatorDescription findAuthenticator(String type, AuthenticatorDescription[] authenticators) {
		/* iterate over each type */
		for(int j = 0; j < authenticators.length; j++){
				/* check to see if this matches the account */
			if(authenticators[j].type.equals(type)){
				/* success, get the account type */
				return authenticators[j];
			}
		}
		Log.e(TAG, "Unable to find matching authenticator");
		return null;
	}
}
