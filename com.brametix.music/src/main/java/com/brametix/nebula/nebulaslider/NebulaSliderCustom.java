package com.brametix.nebula.nebulaslider;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * A flat horizontal slider: a bar, its filled part up to the value and a round selector. Clicking
 * or dragging moves the value and notifies the selection listeners; {@link #setValue(int)} does
 * not.
 */
public class NebulaSliderCustom extends Canvas {

	private static final int SELECTOR = 12;
	private static final int BAR = 6;

	private final Color barColor;
	private final Color barSelectionColor;
	private final Color selectorColor;

	private int minimum = 0;
	private int maximum = 100;
	private int value = 0;
	private boolean dragging;

	/**
	 * @param barColor colour of the whole bar
	 * @param barSelectionColor colour of the bar from the minimum up to the value
	 * @param selectorColor colour of the round selector at the value
	 */
	public NebulaSliderCustom(Composite parent, int style, Color barColor, Color barSelectionColor, Color selectorColor) {
		// Double buffering keeps the redraw on every drag step from flickering.
		super(parent, style | SWT.DOUBLE_BUFFERED);
		this.barColor = barColor;
		this.barSelectionColor = barSelectionColor;
		this.selectorColor = selectorColor;

		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.MouseDown, e -> {
			// Only the left button starts a drag, and the click itself already jumps the value
			// there.
			if (e.button == 1) {
				dragging = true;
				moveTo(e);
			}
		});
		addListener(SWT.MouseMove, e -> {
			if (dragging) {
				moveTo(e);
			}
		});
		// Any button release ends the drag, not only the left one.
		addListener(SWT.MouseUp, e -> dragging = false);
	}

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		// Each call wraps the listener anew, so a listener added twice is notified twice.
		addListener(SWT.Selection, e -> listener.widgetSelected(new SelectionEvent(e)));
	}

	public int getValue() {
		checkWidget();
		return value;
	}

	public void setValue(int value) {
		checkWidget();
		// Clamps into [minimum, maximum]. An unchanged value skips the redraw, and setValue never
		// fires a selection event.
		int v = Math.max(minimum, Math.min(maximum, value));
		if (v != this.value) {
			this.value = v;
			redraw();
		}
	}

	public void setMinimum(int minimum) {
		checkWidget();
		this.minimum = minimum;
		// A minimum above the maximum drags the maximum along. For example, minimum 150 on maximum
		// 100 makes both 150, and the value is clamped to 150.
		if (maximum < minimum) {
			maximum = minimum;
		}
		setValue(value);
		redraw();
	}

	public void setMaximum(int maximum) {
		checkWidget();
		this.maximum = maximum;
		if (minimum > maximum) {
			minimum = maximum;
		}
		setValue(value);
		redraw();
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		int w = wHint == SWT.DEFAULT ? 100 : wHint;
		// The default height leaves two pixels above and below the selector.
		int h = hHint == SWT.DEFAULT ? SELECTOR + 4 : hHint;
		return new Point(w, h);
	}

	/** Usable width of the bar: the selector's centre runs from SELECTOR/2 to width-SELECTOR/2. */
	private int track() {
		// At least 1, so position and moveTo never divide by zero on a control narrower than the
		// selector.
		return Math.max(1, getClientArea().width - SELECTOR);
	}

	private int position(int v) {
		int range = maximum - minimum;
		// Long arithmetic keeps (v - minimum) * track from overflowing on large ranges. An empty
		// range puts the selector at the left.
		return range <= 0 ? 0 : (int) ((long) (v - minimum) * track() / range);
	}

	private void moveTo(Event e) {
		int range = maximum - minimum;
		// The pointer is taken as the selector's centre. For example, on a 112-pixel client area
		// the track is 100, and x=56 gives the middle value.
		int x = Math.max(0, Math.min(track(), e.x - SELECTOR / 2));
		int v = minimum + (int) Math.round((double) x * range / track());
		// Events fire only when the rounded value changes, so small moves within one step stay
		// silent.
		if (v != value) {
			value = v;
			redraw();
			Event event = new Event();
			event.x = e.x;
			event.y = e.y;
			notifyListeners(SWT.Selection, event);
		}
	}

	private void paint(GC gc) {
		Rectangle area = getClientArea();
		gc.setAntialias(SWT.ON);
		int barY = area.y + (area.height - BAR) / 2;
		int left = area.x + SELECTOR / 2;
		int pos = position(value);

		gc.setBackground(barColor);
		gc.fillRoundRectangle(left, barY, track(), BAR, BAR, BAR);
		gc.setBackground(barSelectionColor);
		gc.fillRoundRectangle(left, barY, pos, BAR, BAR, BAR);
		gc.setBackground(selectorColor);
		// The selector's left edge sits at pos, so its centre lies over the end of the filled bar
		// at left + pos.
		gc.fillOval(area.x + pos, area.y + (area.height - SELECTOR) / 2, SELECTOR, SELECTOR);
	}
}
