package de.brarovo.karteikasten;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The answer field of the practice screen (activity_abfrage).
 */
public class EnhancedEditText extends EditText {
	public EnhancedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
