package com.lorlefen.andrd.bizcard.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.dto.Category;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;
import com.lorlefen.andrd.bizcard.dto.CardTextUtil;
import com.lorlefen.andrd.bizcard.dto.CategorySection;
import com.lorlefen.andrd.bizcard.dto.SectionItem;

import java.util.List;

/**
 * Adapter that displays the sections of a Card with their values and
 * actions (dial, SMS, email, website).
 */
public class CardDetailAdapter extends ArrayAdapter {
    /**
     * Log tag for this adapter.
     */
    private static final String TAG = CardDetailAdapter.class.getSimpleName();

    Context context;
    private LayoutInflater inflater;

    /**
     * The items passed to the superclass are built by CardTextUtil.buildSections, and getView
     * casts each one to SectionItem.
     */
    public CardDetailAdapter(Context context, List sectionItems) {
        super(context, R.layout.card_detail_text_list_entry, CardTextUtil.buildSections(sectionItems));
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is never reused, because value
        // views are appended to the row as children.
        ViewGroup newView = (ViewGroup) inflater.inflate(R.layout.card_detail_text_list_entry,
                parent, false);

        SectionItem sectionItem = (SectionItem) getItem(position);
        TextView sectionLabel = (TextView) newView.findViewById(R.id.cardDetailSectionLabel);

        // Categories that take a label set it and then fall through to the shared code that adds
        // values; NAME, TITLE and ORG enter that code directly.
        switch (sectionItem.getSection().getCategory()) {
        case PHONE:
        case EMAIL:
        case ADDRESS:
        case WEBSITE:
        case SOCIAL:
        case IM:
        case OTHER:
            // simply set the label below to the name of the Category...
            sectionLabel.setText(sectionItem.getSection().getCategory().getLabel());
            // falls through
        case NAME:
        case TITLE:
        case ORG:
            // Name, Title and Org are displayed without a section label...
            if (sectionItem.getSection().getCategory() == Category.NAME
                    || sectionItem.getSection().getCategory() == Category.TITLE
                    || sectionItem.getSection().getCategory() == Category.ORG) {
                // These categories show only their values, so the label view is removed from the
                // layout.
                sectionLabel.setVisibility(View.GONE);
            }

            // for any category that has information to display...
            CategorySection sec = (CategorySection) sectionItem.getSection();
            // Every category handled above must have a CategorySection, or this cast throws.
            List<CardDetailValuePair> valuesAtSecLevel = sec.getValues();
            for (CardDetailValuePair pair : valuesAtSecLevel) {
                // determines the layout for the value that will be added to the
                // view ..default layout is just a TextView...
                int layoutId = R.layout.card_detail_text_list_entry_component;

                // this view implements the CARD-DETAIL TEXT item layout...
                if (sectionItem.getSection().getCategory() == Category.PHONE) {
                    // The phone, email and website layouts must contain their action buttons,
                    // since the listeners below look those buttons up by id.
                    layoutId = R.layout.card_detail_text_list_entry_phone;
                } else if (sectionItem.getSection().getCategory() == Category.EMAIL) {
                    layoutId = R.layout.card_detail_text_list_entry_email;
                } else if (sectionItem.getSection().getCategory() == Category.WEBSITE) {
                    layoutId = R.layout.card_detail_text_list_entry_website;
                }

                // append/add the TextView for the value to the overall view...
                View value = inflater.inflate(layoutId, newView, false);

                // set the value of the TextView to the string for the value
                TextView rowTextValue = (TextView) value.findViewById(R.id.cardDetailItemValue);
                rowTextValue.setText(pair.getValue());

                // this determines the "type" of value to be displayed: work,
                // personal... etc.
                TextView typeOfValue = (TextView) value.findViewById(R.id.cardDetailItemType);
                // The value type label, such as work or personal, comes from the pair itself.
                typeOfValue.setText(pair.getValueType().getLabel());

                // wire up the actions for phone, email and website values
                if (sectionItem.getSection().getCategory() == Category.PHONE) {
                    ImageButton smsSend = (ImageButton) value.findViewById(R.id.cardDetailItemSMSAction);
                    // Each listener holds its own pair, so every button acts on the value of its
                    // own row.
                    smsSend.setOnClickListener(new SmsSendListener(this, pair));
                    ImageButton phoneDial = (ImageButton) value.findViewById(R.id.cardDetailItemPhoneAction);
                    phoneDial.setOnClickListener(new PhoneDialListener(this, pair));
                } else if (sectionItem.getSection().getCategory() == Category.EMAIL) {
                    ImageButton emailSend = (ImageButton) value.findViewById(R.id.cardDetailItemEmailAction);
                    emailSend.setOnClickListener(new EmailSendListener(this, pair));
                } else if (sectionItem.getSection().getCategory() == Category.WEBSITE) {
                    ImageButton websiteView = (ImageButton) value.findViewById(R.id.cardDetailItemBrowserAction);
                    websiteView.setOnClickListener(new WebsiteViewListener(this, pair));
                }
                // add this item/value pair to the view...
                newView.addView(value);
            }
            break;
        // Any other category gets the bare inflated row, with no label text and no values.
        default:
            break;
        }

        return newView; // return the total view with section label and all
                        // values...
    }
}
