/*
 * Adds a label to each grid cell naming that cell's song property. The column position is turned
 * into a column index through the body layer stack and looked up in PropData.Song.PROP_NAMES, and
 * the label is added only when the data provider returns a Song for the row. SongGridConfig keys
 * its alignment styles and check-box setup on these labels.
 */
package com.brametix.music.parts.song;

import com.brametix.core.parts.MyBodyLayerStack;
import com.brametix.entity.melon.Song;
import com.brametix.music.parts.PropData;

import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.ColumnOverrideLabelAccumulator;

public class SongLabelAccumulator extends ColumnOverrideLabelAccumulator {
    ListDataProvider<Song> dataProvider;
    MyBodyLayerStack<Song> bodyLayerStack;

    public SongLabelAccumulator(MyBodyLayerStack<Song> bodyLayerStack) {
        super(bodyLayerStack);
        dataProvider = bodyLayerStack.getBodyDataProvider();
        this.bodyLayerStack = bodyLayerStack;
    }

    @Override
    public void accumulateConfigLabels(LabelStack configLabels, int columnPosition, int rowPosition) {
        Object obj = dataProvider.getRowObject(rowPosition);
        
        // Positions shift when columns are reordered or hidden, while PROP_NAMES is indexed by the
        // underlying column index, so the position is converted before the lookup.
        int colIndex = bodyLayerStack.getColumnIndexByPosition(columnPosition);
        int rowIndex = bodyLayerStack.getRowIndexByPosition(rowPosition);

        String colName = PropData.Song.PROP_NAMES[colIndex];
        
        if (obj instanceof Song) {
            Song entity = (Song) dataProvider.getRowObject(rowIndex);

            configLabels.addLabel(colName);
        }
    }

}
