/*
 * Configures how the music file grid draws and edits its body cells, keyed on the config labels
 * that MusicLabelAccumulator attaches to each cell. configureRegistry first gives every column a
 * horizontal alignment under a label equal to its property name. It then registers colour styles
 * for the special labels hasEntId, hasAlbumId, newFileName and verify. The updatable column
 * becomes an always-editable checkbox, and the coverSize column shows one of two images depending
 * on whether its integer value is positive. The data provider handed to the constructor is used
 * only to build the updatable column's data validator.
 */
package com.brametix.music.parts.musicfile;

import com.brametix.entity.MusicFileEntity;
import com.brametix.music.parts.PropData;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;

import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IEditableRule;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.data.convert.DefaultBooleanDisplayConverter;
import org.eclipse.nebula.widgets.nattable.data.convert.DisplayConverter;
import org.eclipse.nebula.widgets.nattable.data.convert.IDisplayConverter;
import org.eclipse.nebula.widgets.nattable.data.validate.DataValidator;
import org.eclipse.nebula.widgets.nattable.data.validate.IDataValidator;
import org.eclipse.nebula.widgets.nattable.data.validate.ValidationFailedException;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.edit.editor.CheckBoxCellEditor;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.painter.cell.BackgroundImagePainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.CheckBoxPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.GradientBackgroundPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.swt.graphics.Image;

public class MusicGridConfig extends AbstractRegistryConfiguration {
	/**
	 * Passed on to getValidator when configureRegistry runs.
	 */
	ListDataProvider<MusicFileEntity> dataProvider;
	
	public MusicGridConfig( ListDataProvider<MusicFileEntity> dataProvider) {
		this.dataProvider=dataProvider;
	}
	
	@Override
	public void configureRegistry(IConfigRegistry configRegistry) {
    	
    	// PROP_NAMES is indexed in step with ALIGNS, so it must hold at least as many entries, and
    	// entry i must describe the same column as alignment i. These labels match because
    	// MusicLabelAccumulator adds the plain property name as a cell's label in its default
    	// branches.
    	for ( int i=0;i<PropData.MusicFile.ALIGNS.length;i++){
    		HorizontalAlignmentEnum align=PropData.MusicFile.ALIGNS[i];
    		String propName= PropData.MusicFile.PROP_NAMES[i];
    		Style style=new Style();
    		style.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, align);
    		configRegistry.registerConfigAttribute( CellConfigAttributes.CELL_STYLE, style, DisplayMode.NORMAL,propName );
    	}
    	
