package com.brametix.core.parts;

import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.layer.DimensionallyDependentLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.layer.cell.LayerCell;
import org.eclipse.nebula.widgets.nattable.layer.event.StructuralRefreshEvent;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;

/**
 * The group-by header row above a grid: one row spanning every column, shown or hidden.
 */
public class GroupByHeaderLayer extends DimensionallyDependentLayer {
	public static final String GROUP_BY_REGION = "GROUP_BY_REGION";

	private final RowProvider rowProvider;

	public GroupByHeaderLayer(ILayer gridLayer, String text) {
		this(new RowProvider(gridLayer, text), gridLayer);
	}

	private GroupByHeaderLayer(RowProvider rowProvider, ILayer gridLayer) {
		this(new DataLayer(rowProvider), gridLayer, rowProvider);
	}

	private GroupByHeaderLayer(DataLayer baseLayer, ILayer gridLayer, RowProvider rowProvider) {
		super(baseLayer, gridLayer, baseLayer);
		this.rowProvider = rowProvider;
	}

	public boolean isVisible() {
		return rowProvider.visible;
	}

	public void setVisible(boolean visible) {
		rowProvider.visible = visible;
		fireLayerEvent(new StructuralRefreshEvent(this));
	}

	@Override
	public ILayerCell getCellByPosition(int columnPosition, int rowPosition) {
		if (rowPosition < 0 || rowPosition >= getRowCount() || columnPosition < 0 || columnPosition >= getColumnCount()) {
			return null;
		}
		return new LayerCell(this, 0, rowPosition, columnPosition, rowPosition, getColumnCount(), 1);
	}

	@Override
	public Object getDataValueByPosition(int columnPosition, int rowPosition) {
		return rowProvider.text;
	}

	@Override
	public LabelStack getConfigLabelsByPosition(int columnPosition, int rowPosition) {
		return new LabelStack(GROUP_BY_REGION);
	}

	@Override
	public DisplayMode getDisplayModeByPosition(int columnPosition, int rowPosition) {
		return DisplayMode.NORMAL;
	}

	/** One row (none while hidden) as wide as the grid. */
	private static class RowProvider implements IDataProvider {
		final ILayer gridLayer;
		final String text;
		boolean visible;

		RowProvider(ILayer gridLayer, String text) {
			this.gridLayer = gridLayer;
			this.text = text;
		}

		@Override
		public Object getDataValue(int columnIndex, int rowIndex) {
			return text;
		}

		@Override
		public void setDataValue(int columnIndex, int rowIndex, Object newValue) {
		}

		@Override
		public int getColumnCount() {
			return gridLayer.getColumnCount();
		}

		@Override
		public int getRowCount() {
			return visible ? 1 : 0;
		}
	}
}
