package com.lorlefen.andrd.bizcard.contact.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.db.ContactFieldType;
import com.lorlefen.andrd.bizcard.dto.CardDetailParcel;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;
import com.lorlefen.andrd.bizcard.dto.CardTextUtil;
import com.lorlefen.andrd.bizcard.dto.Category;
import com.lorlefen.andrd.bizcard.dto.CategorySection;
import com.lorlefen.andrd.bizcard.dto.SectionItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Displays a list of details for the user to edit. The hosting activity implements {@link com.lorlefen.andrd.bizcard.contact.common.SaveCallback}
 * to be notified when the contact is saved. Backs all of its data with a {@link com.lorlefen.andrd.bizcard.dto.CardDetailParcel}.
 */
public class FragmentContactEdit extends Fragment {
	private static final String TAG = FragmentContactEdit.class.getSimpleName();
	private ViewGroup container;
	private CardDetailParcel cardDetail;
	/**
	 * Chooses the save path in save: true saves through saveCard, false inserts or updates
	 * a contact.
	 */
	private boolean myCard = false;
	/**
	 * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is not
	 * attached.
	 */
	private SaveCallback listener = null;

    final Handler handler = new Handler();



	public void setMyCard(boolean myCard) {
		this.myCard = myCard;
	}

	public void setCardDetail(CardDetailParcel cardDetail) {
		this.cardDetail = cardDetail;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException unless the host activity implements SaveCallback.
		listener = (SaveCallback)activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// A ContactSaver created after detach receives a null listener.
		listener = null;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.contact_edit_fragment, group, false);

		// Root of every section view; populateSections fills it and collectValues walks it.
		container = (ViewGroup) view.findViewById(R.id.contact_container);