    	// hasEntId replaces the entNameDisplay label once a row has an entity id, so such cells
    	// are blue and centred instead of using their column alignment.
    	Style cellStyle=new Style();
    	cellStyle.setAttributeValue(CellStyleAttributes.FOREGROUND_COLOR,AMColor.COLOR_BLUE);
    	cellStyle.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, HorizontalAlignmentEnum.CENTER);
    	configRegistry.registerConfigAttribute( CellConfigAttributes.CELL_STYLE, cellStyle, DisplayMode.NORMAL,"hasEntId");
    	
    	// hasAlbumId is shared by albumName cells with an album id and title cells with a track
    	// id, so both render blue and left aligned.
    	cellStyle=new Style();
    	cellStyle.setAttributeValue(CellStyleAttributes.FOREGROUND_COLOR,AMColor.COLOR_BLUE);
    	cellStyle.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, HorizontalAlignmentEnum.LEFT);
    	configRegistry.registerConfigAttribute( CellConfigAttributes.CELL_STYLE, cellStyle, DisplayMode.NORMAL,"hasAlbumId");
    	
    	// newFileName has no alternate label, so every cell in that column gets this cyan,
    	// left-aligned style, registered after the loop's alignment-only style for the same label.
    	cellStyle=new Style();
    	cellStyle.setAttributeValue(CellStyleAttributes.FOREGROUND_COLOR,AMColor.getColor(0, 190, 200));
    	cellStyle.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, HorizontalAlignmentEnum.LEFT);
    	configRegistry.registerConfigAttribute( CellConfigAttributes.CELL_STYLE, cellStyle, DisplayMode.NORMAL,"newFileName");
    	
		// verify is added only to columns whose property name starts with "v" when the row's
		// vTitle is set; the gradient runs from white to this lilac colour.
		Style style = new Style();
		style.setAttributeValue(CellStyleAttributes.GRADIENT_BACKGROUND_COLOR,AMColor.COLOR_WHITE);
		style.setAttributeValue(CellStyleAttributes.GRADIENT_FOREGROUND_COLOR,AMColor.getColor(193,181,235));
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE,style,DisplayMode.NORMAL, "verify");
		
		// The text painter is nested inside the gradient painter, so the text is drawn over the
		// gradient for cells labelled verify.
		configRegistry.registerConfigAttribute(
                CellConfigAttributes.CELL_PAINTER,
                new GradientBackgroundPainter(
                        new TextPainter(
                                false, false, false, true), true),
                DisplayMode.NORMAL, "verify");

		
    	// The editor, editable rule, validator and converter for updatable are keyed only on the
    	// label, so every row's cell in that column can be toggled.
    	CheckBoxCellEditor checkBoxCellEditor=new CheckBoxCellEditor();
    	configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, checkBoxCellEditor, DisplayMode.EDIT,"updatable");
    	
    	configRegistry.registerConfigAttribute(
    			EditConfigAttributes.CELL_EDITABLE_RULE,
    			IEditableRule.ALWAYS_EDITABLE, 
    			DisplayMode.EDIT, "updatable");
    	
    	// In normal mode the value is drawn as a checkbox rather than as text, and
    	// DefaultBooleanDisplayConverter below converts between the stored value and the checkbox
    	// state.
    	configRegistry.registerConfigAttribute(
                CellConfigAttributes.CELL_PAINTER,
                new CheckBoxPainter(),
                DisplayMode.NORMAL, "updatable");
    	
    	configRegistry.registerConfigAttribute(
    			CellConfigAttributes.DISPLAY_CONVERTER, new DefaultBooleanDisplayConverter(), 
    			DisplayMode.NORMAL, "updatable");
    	
    	configRegistry.registerConfigAttribute(
    			EditConfigAttributes.DATA_VALIDATOR, getValidator(this.dataProvider), 
    			DisplayMode.EDIT,"updatable");
    	
    	// Cover size is shown as a flag: the converter turns the stored integer into a boolean,
    	// and the checkbox painter draws Image_Has for true and Image_Blank for false.
    	configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER,new CheckBoxPainter(AMImages.Image_Has.getImage(),AMImages.Image_Blank.getImage()),DisplayMode.NORMAL,"coverSize");
    	configRegistry.registerConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, getCoverBooleanConverter(), DisplayMode.NORMAL,"coverSize");
	}
	
    private void registerColumnHeaderStyle(IConfigRegistry configRegistry){
        Image bgImage = AMImages.TableHeader_Bg.getImage();
        Image selectedBgImage = AMImages.TableHeader_Bg_Selected.getImage();
        TextPainter txtPainter = new TextPainter(false, false);

        BackgroundImagePainter painter = new BackgroundImagePainter(txtPainter, bgImage, AMColor.getColor(192, 192, 192));        
        configRegistry.registerConfigAttribute(
                CellConfigAttributes.CELL_PAINTER,
                painter,
                DisplayMode.NORMAL,
                GridRegion.COLUMN_HEADER
                );
        configRegistry.registerConfigAttribute(
                CellConfigAttributes.CELL_PAINTER,
                painter,
                DisplayMode.NORMAL,
                GridRegion.CORNER
                );

        BackgroundImagePainter selectedPainter = new BackgroundImagePainter(txtPainter, selectedBgImage, AMColor.getColor(192, 192, 192));        
        
        configRegistry.registerConfigAttribute(
                CellConfigAttributes.CELL_PAINTER,
                selectedPainter,
                DisplayMode.SELECT,
                GridRegion.COLUMN_HEADER
                );

    }
    
    /**
     * canonicalToDisplayValue casts the value to Integer and unboxes it, so a null or non-Integer
     * cover size would throw instead of painting.
     */
    private IDisplayConverter getCoverBooleanConverter(){
        return new DisplayConverter() {
            @Override
            public Object canonicalToDisplayValue(Object canonicalValue) {
                // For example, a cover size of 0 gives false and the blank image, while 20480
                // gives true and the "has" image.
                return ((Integer)canonicalValue) > 0;
            };  
            
            @Override
            public Object displayToCanonicalValue(Object displayValue) {
                return (int)displayValue;
            };
        };
    }
	
	private static IDataValidator getValidator(final ListDataProvider<MusicFileEntity> dataProvider) {
        return new DataValidator() {
            public boolean validate(int columnIndex, int rowIndex, Object newValue) {
            	String propName=PropData.MusicFile.PROP_NAMES[columnIndex];
                boolean valid = true;
                if ("updatable".equals(propName)) {
                }
                if (!valid) {
                    throw new ValidationFailedException("Valid Error:" +propName);
                }
                return valid;
            }
        };
    }
}
