// Stand-in for Nebula Opal SwitchButton (not served by any registry here): an on/off switch with a text.
package org.eclipse.nebula.widgets.opal.switchbutton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/** A click or the space key toggles the switch and fires SWT.Selection; setSelection does not fire. */
public class SwitchButton extends Canvas {

	private static final int GAP = 5;
	private boolean selection;
	private String text = "";
	private int insideMarginX = 2;
	private int insideMarginY = 2;

	public SwitchButton(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, this::paint);
		addListener(SWT.MouseUp, e -> {
			if (e.button == 1 && getClientArea().contains(e.x, e.y)) {
				toggle();
			}
		});
		addListener(SWT.KeyDown, e -> {
			if (e.character == ' ') {
				toggle();
			}
		});
		addListener(SWT.Traverse, e -> e.doit = e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS);
		addListener(SWT.FocusIn, e -> redraw());
		addListener(SWT.FocusOut, e -> redraw());
	}

	private void toggle() {
		selection = !selection;
		redraw();
		notifyListeners(SWT.Selection, new Event());
	}

	public void addSelectionListener(SelectionListener listener) {
		addListener(SWT.Selection, e -> listener.widgetSelected(new SelectionEvent(e)));
	}

	public boolean getSelection() {
		checkWidget();
		return selection;
	}

	public void setSelection(boolean selection) {
		checkWidget();
		this.selection = selection;
		redraw();
	}

	public void setText(String text) {
		checkWidget();
		this.text = text == null ? "" : text;
		redraw();
	}

	/** Extra space around the knob inside the switch (horizontal, vertical). */
	public void setInsideMargin(int x, int y) {
		checkWidget();
		insideMarginX = x;
		insideMarginY = y;
		redraw();
	}

	/** Size of the switch itself (without the text): a pill twice as wide as the knob. */
	private Point switchSize(GC gc) {
		int h = gc.getFontMetrics().getHeight() + 2 * insideMarginY;
		return new Point(2 * (h + insideMarginX), h);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		GC gc = new GC(this);
		try {
			Point s = switchSize(gc);
			Point t = gc.textExtent(text);
			int w = s.x + (text.isEmpty() ? 0 : GAP + t.x);
			int h = Math.max(s.y, t.y);
			return new Point(wHint == SWT.DEFAULT ? w + 2 : wHint, hHint == SWT.DEFAULT ? h + 2 : hHint);
		} finally {
			gc.dispose();
		}
	}

	/**
	 * This stub draws no text inside the switch; the Opal SwitchButton shows "On" or "Off" there
	 * by default.
	 */
	private void paint(Event e) {
		GC gc = e.gc;
		gc.setAntialias(SWT.ON);
		Point s = switchSize(gc);
		int h = Math.min(s.y, getClientArea().height - 2);
		int y = (getClientArea().height - h) / 2;
		Color on = getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION);
		Color off = getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
		gc.setBackground(selection ? on : off);
		gc.fillRoundRectangle(1, y, s.x, h, h, h);
		// the knob sits right when on, left when off
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		gc.fillOval(selection ? 1 + s.x - h + 1 : 2, y + 1, h - 2, h - 2);
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		gc.drawRoundRectangle(1, y, s.x, h, h, h);
		if (!text.isEmpty()) {
			gc.setForeground(getForeground());
			Point t = gc.textExtent(text);
			gc.drawString(text, 1 + s.x + GAP, (getClientArea().height - t.y) / 2, true);
		}
		if (isFocusControl()) {
			gc.drawFocus(0, 0, getClientArea().width, getClientArea().height);
		}
	}
}
