/*
 * Shows one image for the first selected entity. A music file or movie supplies its cover bytes;
 * an artist is looked up again in AMDB by id and its stored image is used. Other types, or
 * entities without image data, clear the label.
 */
package com.brametix.music.parts;

import com.brametix.core.parts.AMPart;
import com.brametix.dbs.AMDB;
import com.brametix.entity.AMEntity;
import com.brametix.entity.ArtistEntity;
import com.brametix.entity.IMovieEntity;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MusicFileEntity;
import com.brametix.ui.GUIHelper;
import com.brametix.util.ImageUtil;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class InfoImagePart extends AMPart<AMEntity> {

	@Inject
	IEventBroker eventBroker;

	Label imgLabel;

	@Inject
	public InfoImagePart() {
	}

	@PostConstruct
	public void postConstruct(Composite parent) {
		mPart.setLabel("이미지");

		parent.setLayout(new FillLayout());
		// The only widget; FillLayout makes it fill the whole part.
		imgLabel = new Label(parent, SWT.NONE);
	}

	/**
	 * Shows the entity's image; an entity without one clears the label.
	 */
	public void itemChanged(AMEntity entity) {
		try {
			Image image = null;

			if (entity instanceof MusicFileEntity) {
				MusicFileEntity musicItem = (MusicFileEntity) entity;

				if (musicItem.getCover() != null)
					image = new Image(Display.getDefault(), new ByteArrayInputStream(musicItem.getCover()));

			} else if (entity instanceof ArtistEntity) {
				ArtistEntity artistItem = (ArtistEntity) entity;
				// The passed artist's own image bytes are ignored; only the database copy for its
				// id is used.
				artistItem = AMDB.getArtistDB().getArtistById(artistItem.getEntId());

				if (artistItem != null && artistItem.getEntImage() != null)
					image = new Image(Display.getDefault(), new ByteArrayInputStream(artistItem.getEntImage()));

			} else if (entity instanceof MovieEntity) {

				// Cast to the IMovieEntity interface to read the cover.
				IMovieEntity movie = (IMovieEntity) entity;
				if (movie.getCover() != null) {
					image = new Image(GUIHelper.getDisplay(), new ByteArrayInputStream(movie.getCover()));
				}

			}

			// A new image goes through ImageUtil.loadingImage. With no image, the old one is
			// detached from the label before it is disposed, so the label never holds a disposed
			// image.
			if (image != null) {
				ImageUtil.loadingImage(imgLabel, image);
			} else if (imgLabel.getImage() != null) {
				Image old = imgLabel.getImage();
				imgLabel.setImage(null);
				old.dispose();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void refresh() {

	}

	@Override
	protected void receiveSelectedEntity(List<Object> entityList) {
		// Only the first selected item is shown.
		itemChanged((AMEntity) entityList.get(0));
	}
}
