/*
 * Paints a NatTable cell with an image chosen from the row object and the column property: a
 * gender icon or nation flag for an ArtistEntity, a cover built from bytes for a MusicFileEntity,
 * and the entity image for another EntEntity. Only one built image is held at a time, in
 * cellImage, and it is disposed at the start of the next call.
 */
package com.brametix.music.parts.artist;

import com.brametix.entity.ArtistEntity;
import com.brametix.entity.EntEntity;
import com.brametix.entity.MusicFileEntity;
import com.brametix.model.type.NationType;
import com.brametix.music.util.MusicUtil;
import com.brametix.resource.AMImages;

import java.io.ByteArrayInputStream;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.IRowDataProvider;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.ImagePainter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class ContentDependentImagePainter<T> extends ImagePainter {

	IRowDataProvider<T> dataProvider;
	String prop;
	/** The image last built for a cell; it is disposed when the next one is built. */
	Image cellImage;
	
	public ContentDependentImagePainter(IRowDataProvider<T> dataProvider, String prop) {
		this.dataProvider = dataProvider;
		this.prop = prop;
	}

	@Override
	protected Image getImage(ILayerCell cell, IConfigRegistry configRegistry) {

		// The row object is looked up by the cell's row index, not its position.
		T rowObject = dataProvider.getRowObject(cell.getRowIndex());
		Image result = null;
		if(cellImage != null) {
			cellImage.dispose();
			cellImage = null;
		}
		// The checks form an else-if chain, so an ArtistEntity row never reaches the later
		// branches and gets nothing for the cover or entImage properties.
		if(rowObject instanceof ArtistEntity) {
			ArtistEntity artist = (ArtistEntity)rowObject;
			if("gender".equals(prop)) {
				String gender = artist.getGender();
				result = AMImages.getGender(gender);
			}else if("entNation".equals(prop)) {
				String nation = artist.getEntNation();
				result = NationType.getFlagImageByKorName(nation);
			}
		}else if(rowObject instanceof MusicFileEntity) {
			MusicFileEntity musicFile = (MusicFileEntity)rowObject;
			if("cover".equals(prop)) {
				if(musicFile.getCover() != null) {
					// A new Image is built from the cover bytes each time this runs; the next call
					// disposes of it.
					result = cellImage = new Image(Display.getDefault(), new ByteArrayInputStream(musicFile.getCover()));
				}
			}
		}else if(rowObject instanceof EntEntity) {
			if("entImage".equals(prop)) {
				EntEntity entEntity = (EntEntity)rowObject;
				if(entEntity.getEntImage() != null)
					result = cellImage = MusicUtil.getArtistImage(entEntity.getEntImage(), null);
			}
		}
		return result;
	}

	
}
