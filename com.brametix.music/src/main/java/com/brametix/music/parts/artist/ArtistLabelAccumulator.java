/*
 * Gives each artist table cell one config label that ArtistGridConfig can match. In most columns
 * the label is the column's property name; in the display-name column it is "entNameDisplay" or
 * "entNameDisplay_noedit", chosen by whether the row's entity id is empty. The data provider comes
 * from the body layer stack passed to the constructor.
 */
package com.brametix.music.parts.artist;

import com.brametix.core.parts.MyBodyLayerStack;
import com.brametix.entity.EntEntity;
import com.brametix.music.parts.PropData;
import com.brametix.util.Utils;

import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.ColumnOverrideLabelAccumulator;

/**
 * Label accumulator for the artist table; the display name column is
 * only editable while the entity has no id.
 */
public class ArtistLabelAccumulator extends ColumnOverrideLabelAccumulator {
	ListDataProvider<EntEntity> dataProvider;
	MyBodyLayerStack<EntEntity> bodyLayerStack;
	
	public ArtistLabelAccumulator(MyBodyLayerStack<EntEntity> bodyLayerStack) {
		super(bodyLayerStack);
		dataProvider = bodyLayerStack.getBodyDataProvider();
		this.bodyLayerStack = bodyLayerStack;
	}

	@Override
	public void accumulateConfigLabels(LabelStack configLabels, int columnPosition, int rowPosition) {
		// Positions are turned into indexes first, so labels follow the underlying column and row
		// even after reordering, hiding or sorting.
		int colIndex = bodyLayerStack.getColumnIndexByPosition(columnPosition);
		int rowIndex = bodyLayerStack.getRowIndexByPosition(rowPosition);
		EntEntity entity = dataProvider.getRowObject(rowIndex);
		if (entity == null) return; // a group row
		
		// The property name is used as the label itself, which matches the keys ArtistGridConfig
		// registers styles under.
		String colName = PropData.Artist.PROP_NAMES[colIndex];
		boolean isEmptyId = Utils.isEmpty(entity.getEntId());
		
		if(colName.equals("entNameDisplay")) {
			if(isEmptyId) {
				configLabels.addLabel("entNameDisplay");
			}else {
				configLabels.addLabel("entNameDisplay_noedit");
			}
		}else {
			configLabels.addLabel(colName);
		}
	}
}
