/*
 * Builds the layered NatTable a subclass asks for in createNatTable. The body comes from
 * MyBodyLayerStack, the column header may be topped by the subclass's column groups, and a filter
 * row wraps that header; with the row header and corner they form a GridLayer, placed under a
 * group-by header in a two-row CompositeLayer. The fields it fills are what subclasses use for the
 * toggles and what getList reads, so createNatTable must run before those. Configurations are
 * collected first and applied once by configure() at the end.
 */
package com.brametix.core.parts;

import com.brametix.model.type.MediaType;

import java.util.List;
import java.util.Map;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.AbstractUiBindingConfiguration;
import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.DefaultNatTableStyleConfiguration;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.filterrow.DefaultGlazedListsFilterStrategy;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.GroupByHeaderLayer;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.GroupByHeaderMenuConfiguration;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.GroupByModel;
import org.eclipse.nebula.widgets.nattable.filterrow.FilterRowHeaderComposite;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultColumnHeaderDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultCornerDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultRowHeaderDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.layer.ColumnHeaderLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.CornerLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.DefaultColumnHeaderDataLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.DefaultRowHeaderDataLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.GridLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.RowHeaderLayer;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupHeaderLayer;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupModel;
import org.eclipse.nebula.widgets.nattable.hideshow.ColumnHideShowLayer;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * Part showing a list of beans in a NatTable: column header (optionally under column groups), a
 * filter row that filters the list, row header, a group-by header row, and the subclass's
 * labels, registry configuration and UI bindings.
 */
public abstract class AbstractTablePart<T> extends AMPart<T> {
	/**
	 * Region label of the grid cell in the composite layer; the group-by header uses the library's
	 * own GROUP_BY_REGION label.
	 */
	private static final String GRID_REGION = "GRID";

	/**
	 * Filled by createNatTable and null until a subclass calls it.
	 */
	protected MyBodyLayerStack<T> bodyLayerStack;
	protected ILayer columnHeaderLayer;
	protected ColumnHideShowLayer columnHideShowLayer;
	protected FilterRowHeaderComposite<T> filterRowHeaderLayer;
	protected GroupByHeaderLayer groupByHeaderLayer;
	protected NatTable natTable;

	private MediaType mediaType;

