package com.lorlefen.andrd.bizcard.parse;

import com.lorlefen.andrd.bizcard.db.ContactFieldType;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;
import com.lorlefen.andrd.bizcard.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the whole line as a work address when any street type, unit designator, state code or ZIP
 * pattern occurs anywhere in it. The line is never split into street, city and state parts.
 */
public class AddressParser implements CardLineParser {
	private final static String TAG = AddressParser.class.getSimpleName();
	
	
	/** match US address lines.
	 * 
	 * 
	 //abbrev street types
	
	ALY
	Alley.
	ANX
	Annex.
	ARC
	Arcade.
	AVE
	Avenue.
	BRG
	Bridge.
	BND
	Bend.
	BLVD
	Boulevard.
	CTR
	Center.
	CIR
	Circle.
	CMN
	Common.
	CT
	Court.
	XING
	Crossing.
	XRD
	Crossroad.
	DR
	Drive.
	EST
	Estate.
	EXPY
	Expressway.
	EXT
	Extension.
	FALL
	Fall.
	FRY
	Ferry.
	FLD
	Field.
	FRST
	Forest.
	FT
	Fort.
	FWY
	Freeway.
	GDN
	Garden.
	GDNS
	Gardens.
	GTWY
	Gateway.

	
	//words

	Alley.
	Annex.
	Avenue.
	Boulevard.
	Center.
	Circle.
	Common.
	Court.
	Drive.
	Expressway.
	Extension.
	Field.
	Fort.
	Freeway.
	Gateway.
	    
	//abbrev street types
	HBR
	Harbor.
	HVN
	Haven.
	HTS
	Heights.
	HWY
	Highway.
	HL
	Hill.
	HOLW
	Hollow.
	INLT
	Inlet.
	IS
	Island.
	ISLE
	Isle.
	JCT
	Junction.
	KY
	Key.
	KYS
	Keys.
	KNL
	Knoll.
	LK
	Lake.
	LAND
	Land.
	LNDG
	Landing.
	LN
	Lane.
	LCK
	Lock.
	LOOP
	Loop.
	MALL
	Mall.
	MNR
	Manor.
	MDW
	Meadow.
	ML
	Mill.
	MSN
	Mission.
	MT
	Mount.
	OVAL
	Oval.
	
	//words
	Heights.
	Highway.
	Key.
	Keys.
	Knoll.
	Lake.
	Landing.
	Lane.
	Manor.
	Mount.

	//abbrev street types
	PARK
	Park.
	PKWY
	Parkway.
	PASS
	Pass.
	PATH
	Path.
	PIKE
	Pike.
	PL
	Place.
	PLN
	Plain.
	PLZ
	Plaza.
	RNCH
	Ranch.
	RPD
	Rapid.
	RDG
	Ridge.
	RD
	Road.
	RTE
	Route.
	SHL
	Shoal.
	SHR
	Shore.
	SPG
	Spring.
	SQ
	Square.
	ST
	Street.
	SMT
	Summit.
	TER
	Terrace.
	TRWY
	Throughway.
	TRL
	Trail.
	TPKE
	Turnpike.
	VLY
	Valley.
	VIA
	Viaduct.
	VLG
	Village.
	VL
	Ville.
	
	//words
	Parkway.
	Plaza.
	Place.
	Ranch.
	Road.
	Route.
	Street.
	Terrace.
	Turnpike.
	Valley.
	
	 
	//secondary address
	
	//abbrev secondary address
	APT - Apartment
	BSMT - Basement
	BLDG - Building
	DEPT - Department
	FL - Floor
	FRNT - Front
	HNGR - Hanger
	LBBY - Lobby
	LOT - Lot
	LOWR - Lower
	OFC - Office
	PH - Penthouse
	PIER - Pier
	REAR - Rear
	RM - Room
	SIDE - Side
	SLIP - Slip
	SPC - Space
	STOP - Stop
	STE - Suite
	TRLR - Trailer
	UNIT - Unit
	UPPR - Upper
	

	//words
	Apartment
	Basement
	Building
	Floor
	Front
	Lobby
	Room
	Space
	Upper
	
	//province
	AK Alaska
	AL Alabama
	AR Arkansas
	AZ Arizona
	CA California
	CO Colorado
	CT Connecticut
	DC	District of Columbia
	DE Delaware
	FL Florida
	GA Georgia
	GU Guam
	HI Hawaii
	IA Iowa
	ID Idaho
	IL Illinois
	IN Indiana
	KS Kansas
	KY Kentucky
	LA Louisiana
	MA Massachusetts
	MD Maryland
	ME Maine
	MI Michigan
	MN Minnesota
	MO Missouri
	MS Mississippi
	MT Montana
	NC North Carolina
	ND North Dakota
	NE Nebraska
	NH New Hampshire
	NJ New Jersey
	NM New Mexico
	NV Nevada
	NY New York
	OH Ohio
	OK Oklahoma
	OR Oregon
	PA Pennsylvania
	RI Rhode Island
	SC South Carolina
	SD South Dakota
	TN Tennessee
	TX Texas
	UT Utah
	VA Virginia
	VI Virgin Islands
	VT Vermont
	WA Washington
	WI Wisconsin
	WV West Virginia
	WY Wyoming
	
	
	 * 
	 */
	
