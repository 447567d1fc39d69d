// Stand-in for Nebula TableCombo (not served by any registry here): a read-only combo that drops down a Table.
package org.eclipse.nebula.widgets.tablecombo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The field shows the image and text of the table's selected row and a drop-down arrow. A click on
 * it (or Alt+Down, F4) drops the table down; Up/Down select the previous/next row; choosing a row closes it, selects that row and fires
 * SWT.Selection. Callers fill {@link #getTable()} with TableItems directly.
 */
public class TableCombo extends Composite {

	/**
	 * The drop-down here shows at most this fixed number of rows before it scrolls, while Nebula's
	 * TableCombo lets callers set the visible row count with setVisibleItemCount.
	 */
	private static final int MAX_ROWS = 12;
	private final Canvas field;
	private static final int ARROW_WIDTH = 16;
	private final Shell popup;
	private final Table table;
	private final Listener outsideClick = this::outsideClick;

	public TableCombo(Composite parent, int style) {
		// Only SWT.BORDER and SWT.FLAT of the given style reach the composite, and the field is a
		// painted Canvas that cannot be typed into, so this stub always acts as a read-only combo;
		// Nebula's TableCombo shows an editable Text unless SWT.READ_ONLY is given.
		super(parent, style & (SWT.BORDER | SWT.FLAT));
		setLayout(new FillLayout());
		field = new Canvas(this, SWT.DOUBLE_BUFFERED);
		field.addListener(SWT.Paint, this::paintField);
		field.addListener(SWT.MouseDown, e -> {
			if (e.button == 1) {
				field.setFocus();
				toggleDrop();
			}
		});
		field.addListener(SWT.KeyDown, this::keyDown);
		field.addListener(SWT.Traverse, e -> e.doit = e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS
				|| e.detail == SWT.TRAVERSE_ESCAPE || e.detail == SWT.TRAVERSE_RETURN);
		field.addListener(SWT.FocusIn, e -> field.redraw());
		field.addListener(SWT.FocusOut, e -> field.redraw());

		popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
		popup.setLayout(new FillLayout());
		table = new Table(popup, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.BORDER);
		table.addListener(SWT.MouseUp, e -> {
			if (table.getItem(new Point(e.x, e.y)) != null) {
				choose();
			}
		});
		table.addListener(SWT.DefaultSelection, e -> choose());
		table.addListener(SWT.KeyDown, e -> {
			if (e.keyCode == SWT.ESC) {
				closeDrop();
			}
		});
		popup.addListener(SWT.Deactivate, e -> closeDrop());
		addListener(SWT.Dispose, e -> {
			getDisplay().removeFilter(SWT.MouseDown, outsideClick);
			popup.dispose();
		});
	}

	/** The drop-down table; the caller fills it with rows (text, image, data). */
	public Table getTable() {
		checkWidget();
		// the caller may change the rows: show the field again afterwards
		getDisplay().asyncExec(() -> {
			if (!field.isDisposed()) {
				field.redraw();
			}
		});
		return table;
	}

	/** Selects the row (no event); -1 or an index out of range clears the selection. */
	public void select(int index) {
		checkWidget();
		if (index >= 0 && index < table.getItemCount()) {
			table.setSelection(index);
		} else {
			table.deselectAll();
		}
		field.redraw();
	}

	public void addSelectionListener(SelectionListener listener) {
		addListener(SWT.Selection, e -> listener.widgetSelected(new SelectionEvent(e)));
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		field.setEnabled(enabled);
		if (!enabled) {
			closeDrop();
		}
		field.redraw();
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		GC gc = new GC(field);
		int w = 40;
		int h = gc.getFontMetrics().getHeight();
		for (TableItem item : table.getItems()) {
			Image img = item.getImage();
			w = Math.max(w, gc.textExtent(item.getText()).x + (img == null ? 0 : img.getBounds().width + 4));
			if (img != null) {
				h = Math.max(h, img.getBounds().height);
			}
		}
		gc.dispose();
		int border = 2 * getBorderWidth();
		return new Point(wHint != SWT.DEFAULT ? wHint : w + 8 + ARROW_WIDTH + border,
				hHint != SWT.DEFAULT ? hHint : h + 6 + border);
	}

	private void paintField(Event e) {
		GC gc = e.gc;
		Rectangle area = field.getClientArea();
		Color fg = getDisplay().getSystemColor(isEnabled() ? SWT.COLOR_LIST_FOREGROUND : SWT.COLOR_WIDGET_NORMAL_SHADOW);
		gc.setForeground(fg);
		gc.setBackground(fg);
		int ax = area.width - ARROW_WIDTH + 4;
		int cy = area.height / 2;
		gc.fillPolygon(new int[] { ax, cy - 2, ax + 8, cy - 2, ax + 4, cy + 3 });
		if (field.isFocusControl()) {
			gc.drawFocus(1, 1, area.width - 2, area.height - 2);
		}
		int i = table.getSelectionIndex();
		if (i == -1) {
			return;
		}
		TableItem item = table.getItem(i);
		int x = 4;
		Image img = item.getImage();
		if (img != null) {
			Rectangle b = img.getBounds();
			int h = Math.min(b.height, area.height);
			int w = b.width * h / b.height;
			gc.drawImage(img, 0, 0, b.width, b.height, x, (area.height - h) / 2, w, h);
			x += w + 4;
		}
		gc.setClipping(0, 0, area.width - ARROW_WIDTH, area.height);
		String text = item.getText();
		gc.drawString(text, x, (area.height - gc.textExtent(text).y) / 2, true);
	}

	private void keyDown(Event e) {
		if ((e.stateMask & SWT.ALT) != 0 && e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.F4) {
			toggleDrop();
		} else if (e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_UP) {
			int i = table.getSelectionIndex() + (e.keyCode == SWT.ARROW_DOWN ? 1 : -1);
			if (i >= 0 && i < table.getItemCount() && i != table.getSelectionIndex()) {
				select(i);
				notifyListeners(SWT.Selection, new Event());
			}
			e.doit = false;
		}
	}

	private void toggleDrop() {
		if (popup.isVisible()) {
			closeDrop();
			return;
		}
		if (!isEnabled() || table.getItemCount() == 0) {
			return;
		}
		for (TableColumn column : table.getColumns()) {
			column.pack();
		}
		Rectangle r = getClientArea();
		Point at = toDisplay(0, r.height);
		Point pref = table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		int rows = Math.min(MAX_ROWS, table.getItemCount());
		int height = rows * table.getItemHeight() + 2 * table.getBorderWidth() + table.getHeaderHeight() + 2;
		int width = Math.max(getSize().x, pref.x + (table.getItemCount() > MAX_ROWS ? 20 : 0));
		popup.setBounds(at.x, at.y, width, height);
		popup.setVisible(true);
		table.setFocus();
		table.showSelection();
		getDisplay().addFilter(SWT.MouseDown, outsideClick);
	}

	private void closeDrop() {
		if (popup.isDisposed() || !popup.isVisible()) {
			return;
		}
		getDisplay().removeFilter(SWT.MouseDown, outsideClick);
		popup.setVisible(false);
		if (!field.isDisposed()) {
			field.setFocus();
		}
	}

	/** A click outside the drop-down (except on the field, which toggles it) closes it. */
	private void outsideClick(Event e) {
		if (e.widget != table && e.widget != field) {
			closeDrop();
		}
	}

	/** Takes the table's selected row, closes the drop-down and fires SWT.Selection. */
	private void choose() {
		closeDrop();
		field.redraw();
		if (table.getSelectionIndex() != -1) {
			Event event = new Event();
			event.item = table.getItem(table.getSelectionIndex());
			notifyListeners(SWT.Selection, event);
		}
	}
}
