package com.lorlefen.andrd.bizcard.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.Styleable;

/**
 * An icon and a text button in one view, inflated from one of three layouts chosen by the style
 * attribute.
 */
public class MainMenuButton extends RelativeLayout {
    private boolean isLandscape = false;
    private String buttonStyle; 
    private ImageView icon;
    private Button titleButton;

    /**
     * Constructor for the layout. It parses the custom attributes defined
     * in the XML and adds them to the layout. Afterwards, the properties
     * can be changed inside java.
     */
    public MainMenuButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        //This step is to parse the attributes
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ImageTextButtonOptions, 0, 0);
        
        // Get the standard android attributes
        Drawable androidDrawable = a.getDrawable(1);
        // The indexes are positions in Styleable.ImageTextButtonOptions. Reordering that array
        // changes which value each read gets.
        String androidLabel = a.getString(0);
        
        // Get the layout style to use
        String style = a.getString(2);
        
        // All values are read before recycle(), because the TypedArray must not be used after it.
        a.recycle();
        
        if (!TextUtils.isEmpty(style)) {
        	this.buttonStyle = style;
        }
        
        LayoutInflater inflaterService = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Any style starting with "left" gets a left layout, with left_promo the only special
        // case. A null or any other style gets the centered layout.
        if (buttonStyle!=null && buttonStyle.startsWith("left")) {
        	if (buttonStyle.equals("left_promo"))
        		inflaterService.inflate(R.layout.button_imagetext_left_promo, this, true);
        	else
        		inflaterService.inflate(R.layout.button_imagetext_left, this, true);
        }
        else {
        	inflaterService.inflate(R.layout.button_imagetext_centered, this, true);
        }
        
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        isLandscape = display.getWidth() > display.getHeight();

        //Initialize the icon image
        icon = (ImageView) this.getChildAt(0);
        // Relies on the inflated layout having the ImageView as its first child and the Button as
        // its second. Another order fails with a ClassCastException.
        icon.setImageDrawable(androidDrawable);
        
        titleButton = (Button) this.getChildAt(1);
        titleButton.setText(androidLabel);
    }

    /**
     * Special constructor to maintain compatibility with
     * the default constructor.
     */
    public MainMenuButton(Context context) {
        this(context, (AttributeSet) null);
    }

    public void setImageSrc(int resId) {          
        icon.setImageResource(resId);
    }

    public void setTitleText(String titleText) {
        this.titleButton.setText(titleText);
    }
    
    /**
     * Only stores the style. The layout picked in the constructor is not inflated again.
     */
    public void setBtnStyle(String style) {
    	this.buttonStyle = style;
    }
    
}