	private static final Pattern abbrevStreetTypes1 = Pattern.compile("\\b(ALY|ANX|ARC|AVE|BEND|BND|BLVD|CTR|CIR|CMN|CT|XING|XRD|DR|EST|EXPY|EXT|FALL|FRY|FLD|FRST|FT|FWY|GDN|GDNS|GTWY)\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern streetTypeWords1 = Pattern.compile("\\b(Alley|Annex.|Avenue|Boulevard|Center|Circle|Common|Court|Drive|Expressway|Extension|Field|Fort|Freeway|Gateway)\\b", Pattern.CASE_INSENSITIVE);
	
	/**
	 * Like the other patterns here, this one is case-insensitive, so plain words such as "is",
	 * "key" or "lake" also mark a line as an address.
	 */
	private static final Pattern abbrevStreetTypes2 = Pattern.compile("\\b(HBR|HVN|HTS|HWY|HL|HOLW|INLT|IS|ISLE|JCT|KY|KYS|KNL|LK|LAND|LNDG|LN|LCK|LOOP|MALL|MNR|MDW|ML|MSN|MT|OVAL)\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern streetTypeWords2 = Pattern.compile("\\b(Heights|Highway|key|Keys|Knoll|Lake|Landing|Lane|Manor|Mount)\\b", Pattern.CASE_INSENSITIVE);
	
	private static final Pattern abbrevStreetTypes3 = Pattern.compile("\\b(PARK|PKWY|PASS|PATH|PIKE|PL|PLN|PLZ|RNCH|RPD|RDG|RD|RTE|SHL|SHR|SPG|SQ|ST|SMT|TER|TRWY|TRL|TPKE|VLY|VIA|VLG|VL)\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern streetTypeWords3 = Pattern.compile("\\b(Parkway|Plaza|Place|Ranch|Road|Route|Street|Terrace|Turnpike|Valley)\\b", Pattern.CASE_INSENSITIVE);
	
	private static final Pattern abbrevUnitDesignators = Pattern.compile("\\b(APT|BSMT|BLDG|DEPT|FL|FRNT|HNGR|LBBY|LOT|LOWR|OFC|PH|PIER|REAR|RM|SIDE|SLIP|SPC|STOP|Suite|STE|TRLR|UNIT|UPPR)\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern unitDesignatorWords = Pattern.compile("\\b(Apartment|Basement|Building|Floor|Front|Lobby|Room|Space|Upper)\\b", Pattern.CASE_INSENSITIVE);
	
	/**
	 * State codes are matched in capitals only, so ordinary short words such as "in", "or", "me"
	 * or "Co" don't flag the line.
	 */
	private static final Pattern stateCodes = Pattern.compile("\\b(AK|AL|AR|AZ|CA|CO|CT|DC|DE|FL|GA|GU|HI|IA|ID|IL|IN|KS|KY|LA|MA|MD|ME|MI|MN|MO|MS|MT|NC|ND|NE|NH|NJ|NM|NV|NY|OH|OK|OR|PA|RI|SC|SD|TN|TX|UT|VA|VI|VT|WA|WI|WV|WY)\\b");
	
	public static final Pattern zipCodePattern = Pattern.compile("\\b(\\d{5}[\\- ]*d{0,4})\\b");
	

	/**
	 * Order does not change the result: every pattern yields the same whole-line pair, so the
	 * order only decides which test runs first.
	 */
	private static final Pattern [] addressPatterns = new Pattern [] {
		abbrevStreetTypes1,
		streetTypeWords1,
		abbrevStreetTypes2,
		streetTypeWords2,
		abbrevStreetTypes3,
		streetTypeWords3,
		abbrevUnitDesignators,
		unitDesignatorWords,
		stateCodes,
		zipCodePattern
	};

	@Override
	public List parse(TextLine textLine) {
		Log.d(TAG, "line : "+textLine.getText());
		List pairs = new ArrayList();
		
		// The first hit stops the scan, so a line yields at most one pair.
		for (Pattern p : addressPatterns) {
    		Matcher m = p.matcher(textLine.getText());
    		if (m.find()) {
    			Log.d(TAG, "matched : "+textLine.getText());
    			pairs.add(new CardDetailValuePair(textLine.getSide(), ContactFieldType.ADDR_WORK, textLine.getText()));
    			// Clearing the text marks the line as consumed. An unmatched line keeps its text
    			// and gets an empty list.
    			textLine.setText(null);
    			break;
    		}
    	}

		
		return pairs;
	}

}
