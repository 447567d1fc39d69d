// Stand-in for Nebula Opal TextAssist (not served by any registry here): a text field that pops up proposals while typing.
package org.eclipse.nebula.widgets.opal.textassist;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Wraps a Text (which gets the given style). Typing asks the provider for proposals and shows them
 * in a list under the field; arrow keys move in the list, Enter or a click puts the chosen one into
 * the field, Escape closes it. Key listeners added to this widget are added to the inner Text, so
 * their events come from the Text.
 */
public class TextAssist extends Composite {

	private final Text text;
	private final TextAssistContentProvider provider;
	private final Shell popup;
	private final Table table;
	private final Listener hideListener;
	private boolean settingText;

	public TextAssist(Composite parent, int style, TextAssistContentProvider provider) {
		super(parent, SWT.NONE);
		this.provider = provider;
		setLayout(new FillLayout());
		text = new Text(this, style);
		popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
		popup.setLayout(new FillLayout());
		table = new Table(popup, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);

		text.addListener(SWT.Modify, e -> {
			if (!settingText) {
				showProposals();
			}
		});
		text.addListener(SWT.KeyDown, this::keyDown);
		text.addListener(SWT.FocusOut, e -> getDisplay().asyncExec(() -> {
			if (!isDisposed() && getDisplay().getFocusControl() != table) {
				popup.setVisible(false);
			}
		}));
		hideListener = e -> {
			if (!popup.isDisposed()) {
				popup.setVisible(false);
			}
		};
		table.addListener(SWT.Selection, e -> choose());
		table.addListener(SWT.DefaultSelection, e -> choose());
		getShell().addListener(SWT.Move, hideListener);
		getShell().addListener(SWT.Resize, hideListener);
		addListener(SWT.Dispose, e -> {
			if (!getShell().isDisposed()) {
				getShell().removeListener(SWT.Move, hideListener);
				getShell().removeListener(SWT.Resize, hideListener);
			}
			popup.dispose();
		});
	}

	private void keyDown(Event e) {
		boolean open = popup.isVisible();
		switch (e.keyCode) {
		case SWT.ARROW_DOWN:
		case SWT.ARROW_UP:
			if (!open) {
				if (e.keyCode == SWT.ARROW_DOWN) {
					showProposals();
				}
				return;
			}
			int i = table.getSelectionIndex() + (e.keyCode == SWT.ARROW_DOWN ? 1 : -1);
			table.setSelection(Math.max(0, Math.min(table.getItemCount() - 1, i)));
			e.doit = false;
			break;
		case SWT.CR:
		case SWT.KEYPAD_CR:
			if (open && table.getSelectionIndex() != -1) {
				choose();
			}
			popup.setVisible(false);
			break;
		case SWT.ESC:
			popup.setVisible(false);
			break;
		default:
		}
	}

	/** Fills the list from the provider and shows it under the field (hides it when there are none). */
	private void showProposals() {
		List<String> proposals = provider == null ? null : provider.getContent(text.getText());
		if (proposals == null || proposals.isEmpty() || !text.isFocusControl()) {
			popup.setVisible(false);
			return;
		}
		table.removeAll();
		for (String proposal : proposals) {
			new TableItem(table, SWT.NONE).setText(proposal == null ? "" : proposal);
		}
		Rectangle r = text.getBounds();
		Point at = toDisplay(r.x, r.y + r.height);
		int rows = Math.min(10, proposals.size());
		int width = Math.max(r.width, table.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		popup.setBounds(at.x, at.y, width, rows * table.getItemHeight() + 2 * table.getBorderWidth() + 4);
		popup.setVisible(true);
	}

	/** Puts the selected proposal into the field and closes the list. */
	private void choose() {
		int i = table.getSelectionIndex();
		if (i != -1) {
			setText(table.getItem(i).getText());
			text.setSelection(text.getCharCount());
		}
		popup.setVisible(false);
		text.setFocus();
	}

	public String getText() {
		checkWidget();
		return text.getText();
	}

	/** Sets the field's text without asking for proposals. */
	public void setText(String string) {
		checkWidget();
		settingText = true;
		try {
			text.setText(string == null ? "" : string);
		} finally {
			settingText = false;
		}
	}

	/** Key listeners go to the inner Text: their events come from it. */
	@Override
	public void addKeyListener(KeyListener listener) {
		text.addKeyListener(listener);
	}

	/** Key, modify, traverse and focus listeners go to the inner Text. */
	@Override
	public void addListener(int eventType, Listener listener) {
		if (text != null && (eventType == SWT.KeyDown || eventType == SWT.KeyUp || eventType == SWT.Modify
				|| eventType == SWT.Traverse || eventType == SWT.FocusIn || eventType == SWT.FocusOut
				|| eventType == SWT.DefaultSelection)) {
			text.addListener(eventType, listener);
		} else {
			super.addListener(eventType, listener);
		}
	}

	@Override
	public boolean setFocus() {
		checkWidget();
		return text.setFocus();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		text.setEnabled(enabled);
	}
}
