package com.talvetro.widget.dialog.base;

/**
 * A dialog that a button's listener closes.
 */
public interface Dismissible {

	void dismiss();
}
