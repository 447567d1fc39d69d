/*
 * Gives each music grid body cell one config label, which MusicGridConfig uses to pick that cell's
 * style, painter and editor. Most cells are labelled with their column's property name. Name,
 * album and title cells switch to hasEntId or hasAlbumId once the row has the matching id. Columns
 * whose name starts with "v" switch to verify when the row's vTitle is set.
 */
package com.brametix.music.parts.musicfile;

import com.brametix.core.parts.MyBodyLayerStack;
import com.brametix.entity.MusicFileEntity;
import com.brametix.music.parts.PropData;
import com.brametix.util.Utils;

import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.ColumnOverrideLabelAccumulator;

public class MusicLabelAccumulator extends ColumnOverrideLabelAccumulator {
	ListDataProvider<MusicFileEntity> dataProvider;
	MyBodyLayerStack<MusicFileEntity> bodyLayerStack;
    public MusicLabelAccumulator(MyBodyLayerStack<MusicFileEntity> bodyLayerStack) {
        super(bodyLayerStack);
        dataProvider=bodyLayerStack.getBodyDataProvider();
        this.bodyLayerStack=bodyLayerStack;
    }

    /**
     * This override does not call the superclass version, so the only label a cell receives is the
     * one added by the branches below.
     */
    @Override
    public void accumulateConfigLabels(LabelStack configLabels, int columnPosition, int rowPosition) {
    	Object obj=dataProvider.getRowObject(rowPosition);
    	// The column position is mapped to an index before PROP_NAMES is read, so the label
    	// follows the column's data even after columns are moved.
    	int colIndex=bodyLayerStack.getColumnIndexByPosition(columnPosition);
    	int rowIndex=bodyLayerStack.getRowIndexByPosition(rowPosition);
    	String colName=PropData.MusicFile.PROP_NAMES[colIndex];
    	if ( obj instanceof MusicFileEntity ){
    		MusicFileEntity entity=dataProvider.getRowObject(rowIndex);
    		boolean isEmptyAlbumId=Utils.isEmpty(entity.getAlbumId());
    		boolean isEmptyTrackId=Utils.isEmpty(entity.getTrackId());
    		// A non-empty entity id turns the name cell's label into hasEntId, giving it the
    		// centred blue style instead of the column's own alignment.
    		if (colName.equals("entNameDisplay")){
    			boolean isEmptyEntId=Utils.isEmpty(entity.getEntId());
    			if (isEmptyEntId){
    				configLabels.addLabel(colName);
    			}else{
    				configLabels.addLabel("hasEntId");
    			}
    		}else if ( colName.equals("albumName")){
    			if ( isEmptyAlbumId ){
    				configLabels.addLabel(colName);
    			}else{
    				configLabels.addLabel("hasAlbumId");
    			}
    		}else if ( colName.equals("title")){
    			if ( isEmptyTrackId ){
    				configLabels.addLabel(colName);
    			}else{
    				configLabels.addLabel("hasAlbumId");
    			}
    		} else if ( colName.startsWith("v") ){
    			if ( !Utils.isEmpty(entity.getvTitle()) ){
    				configLabels.addLabel("verify");
    			}else{
    				configLabels.addLabel(colName);
    			}
    		}else{
    			configLabels.addLabel(colName);
    		}
    	}
    }
    
}
