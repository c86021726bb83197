package Sav.Processor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Closes an InputDialog with the text of its field when Enter is pressed there. */
class InputHandler implements ActionListener {
	InputDialog dialog;

	InputHandler(InputDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent event) {
		dialog.value = dialog.field.getText();
		dialog.dispose();
	}
}