		// Without this the fragment never receives onCreateOptionsMenu.
		setHasOptionsMenu(true);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.card_edit_main, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menuEditDiscard:	//user has hit discard button in menu
				getActivity().setResult(Activity.RESULT_CANCELED);
				getActivity().finish();
				break;
			default:
				break;
		}
		// Every item is reported as handled, so none reach the activity's own handler.
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Copies the current field text into cardDetail before parceling, so edits survive
		// recreation. cardDetail must be set before state is saved.
		cardDetail.setDetails(collectValues());
		bundle.putParcelable("cardDetail", cardDetail);
		bundle.putBoolean("myCard", myCard);
	}

	@Override
	public void onViewStateRestored(Bundle bundle) {
		super.onViewStateRestored(bundle);

		// A saved parcel replaces any card detail given through setCardDetail; the flag falls back
		// to false when absent.
		if(null != bundle) {
			if(null != bundle.getParcelable("cardDetail")) {
				cardDetail = bundle.getParcelable("cardDetail");
			}
			myCard = bundle.getBoolean("myCard", false);
		}

		//draw the contact
		if(null != cardDetail) {
			// Runs on first display too, when the bundle is null; nothing is drawn until a card
			// detail is available.
			populateSections(
					cardDetail,
					container,
					LayoutInflater.from(getActivity()));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 1 with result code 1 saves, and it saves cardDetail as it stands,
		// without reading the fields first.
		switch(requestCode) {
			case 1:
				if(resultCode == 1) {
					//do save
					new ContactSaver(this, cardDetail, listener).saveCardImagesAndContact();
				}
				break;
		}
	}

	public void save() {
		// Fields are read before the saver is built, so it sees the current text.
		cardDetail.setDetails(collectValues());
		/**
		 * Instantiate the ContactSaver
		 */
		ContactSaver saver = new ContactSaver(this, cardDetail, listener);
		/**
		 * Do the saves
		 */
		if(!myCard) {
			// A negative card id goes through account selection; any other id updates the existing
			// card.
			if(cardDetail.getCardId() < 0) {
				saver.startAccountSelection();

			} else {
				saver.updateCard();
			}
		} else {
			saver.saveCard();
		}
	}

	View.OnDragListener itemDropListener = null;
	View.OnDragListener itemScrollListener = null;
	View.OnDragListener titleScrollListener = null;
	View.OnDragListener sectionDropListener = null;
	View.OnLongClickListener categoryLongClickListener = null;

	/**
	 * Each listener is built once and reused. It keeps the sections array from the first call, so
	 * a later call with a different array does not reach it.
	 */
	private void initListeners(LayoutInflater inflater, final ViewGroup[] sections) {
		if(sectionDropListener == null) {
			sectionDropListener = new SectionDropListener(this, inflater, sections);
		}
		if(itemScrollListener == null) {
			itemScrollListener = new AutoScrollDragListener(this, sections, false);
		}
		if(titleScrollListener == null) {
			titleScrollListener = new AutoScrollDragListener(this, sections, true);
		}
		if(categoryLongClickListener == null) {
			categoryLongClickListener = new ItemLongClickListener(this);
		}
		if(itemDropListener == null) {
			itemDropListener = new ItemDropListener(this, inflater, sections);
		}
	}

	/**
	 * Add sections of contact items to a given contact, pulling data from the given CardDetailParcel.
	 *
	 * @param details these details will be used to fill out this contact's detail.
	 * @param group the view to which the sections are added
	 * @param inflater
	 */
	private void populateSections(CardDetailParcel details, ViewGroup group, LayoutInflater inflater) {

		//get all the section items for cardDetail
		final List<SectionItem> sections = CardTextUtil.buildSections(details.getDetails());
		Activity activity = getActivity();

		// One slot per Category, indexed by ordinal. A null slot marks a category with no section
		// yet; the second loop fills it.
		ViewGroup[] sectionGroups = new ViewGroup[Category.values().length];
		for(int i=0; i < sectionGroups.length; i++) {
			sectionGroups[i] = null;
		}

		//create the shared listeners
		initListeners(inflater, sectionGroups);

		for(SectionItem sectionItem : sections) {
			//add a group for this section
			//get a section, inflate its title and add to this scroller
			ViewGroup sectionGroup = (ViewGroup) inflater.inflate(R.layout.contact_edit_list_entry, group, false);

			//set listeners on title bars and labels
			View title = sectionGroup.findViewById(R.id.contactSectionTitleBar);
			title.setOnDragListener(titleScrollListener);

			TextView label = (TextView) sectionGroup.findViewById(R.id.contactSectionLabel);
			label.setOnDragListener(sectionDropListener);
			//add it to the page
			group.addView(sectionGroup);
			// A second section of the same category overwrites the slot, while the earlier view
			// stays in the group.
			sectionGroups[sectionItem.getSection().getCategory().ordinal()] = sectionGroup;

			// A category not listed here gets a group and title listeners but no label, entries or
			// add button.
			switch(sectionItem.getSection().getCategory()) {
				case NAME:
				case TITLE:
				case PHONE:
				case ADDRESS:
				case EMAIL:
				case ORG:
				case WEBSITE:
				case OTHER:
				case IM:
				case SOCIAL:
					TextView textView = (TextView) sectionGroup.findViewById(R.id.contactSectionLabel);
					textView.setText(sectionItem.getSection().getCategory().getLabel());

					// Assumes every section of these categories is a CategorySection.
					for (CardDetailValuePair valuePair : ((CategorySection) sectionItem.getSection()).getValues()) {

						//create a component for this group
						View entry = inflater.inflate(R.layout.contact_edit_list_entry_component, sectionGroup, false);
						// collectValuesFrom reads any tagged ViewGroup as an entry and casts its
						// tag to CardDetailValuePair, so only entry views may carry a tag.
						entry.setTag(valuePair);
						sectionGroup.addView(entry);

						// Set the value text
						final EditText valueField = ((EditText) entry.findViewById(R.id.contactItemValue));
						// Keeps values such as addresses editable over several lines.
						valueField.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
						valueField.setSingleLine(false);
						valueField.setText(valuePair.getValue());

						//set the delete button to remove the item from the section
						View remove = entry.findViewById(R.id.contactItemDelete);
						remove.setOnClickListener(new RemoveViewClickListener(this, sectionGroup, entry));

						//make the change category button move to a new section
						final View categoryButton = entry.findViewById(R.id.contactChangeCategory);
						categoryButton.setOnClickListener(
								createCategoryListener(
										sectionItem.getSection().getCategory(), valueField, sectionGroup,
										(ViewGroup) entry, activity, inflater, sectionGroups,
										categoryButton, valuePair));
						categoryButton.setOnLongClickListener(categoryLongClickListener);

						//set listeners on the everything
						entry.setOnDragListener(itemScrollListener);
						categoryButton.setOnDragListener(itemDropListener);
						valueField.setOnDragListener(itemDropListener);
						remove.setOnDragListener(itemDropListener);

						// A null type, or one not offered for the category, leaves the spinner on
						// its first entry.
						setupTypeSpinner(activity, sectionItem.getSection().getCategory(), valuePair.getValueType(), valueField, entry);
					}

					//set listener on section add button
					bindAddButton(activity, inflater, sectionGroup, sectionItem.getSection().getCategory(), sectionGroups);
			}
		}

		//add any missing categories
		for(Category category : Category.values()) {
			//skip those that we have
			if(sectionGroups[category.ordinal()] != null)
				continue;

			ViewGroup sectionGroup = (ViewGroup) inflater.inflate(R.layout.contact_edit_list_entry, group, false);
			View title = sectionGroup.findViewById(R.id.contactSectionTitleBar);
			title.setOnDragListener(titleScrollListener);

			TextView label = (TextView) sectionGroup.findViewById(R.id.contactSectionLabel);
			label.setOnDragListener(sectionDropListener);
			// Keeps sections in ordinal order: insert at the ordinal when the group has at least
			// that many children, else append. Example: ordinal 3 with 5 children goes to position
			// 3; ordinal 7 with 2 children is appended at position 2.
			sectionGroups[category.ordinal()] = sectionGroup;
			//remainder groups must be properly ordered!
			if(group.getChildCount() < category.ordinal()) {
				group.addView(sectionGroup);
			} else {
				group.addView(sectionGroup, category.ordinal());
			}
			TextView textView = (TextView) sectionGroup.findViewById(R.id.contactSectionLabel);
			textView.setText(category.getLabel());

			bindAddButton(activity, inflater, sectionGroup, category, sectionGroups);
		}
	}

	/**
	 * Set the hint of the value field and, where the category has value types, fill the type spinner.
	 * For other categories the spinner is hidden.
	 * @param context Context
	 * @param category Category the category of the item
	 * @param valueType ContactFieldType The value type of the item
	 * @param valueField EditText the value field of the item
	 * @param view View that holds all sub sections of this view, including the spinner.
	 */
	private void setupTypeSpinner(Context context, Category category, ContactFieldType valueType, EditText valueField, View view) {
		// Create the spinner
		if(category == Category.PHONE) {
			valueField.setHint("Phone");

			Spinner spinner = (Spinner) view.findViewById(R.id.contactItemType);
			ContactFieldType[] types = new ContactFieldType[]{ContactFieldType.PHONE_MOBILE, ContactFieldType.PHONE_HOME, ContactFieldType.PHONE_WORK, ContactFieldType.PHONE_FAX, ContactFieldType.PHONE_OTHER};
			spinner.setAdapter(new TypeSpinnerAdapter(context, Arrays.asList(types)));

			// With no match the selection stays at index 0, and that first type is what applyType
			// and collectValuesFrom will read.
			if(valueType != null) {
				for(int i = 0; i < types.length; i++) {
					if(types[i].equals(valueType)) {
						spinner.setSelection(i);
						break;
					}
				}
			}

		}
		else if(category == Category.EMAIL) {
			valueField.setHint("Email");

			Spinner spinner = (Spinner) view.findViewById(R.id.contactItemType);
			ContactFieldType[] types = new ContactFieldType[]{ContactFieldType.EMAIL_WORK, ContactFieldType.EMAIL_OTHER};
			spinner.setAdapter(new TypeSpinnerAdapter(context, Arrays.asList(types)));

			if(valueType != null) {
				for(int i = 0; i < types.length; i++) {
					if(types[i].equals(valueType)) {
						spinner.setSelection(i);
						break;
					}
				}
			}

		} else if(category == Category.ADDRESS) {
			valueField.setHint("Address");

			Spinner spinner = (Spinner) view.findViewById(R.id.contactItemType);
			ContactFieldType[] types = new ContactFieldType[]{ContactFieldType.ADDR_WORK, ContactFieldType.ADDR_OTHER};
			spinner.setAdapter(new TypeSpinnerAdapter(context, Arrays.asList(types)));

			if(valueType != null) {
				for(int i = 0; i < types.length; i++) {
					if(types[i].equals(valueType)) {
						spinner.setSelection(i);
						break;
					}
				}
			}
		} else if(category == Category.SOCIAL) {
			valueField.setHint("Social Id");
			// Set up the spinner
			Spinner spinner = (Spinner) view.findViewById(R.id.contactItemType);
			ContactFieldType[] types = new ContactFieldType[]{ContactFieldType.SOCIAL_FACEBOOK, ContactFieldType.SOCIAL_LINKEDIN, ContactFieldType.SOCIAL_TWITTER, ContactFieldType.SOCIAL_OTHER};
			spinner.setAdapter(new TypeSpinnerAdapter(context, Arrays.asList(types)));

			if(valueType != null) {
				for(int i = 0; i < types.length; i++) {
					if(types[i].equals(valueType)) {
						spinner.setSelection(i);
						break;
					}
				}
			}
		} else if(category == Category.IM) {
			valueField.setHint("IM Id");

			Spinner spinner = (Spinner) view.findViewById(R.id.contactItemType);
			ContactFieldType[] types = new ContactFieldType[]{ContactFieldType.IM_SKYPE, ContactFieldType.IM_GTALK, ContactFieldType.IM_OTHER};
			spinner.setAdapter(new TypeSpinnerAdapter(context, Arrays.asList(types)));

			if(valueType != null) {
				for(int i = 0; i < types.length; i++) {
					if(types[i].equals(valueType)) {
						spinner.setSelection(i);
						break;
					}
				}
			}
		}
		else {
			Spinner spinner = (Spinner) view.findViewById(R.id.contactItemType);
			// GONE is the state that applyType and collectValuesFrom test in order to fall back to
			// a category-based or stored type.
			spinner.setVisibility(View.GONE);

			if(category == Category.NAME) {
				valueField.setHint("Name");
			}
			else if(category == Category.TITLE) {
				valueField.setHint("Title");
			}
			else if(category == Category.ORG) {
				valueField.setHint("Company");
			}
			else if(category == Category.WEBSITE) {
				valueField.setHint("Web Address");
			}
		}
	}

	private View.OnClickListener createCategoryListener(Category oldCategory, EditText contactItemValue, ViewGroup oldSection, ViewGroup contactItem, Context context, LayoutInflater inflater, ViewGroup[] sections, View categoryButton, CardDetailValuePair valuePair) {
		return new MoveMenuListener(this, categoryButton, oldCategory, contactItemValue, oldSection, contactItem, context, inflater, sections, valuePair);
	}

	/**
	 * A visible spinner supplies the selected type. A hidden one maps NAME, TITLE, ORG and WEBSITE
	 * to fixed types and everything else to OTHER.
	 */
	void applyType(View view, CardDetailValuePair detail, Category category) {
		Spinner spinner = (Spinner) view.findViewById(R.id.contactItemType);
		if(spinner.getVisibility() == View.VISIBLE) {
			detail.setValueType((ContactFieldType) spinner.getSelectedItem());
		} else {
			switch(category) {
				case NAME:
					detail.setValueType(ContactFieldType.NAME);
					break;
				case TITLE:
					detail.setValueType(ContactFieldType.TITLE);
					break;
				case ORG:
					detail.setValueType(ContactFieldType.ORGANIZATION);
					break;
				case WEBSITE:
					detail.setValueType(ContactFieldType.WEBSITE);
					break;
				default:
					detail.setValueType(ContactFieldType.OTHER);
					break;
			}
		}
	}

	/**
	 * Add a new item view component to a section.
	 * @param context
	 * @param category
	 * @param inflater
	 * @param section - the view to which we will add the new item view component. This is not the
	 *                holding section.
	 * @param sections - all listed sections for this view.
	 * @param index - optional position of the new component in the section
	 * @return the new item view component
	 */
	View addComponentView(Context context, Category category, LayoutInflater inflater, ViewGroup section, ViewGroup[] sections, Integer... index) {

		View newComponent = inflater.inflate(R.layout.contact_edit_list_entry_component, section, false);

		// Only the first index is used; an explicit null array appends like no index.
		if(index == null || index.length == 0) {
			section.addView(newComponent);
		} else {
			section.addView(newComponent, index[0]);
		}

		CardDetailValuePair newValuePair = new CardDetailValuePair();
		newValuePair.setSide(0);
		newComponent.setTag(newValuePair);
		EditText valueField = ((EditText) newComponent.findViewById(R.id.contactItemValue));
		valueField.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		valueField.setSingleLine(false);


		//set the delete button to remove the item from the section
		View remove = newComponent.findViewById(R.id.contactItemDelete);
		remove.setOnClickListener(new RemoveViewClickListener(this, section, newComponent));

		//create option to change category
		View categoryButton = newComponent.findViewById(R.id.contactChangeCategory);
		categoryButton.setOnClickListener(createCategoryListener(category, valueField, section, (ViewGroup) newComponent, context, inflater, sections, categoryButton, newValuePair));

		categoryButton.setOnLongClickListener(categoryLongClickListener);

		//set listeners on the everything
		newComponent.setOnDragListener(itemScrollListener);
		categoryButton.setOnDragListener(itemDropListener);
		valueField.setOnDragListener(itemDropListener);
		remove.setOnDragListener(itemDropListener);

		// Passing a null type selects the first entry. applyType then copies it into the pair, so
		// a new pair never starts with a null type.
		setupTypeSpinner(context, category, null, valueField, newComponent);
		applyType(newComponent, newValuePair, category);

		return newComponent;
	}

	/**
	 * Adds an OnClickListener to the 'add more fields' button
	 * @param activity
	 * @param inflater
	 * @param sectionGroup the section holding the button
	 * @param category
	 * @param sections
	 */
	private void bindAddButton(Context activity, LayoutInflater inflater, ViewGroup
			sectionGroup, Category category, ViewGroup[] sections) {
		//set listener on section add button
		View addButton = sectionGroup.findViewById(R.id.contactItemAdd);

		addButton.setOnClickListener(new AddItemClickListener(this, activity, category, inflater, sectionGroup, sections));
	}

	/* Collect the current non-empty values, and return them as a list of CardDetailValuePair
	 */
	public List collectValues() {
		// Raw list of CardDetailValuePair, in view order, for setDetails.
		ArrayList<CardDetailValuePair> result = new ArrayList<CardDetailValuePair>();

		collectValuesFrom(result, container);
		// Labels have no section here, and a saved card's details are replaced as a whole.
		for(CardDetailValuePair pair : (List<CardDetailValuePair>) cardDetail.getDetails()) {
			if(pair.getValueType() == ContactFieldType.LABEL) result.add(pair);
		}

		return result;
	}

	/**
	 * Untagged children are searched recursively. A tagged ViewGroup is read as one entry, and
	 * only its direct children are checked; the last EditText found wins.
	 */
	private void collectValuesFrom(List result, ViewGroup scrollView) {
		//Iterate over each child, and add values to the list
		for(int i = 0; i < scrollView.getChildCount(); i++) {
			final View section = scrollView.getChildAt(i);

			// Section group
			final Object groupTag = section.getTag();

			if(groupTag == null) {
				//next
				if(section instanceof ViewGroup) {
					collectValuesFrom(result, (ViewGroup) section);
				}
			} else if(section instanceof ViewGroup) {
				final ViewGroup sectionGroup = (ViewGroup) section;
				//add value to results
				final CardDetailValuePair pair = (CardDetailValuePair) groupTag;
				ContactFieldType type = null;
				String value = null;

				for(int j = 0; j < sectionGroup.getChildCount(); j++) {
					View child = sectionGroup.getChildAt(j);

					if(child instanceof EditText) {
						value = ((EditText) child).getText().toString();
					} else if(child instanceof Spinner && child.getVisibility() != View.GONE) {
						type = (ContactFieldType) ((Spinner) child).getSelectedItem();
					}
				}
				// Empty fields are dropped entirely; whitespace-only text is kept.
				if(!TextUtils.isEmpty(value)) {
					//if no type was selected, use the type stored in the pair
					if(type == null) {
						if(pair.getValueType() != null) {
							type = pair.getValueType();
						} else {
							type = ContactFieldType.OTHER;
						}
					}

					// Builds a new pair rather than returning the tag, copying side and rect from
					// it.
					CardDetailValuePair resultPair = new CardDetailValuePair(pair.getSide(), type, value);

					resultPair.setRect(pair.getRect());
					result.add(resultPair);
				}
			}
		}
	}

}
