/*
 * Registers NatTable styles, editors and painters for the artist table, each keyed by a cell
 * label. Labels are the property names from PropData.Artist, plus "entNameDisplay_noedit", which
 * ArtistLabelAccumulator adds in place of "entNameDisplay" for artists that already have an id.
 * Alignment comes per column, the "updatable" column is edited as a checkbox, and the nation and
 * gender columns are drawn with an image above their text. A rule only takes effect for a cell
 * whose label matches exactly.
 */
package com.brametix.music.parts.artist;

import com.brametix.entity.EntEntity;
import com.brametix.music.parts.PropData;
import com.brametix.resource.AMImages;

import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IEditableRule;
import org.eclipse.nebula.widgets.nattable.data.IRowDataProvider;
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
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.decorator.CellPainterDecorator;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.nebula.widgets.nattable.ui.util.CellEdgeEnum;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.graphics.Image;

public class ArtistGridConfig extends AbstractRegistryConfiguration {	
	/**
	 * Row source shared with the image painters and the validator, which look up row objects
	 * through it.
	 */
	ListDataProvider<EntEntity> dataProvider;
	public ArtistGridConfig(ListDataProvider<EntEntity> dataProvider) {
		this.dataProvider = dataProvider;
	}
	
	@Override
    public void configureRegistry(IConfigRegistry configRegistry) {
		// ALIGNS and PROP_NAMES are read with the same index, so PROP_NAMES must be at least as
		// long as ALIGNS; each alignment is registered under its column's property name.
		for(int i=0; i<PropData.Artist.ALIGNS.length; i++){
			HorizontalAlignmentEnum align = PropData.Artist.ALIGNS[i];
			String propName = PropData.Artist.PROP_NAMES[i];

			Style style = new Style();
			style.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, align);
			configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, style, DisplayMode.NORMAL, propName);
		}
		
		// highlight names that already have an id and are not editable
		Style cellStyle = new Style();
		cellStyle.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR, GUIHelper.getColor(255, 255, 0));
		// Cells labelled "entNameDisplay_noedit" no longer carry the "entNameDisplay" label, so
		// the column alignment registered above does not reach them; left alignment is set here
		// again.
		cellStyle.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, HorizontalAlignmentEnum.LEFT);
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, cellStyle, DisplayMode.NORMAL,
				"entNameDisplay_noedit");
		
		// register check box cell editor
        final CheckBoxCellEditor checkBoxCellEditor = new CheckBoxCellEditor();
        // The checkbox editor is registered for EDIT mode only; together with the ALWAYS_EDITABLE
        // rule below, every "updatable" cell can be toggled.
        configRegistry.registerConfigAttribute(
        		EditConfigAttributes.CELL_EDITOR, 
        		checkBoxCellEditor,
        		DisplayMode.EDIT,
        		"updatable");
        

		configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITABLE_RULE,
                IEditableRule.ALWAYS_EDITABLE,
                DisplayMode.EDIT, "updatable");
        
        // In normal mode the cell is drawn as a checkbox. DefaultBooleanDisplayConverter turns the
        // stored value into the boolean the painter and editor work with, and turns it back on
        // commit.
        configRegistry.registerConfigAttribute(
        		CellConfigAttributes.CELL_PAINTER, 
        		new CheckBoxPainter(),
        		DisplayMode.NORMAL, 
        		"updatable");
        
        
    	// register display converter
        configRegistry.registerConfigAttribute(
            CellConfigAttributes.DISPLAY_CONVERTER,
            new DefaultBooleanDisplayConverter(),
            DisplayMode.NORMAL,
            "updatable");
    	// add validation
		configRegistry.registerConfigAttribute(
				EditConfigAttributes.DATA_VALIDATOR, 
				getValidator(dataProvider),
				DisplayMode.EDIT,
				"updatable");
        
        
        
        
    	//국적 이미지 설정
    	configRegistry.registerConfigAttribute(
    			CellConfigAttributes.CELL_PAINTER,
    			new CellPainterDecorator(new TextPainter(), CellEdgeEnum.TOP,
	                        new ContentDependentImagePainter<>(dataProvider, "entNation")),
	                    DisplayMode.NORMAL,
	                    "entNation");
    	
    	// Same decoration as the nation column, keyed by the "gender" label. The image painter
    	// receives the gender property, and CellEdgeEnum.TOP puts the image above the text.
    	configRegistry.registerConfigAttribute(
    			CellConfigAttributes.CELL_PAINTER,
    			new CellPainterDecorator(new TextPainter(), CellEdgeEnum.TOP,
	                        new ContentDependentImagePainter<>(dataProvider, "gender")),
	                    DisplayMode.NORMAL,
	                    "gender");     
	}
	
	
	private void registerColumnHeaderStyle(IConfigRegistry configRegistry){
		Image bgImage = AMImages.TableHeader_Bg.getImage();
		Image selectedBgImage = AMImages.TableHeader_Bg_Selected.getImage();
    	TextPainter txtPainter = new TextPainter(false, false);
		BackgroundImagePainter painter = new BackgroundImagePainter(txtPainter, bgImage, GUIHelper.getColor(192, 192, 192));
        configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, 
        		painter, DisplayMode.NORMAL, GridRegion.COLUMN_HEADER);
        configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, 
        		painter, DisplayMode.NORMAL, GridRegion.CORNER);
        
        BackgroundImagePainter selectedPainter = new BackgroundImagePainter(txtPainter, selectedBgImage, GUIHelper.getColor(192, 192, 192));
        configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, 
        		selectedPainter, DisplayMode.SELECT, GridRegion.COLUMN_HEADER);
	}
	
	
	private IDisplayConverter getGenderBooleanConverter(){
		IDisplayConverter converter = new DisplayConverter(){
			@Override
			public Object canonicalToDisplayValue(Object canonicalValue) {
				return "남성".equals(canonicalValue);
			}
			@Override
			public Object displayToCanonicalValue(Object displayValue) {
				Boolean displayBoolean = Boolean.valueOf(displayValue.toString());
				return displayBoolean ? "남성" : "여성";
			}
		};
		return converter;
	}
		

	/**
	 * Add the DataValidator to the corresponding column. If
	 * an error occurs, an exception is created.
	 *
	 * @param dataProvider the corresponding {@link IRowDataProvider}
	 * @return the corresponding {@link IDataValidator}
	 */
	private static IDataValidator getValidator(final IRowDataProvider<EntEntity> dataProvider) {
		return new DataValidator() {
			@Override
			public boolean validate(int columnIndex, int rowIndex, Object newValue) {
				// columnIndex is a column index, not a position, so it maps straight into
				// PROP_NAMES.
				String propName = PropData.Artist.PROP_NAMES[columnIndex];
                boolean valid = true;
                if ("updatable".equals(propName)) {
                    final EntEntity rowObject = dataProvider.getRowObject(rowIndex);
                }
                if (!valid) {
                    // NatTable treats the thrown ValidationFailedException as a rejected edit; its
                    // message carries the property name.
                    throw new ValidationFailedException("Valid Error:" + propName);
                }
                return valid;
			}
		};
	}

}
