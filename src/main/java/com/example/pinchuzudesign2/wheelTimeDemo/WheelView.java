package com.example.pinchuzudesign2.wheelTimeDemo;

import android.content.Context;
import android.widget.NumberPicker;

/**
 * A picker that rolls through a list of texts; the time dialogs use one per column
 * (day, hour, minute).
 */
public class WheelView extends NumberPicker {

	public WheelView(Context context) {
		super(context);
	}

	/** Sets the texts to pick from; the first one is chosen. */
	public void setItems(String[] items) {
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(items.length - 1);
		setDisplayedValues(items);
		setValue(0);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}

	/** Chooses the item at this position. */
	public void setCurrentItem(int index) {
		setValue(index);
	}

	/** The position of the chosen item. */
	public int getCurrentItem() {
		return getValue();
	}
}
