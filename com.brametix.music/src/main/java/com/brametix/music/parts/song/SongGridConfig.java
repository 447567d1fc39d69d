/*
 * Registers NatTable cell configuration for the song grid. For each entry of PropData.Song.ALIGNS
 * it builds a Style with that horizontal alignment and registers it under the column name at the
 * same index of PROP_NAMES, so the two arrays are read in parallel. It then gives the "titleSong"
 * label a check-box editor, a check-box painter and a boolean display converter. Each registration
 * reaches only cells whose label stack carries the matching label, such as the column names
 * SongLabelAccumulator adds.
 */
package com.brametix.music.parts.song;

import com.brametix.entity.melon.Song;
import com.brametix.music.parts.PropData;

import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.data.convert.DefaultBooleanDisplayConverter;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.edit.editor.CheckBoxCellEditor;
import org.eclipse.nebula.widgets.nattable.painter.cell.CheckBoxPainter;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.Style;

public class SongGridConfig extends AbstractRegistryConfiguration {
    ListDataProvider<Song> dataProvider;

    public SongGridConfig(ListDataProvider<Song> dataProvider) {
        this.dataProvider = dataProvider;
    }

    public void configureRegistry(IConfigRegistry configRegistry) {
        // The loop is bounded by ALIGNS.length, so PROP_NAMES needs at least as many entries or
        // the lookup below throws ArrayIndexOutOfBoundsException, and any extra names get no
        // alignment style.
        for (int i=0; i<PropData.Song.ALIGNS.length; ++i) {
            HorizontalAlignmentEnum align = PropData.Song.ALIGNS[i];
            String propName = PropData.Song.PROP_NAMES[i];
            Style style = new Style();
            style.setAttributeValue(
                    CellStyleAttributes.HORIZONTAL_ALIGNMENT, 
                    align
                    );
            // Keyed by the column name as a config label, so a cell gets this style only when its
            // label stack contains propName.
            configRegistry.registerConfigAttribute(
                    CellConfigAttributes.CELL_STYLE, 
                    style, 
                    DisplayMode.NORMAL,
                    propName
                    );
        }
        // Adding the CheckBoxCellEditor for the 'titleSong' column
        CheckBoxCellEditor checkBoxEditor = new CheckBoxCellEditor();
        // Editor, painter and converter all share the "titleSong" label, so that column is edited
        // with a check box, drawn as one, and has its boolean value converted for display.
        configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, checkBoxEditor,
                DisplayMode.NORMAL, "titleSong");
        
        configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, new CheckBoxPainter(), 
                DisplayMode.NORMAL, "titleSong"); 
        //register a boolean display converter for the 'titleSong' column
        configRegistry.registerConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, 
                new DefaultBooleanDisplayConverter(), DisplayMode.NORMAL, "titleSong");
    
    }

}