	/**
	 * propNames gives each column's bean property in order, and propToLabel maps a property to its
	 * header text; widths apply by position to the first min(widths.length, propNames.length)
	 * columns, so 3 widths for 5 columns leave columns 3 and 4 at the default width.
	 */
	protected void createNatTable(Composite parent, String[] propNames, Map<String, String> propToLabel, int[] widths) {
		// One accessor serves both the body data and the filter strategy, so both read the same
		// properties.
		BeanColumnAccessor<T> columnAccessor = new BeanColumnAccessor<>(propNames);
		ColumnGroupModel columnGroupModel = new ColumnGroupModel();
		// The same GroupByModel feeds the body's GroupByDataLayer, which builds the group tree,
		// and the group-by header that edits it.
		GroupByModel groupByModel = new GroupByModel();
		bodyLayerStack = new MyBodyLayerStack<>(columnAccessor, columnGroupModel, groupByModel);
		for (int i = 0; i < widths.length && i < propNames.length; i++) {
			bodyLayerStack.getBodyDataLayer().setColumnWidthByPosition(i, widths[i]);
		}
		columnHideShowLayer = bodyLayerStack.getColumnHideShowLayer();

		ConfigRegistry configRegistry = new ConfigRegistry();

		IDataProvider columnHeaderDataProvider = new DefaultColumnHeaderDataProvider(propNames, propToLabel);
		columnHeaderLayer = new ColumnHeaderLayer(new DefaultColumnHeaderDataLayer(columnHeaderDataProvider),
				bodyLayerStack, bodyLayerStack.getSelectionLayer());
		// With column groups the filter row sits under the group header, which wraps
		// columnHeaderLayer; with null it sits under the plain column header.
		ColumnGroupHeaderLayer columnGroupHeaderLayer = columnGrouping(columnGroupModel);
		ILayer headerLayer = columnGroupHeaderLayer != null ? columnGroupHeaderLayer : columnHeaderLayer;
		// The strategy filters the body's FilterList by the filter row's entries, read through the
		// same accessor; the ConfigRegistry is created before the NatTable because the strategy
		// and filter row need it now.
		filterRowHeaderLayer = new FilterRowHeaderComposite<>(
				new DefaultGlazedListsFilterStrategy<>(bodyLayerStack.getFilterList(), columnAccessor, configRegistry), headerLayer,
				columnHeaderDataProvider, configRegistry);
		// Hidden at start; subclasses show it through toggleFilter.
		filterRowHeaderLayer.setFilterRowVisible(false);

		DefaultRowHeaderDataProvider rowHeaderDataProvider = new DefaultRowHeaderDataProvider(bodyLayerStack.getBodyDataProvider());
		RowHeaderLayer rowHeaderLayer = new RowHeaderLayer(new DefaultRowHeaderDataLayer(rowHeaderDataProvider),
				bodyLayerStack, bodyLayerStack.getSelectionLayer());
		CornerLayer cornerLayer = new CornerLayer(
				new DataLayer(new DefaultCornerDataProvider(columnHeaderDataProvider, rowHeaderDataProvider)),
				rowHeaderLayer, filterRowHeaderLayer);
		// The filter composite takes the column header slot of the grid, so header, filter row and
		// body stay column-aligned.
		GridLayer gridLayer = new GridLayer(bodyLayerStack, filterRowHeaderLayer, rowHeaderLayer, cornerLayer);

		// Reads its column names from the same provider as the column header.
		groupByHeaderLayer = new GroupByHeaderLayer(groupByModel, gridLayer, columnHeaderDataProvider);
		groupByHeaderLayer.setVisible(false);
		// One column, two rows: the group-by header in row 0 above the grid in row 1.
		CompositeLayer compositeLayer = new CompositeLayer(1, 2);
		compositeLayer.setChildLayer(GroupByHeaderLayer.GROUP_BY_REGION, groupByHeaderLayer, 0, 0);
		compositeLayer.setChildLayer(GRID_REGION, gridLayer, 0, 1);

		configLabelAccumulator(gridLayer);

		// Passing false leaves out the default configuration, so the table gets only the
		// configurations added below, applied when configure() runs.
		natTable = new NatTable(parent, compositeLayer, false);
		natTable.setConfigRegistry(configRegistry);
		natTable.addConfiguration(new DefaultNatTableStyleConfiguration());
		natTable.addConfiguration(new GroupByHeaderMenuConfiguration(natTable, groupByHeaderLayer));
		// The group-by header has its own menu (Ungroup By): no part context menu over it.
		natTable.addListener(SWT.MenuDetect, e -> {
			// MenuDetect gives display coordinates; they are converted to control coordinates
			// before the region lookup.
			Point p = natTable.toControl(e.x, e.y);
			LabelStack regions = natTable.getRegionLabelsByXY(p.x, p.y);
			// A point in the group-by region cancels the part menu; a null label stack, outside
			// any cell, still lets it open.
			e.doit = regions == null || !regions.hasLabel(GroupByHeaderLayer.GROUP_BY_REGION);
		});
		// A subclass may return null for no extra registry configuration.
		AbstractRegistryConfiguration registryConfiguration = getRegistryConfiguration();
		if (registryConfiguration != null) {
			natTable.addConfiguration(registryConfiguration);
		}
		// Added last, so the subclass's bindings replace the default ones.
		natTable.addConfiguration(new AbstractUiBindingConfiguration() {
			@Override
			public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
				AbstractTablePart.this.configureUiBindings(uiBindingRegistry);
			}
		});
		// Must follow every addConfiguration; a configuration added after this call is not applied
		// by it.
		natTable.configure();
	}

	/** The rows of the table, filtered or not; the same list object as the body data provider's list. */
	public List<T> getList() {
		// This is the whole event list, so adding or removing rows here changes the table; a
		// filter hides rows without shrinking this list.
		return bodyLayerStack.getBodyDataProvider().getList();
	}

	public NatTable getNatTable() {
		return natTable;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	public abstract void toggleGrouping();

	public abstract void toggleFilter();

	/** Column groups over columnHeaderLayer, or null for none. */
	protected abstract ColumnGroupHeaderLayer columnGrouping(ColumnGroupModel columnGroupModel);

	/**
	 * Receives the grid layer for the subclass to set label accumulators on.
	 */
	protected abstract void configLabelAccumulator(CompositeLayer layer);

	protected abstract void configureUiBindings(UiBindingRegistry uiBindingRegistry);

	protected abstract AbstractRegistryConfiguration getRegistryConfiguration();
}
