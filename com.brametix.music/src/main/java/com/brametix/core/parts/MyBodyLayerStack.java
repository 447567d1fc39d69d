package com.brametix.core.parts;

import java.util.List;

import org.eclipse.nebula.widgets.nattable.data.IColumnAccessor;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupExpandCollapseLayer;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupModel;
import org.eclipse.nebula.widgets.nattable.hideshow.ColumnHideShowLayer;
import org.eclipse.nebula.widgets.nattable.layer.AbstractLayerTransform;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;

/**
 * Body of a table: data layer over the row list, column hide/show (its positions are the column
 * indexes), column-group collapse, selection and viewport.
 */
public class MyBodyLayerStack<T> extends AbstractLayerTransform {
	private final ListDataProvider<T> bodyDataProvider;
	private final DataLayer bodyDataLayer;
	private final ColumnHideShowLayer columnHideShowLayer;
	private final SelectionLayer selectionLayer;

	public MyBodyLayerStack(List<T> list, IColumnAccessor<T> columnAccessor, ColumnGroupModel columnGroupModel) {
		bodyDataProvider = new ListDataProvider<>(list, columnAccessor);
		bodyDataLayer = new DataLayer(bodyDataProvider);
		columnHideShowLayer = new ColumnHideShowLayer(bodyDataLayer);
		ColumnGroupExpandCollapseLayer expandCollapseLayer = new ColumnGroupExpandCollapseLayer(columnHideShowLayer, columnGroupModel);
		selectionLayer = new SelectionLayer(expandCollapseLayer);
		setUnderlyingLayer(new ViewportLayer(selectionLayer));
	}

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
}
