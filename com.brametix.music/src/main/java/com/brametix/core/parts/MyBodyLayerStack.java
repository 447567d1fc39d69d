package com.brametix.core.parts;

import java.util.List;

import org.eclipse.nebula.widgets.nattable.data.IColumnAccessor;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.GlazedListsEventLayer;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.GroupByDataLayer;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.GroupByModel;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.GroupByObject;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupExpandCollapseLayer;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupModel;
import org.eclipse.nebula.widgets.nattable.hideshow.ColumnHideShowLayer;
import org.eclipse.nebula.widgets.nattable.layer.AbstractLayerTransform;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.event.RowStructuralRefreshEvent;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.tree.TreeLayer;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;
import org.eclipse.swt.widgets.Display;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.event.ListEvent;

/**
 * Body of a table: a thread-safe event list, filtered and grouped (GroupByDataLayer) and shown as
 * it changes (GlazedListsEventLayer), column hide/show (its positions are the column indexes),
 * column-group collapse, selection, group tree and viewport.
 */
public class MyBodyLayerStack<T> extends AbstractLayerTransform {
	/**
	 * Thread-safe so rows can be changed off the UI thread; the FilterList and the grouping read
	 * from it.
	 */
	private final EventList<T> list = GlazedLists.threadSafeList(new BasicEventList<>());
	private final FilterList<T> filterList = new FilterList<>(list);
	private final ListDataProvider<T> bodyDataProvider;
	private final GroupByDataLayer<T> bodyDataLayer;
	private final ColumnHideShowLayer columnHideShowLayer;
	private final SelectionLayer selectionLayer;

	@SuppressWarnings("unchecked")
	public MyBodyLayerStack(IColumnAccessor<T> columnAccessor, ColumnGroupModel columnGroupModel, GroupByModel groupByModel) {
		// Grouping works on the filtered rows, so a filter change regroups.
		bodyDataLayer = new GroupByDataLayer<>(groupByModel, filterList, columnAccessor);
		// Rows by the table's row index; the list to change is the whole event list.
		bodyDataProvider = new ListDataProvider<>((List<T>) (List<?>) bodyDataLayer.getTreeList(), columnAccessor) {
			@Override
			public T getRowObject(int rowIndex) {
				T row = super.getRowObject(rowIndex);
				// Group header rows map to null, so callers only see beans.
				return row instanceof GroupByObject ? null : row;
			}

			@Override
			public List<T> getList() {
				return list;
			}
		};
		GlazedListsEventLayer<T> eventLayer = new GlazedListsEventLayer<>(bodyDataLayer, filterList) {
			/** Changes made on the UI thread show at once, before a later selection; others within 100 ms. */
			@Override
			public void listChanged(ListEvent<T> event) {
				// Display.getCurrent is null off the UI thread; only there does the superclass
				// handle the change.
				if (Display.getCurrent() == null) {
					super.listChanged(event);
				} else {
					fireLayerEvent(new RowStructuralRefreshEvent(getUnderlyingLayer()));
				}
			}
		};
		// Hide/show sits right over the event layer, and selection over hide/show and group
		// collapse, so selection works in visible positions.
		columnHideShowLayer = new ColumnHideShowLayer(eventLayer);
		ColumnGroupExpandCollapseLayer expandCollapseLayer = new ColumnGroupExpandCollapseLayer(columnHideShowLayer, columnGroupModel);
		selectionLayer = new SelectionLayer(expandCollapseLayer);
		// The tree layer draws the group rows from bodyDataLayer; the viewport is outermost so
		// scrolling covers every layer below.
		setUnderlyingLayer(new ViewportLayer(new TreeLayer(selectionLayer, bodyDataLayer.getTreeRowModel())));
	}

	/** getRowObject gives null for a group row; getList is every row, filtered or not. */
	public ListDataProvider<T> getBodyDataProvider() {
		return bodyDataProvider;
	}

	public SelectionLayer getSelectionLayer() {
		return selectionLayer;
	}

	DataLayer getBodyDataLayer() {
		return bodyDataLayer;
	}

	ColumnHideShowLayer getColumnHideShowLayer() {
		return columnHideShowLayer;
	}

	FilterList<T> getFilterList() {
		return filterList;
	}
}
