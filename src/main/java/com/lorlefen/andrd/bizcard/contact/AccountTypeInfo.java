/*
 * Holds an account name together with the type, label and icon taken from its authenticator
 * description. The constructor resolves the label and icon once from the authenticator's package
 * through PackageHelper, and the getters return the stored values.
 */
package com.lorlefen.andrd.bizcard.contact;

import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lorlefen.andrd.bizcard.util.Log;
import com.lorlefen.andrd.bizcard.util.PackageHelper;

public class AccountTypeInfo {
	private static final String TAG = AccountTypeInfo.class.getSimpleName();

	private String 		 name;
    private String       accountType;
    private CharSequence label;
    private Drawable     icon;

    public  AccountTypeInfo(String account, AuthenticatorDescription authDesc, Context context) {
        this.name = account;

        // determine the account type and get the optional label and drawable
        // if provided
        if (authDesc != null) {
	        this.accountType = authDesc.type;
	        String packageName = authDesc.packageName;
            PackageHelper pkgHelper = new PackageHelper(context);

	        // A label id of 0 means the authenticator supplies no label, so an empty string is
	        // stored instead of null.
	        if (authDesc.labelId != 0) {
                this.label = pkgHelper.getText(packageName, authDesc.labelId);

                // A failed lookup is only logged, so getLabel can still return null here.
                if (label == null) Log.e(TAG, "LabelID provided, but label not found");
	        } else {
	            this.label = "";
	        }
	        if (authDesc.iconId != 0) {
	        	this.icon = pkgHelper.getDrawable(packageName, authDesc.iconId);

                if (icon == null)	Log.e(TAG, "IconID provided, but drawable not found");
            } else {
	        	// With no icon id, the platform's default app icon is used.
	        	this.icon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
	        }
        } else {
            // Without a description, the account name doubles as the type, and label and icon stay
            // null.
            this.accountType = account;
        }
    }
    
    public String getName() 			{ return name; }
    public String getType() 			{ return accountType; }
    public CharSequence getLabel() 		{ return label; }
    public Drawable getIcon() 			{ return icon; }

    /**
     * Any list that renders items through toString shows the account name.
     */
    @Override
    public String toString() 			{ return name; }
}
