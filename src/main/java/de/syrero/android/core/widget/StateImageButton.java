/*
 * ImageButton that asks for a redraw on every drawable state change, such as being pressed or
 * focused, after the superclass has updated its drawables.
 */
package de.syrero.android.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class StateImageButton extends ImageButton {
    public StateImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	@Override
	public void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

    public StateImageButton(Context context) {
        super(context);
    }
}
