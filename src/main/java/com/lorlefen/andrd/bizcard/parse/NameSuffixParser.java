package com.lorlefen.andrd.bizcard.parse;

import com.lorlefen.andrd.bizcard.db.ContactFieldType;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;
import com.lorlefen.andrd.bizcard.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the whole line as NAME when it contains a degree abbreviation. The first matching group
 * ends the scan and the line's text is cleared.
 */
public class NameSuffixParser implements CardLineParser {
	private final static String TAG = NameSuffixParser.class.getSimpleName();


//regex word chars and boundary/edges
//\p{L}
//\b

	/**
	

// bachelor degree	    
	B A - Bachelor of Arts	
	B F A - Bachelor of Fine Arts
	B S - Bachelor of Science	 
	B Tech - Bachelor of Technology	
	L L B - Bachelor of Laws

// master degree   
	M A - Master of Arts	
	M F A - Master of Fine Arts
	M B A - Master of Business Administration
	M S - Master of Science
	M S Eng - Master of Science in Engineering	 
	M Tech - Master of Technology
	L L M  - Master of Laws
	
// doctorate degree
	J D - Doctor of Jurisprudence
	M D - Doctor of Medicine 
	D O - Doctor of Osteopathic Medicine
	
	Pharm D - Doctor of Pharmacy
	
// professional degree 	
	Ph D - Doctor of Philosophy
	D Phil - Doctor of Philosophy
	L L D - Doctor of Laws
	Eng D - Doctor of Engineering
	
	 */
	
	//rather case insensitive, but use upper case for now to prevent last name matching them
	private static final Pattern bachelorDegreePattern = Pattern.compile("\\b(A[\\.\\s]*B|B[\\.\\s]*A|B[\\.\\s]*F[\\.\\s]*A|B[\\.\\s]*Tech.*|L[\\.\\s]*L[\\.\\s]*B|B[\\.\\s]*S.*)\\b");
	/**
	 * Dots and spaces between letters are optional, so "M.B.A.", "M B A" and "MBA" all match.
	 * Matching is case-sensitive, and alternatives ending in ".*" run to the end of the line.
	 * Capital pairs such as "MA" or "MD" also match on their own.
	 */
	private static final Pattern masterDegreePattern = Pattern.compile("\\b(M[\\.\\s]*A|M[\\.\\s]*F[\\.\\s]*A|M[\\.\\s]*B[\\.\\s]*A|M[\\.\\s]*Tech.*|L[\\.\\s]*L[\\.\\s]*M|M[\\.\\s]*S.*)\\b");
	private static final Pattern doctorateDegreePattern = Pattern.compile("\\b(J[\\.\\s]*D|M[\\.\\s]*D|D[\\.\\s]*O|Pharm[\\.\\s]*D)\\b");
	private static final Pattern professionalDegreePattern = Pattern.compile("\\b(Ph[\\.\\s]*D|D[\\.\\s]*Phil|L[\\.\\s]*L[\\.\\s]*D|Eng[\\.\\s]*D)\\b");

	private static final Pattern [] degreePatterns = new Pattern [] {
		bachelorDegreePattern,
		masterDegreePattern,
		doctorateDegreePattern,
		professionalDegreePattern
	};
	
	
    public static final Pattern noisePattern = Pattern.compile("([\\d;:()_%+]+)", Pattern.CASE_INSENSITIVE); 
	

	@Override
	public List parse(TextLine textLine) {
		Log.d(TAG, "line : "+textLine.getText());
		List pairs = new ArrayList();
		// A line with digits or such signs is no name, so the state code of an address, such as
		// "MA" or "MD" before its zip code, is not taken for a degree.
		if (noisePattern.matcher(textLine.getText()).find()) {
			return pairs;
		}
		
    	// Order only affects which group is tried first, since any match produces the same pair.
    	for (Pattern p : degreePatterns) {
    		Matcher m = p.matcher(textLine.getText());
    		if (m.find()) {
    			Log.d(TAG, "matched : "+textLine.getText());
    			pairs.add(new CardDetailValuePair(textLine.getSide(), ContactFieldType.NAME, textLine.getText()));
    			textLine.setText(null);
    			break;
    		}
    	}

		
		return pairs;
	}

}
