/*
 * Removes the sync link from the artist items selected in a gallery. After the user confirms, each
 * artist that has an EntId is deleted from the artist database. Then each item's EntId is blanked
 * and a refresh event is posted with it. The command is enabled only when the first item holds an
 * ArtistEntity and at least one item still has an EntId.
 */
package com.brametix.music.handlers;

import com.brametix.dbs.AMDB;
import com.brametix.entity.ArtistEntity;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;

import jakarta.inject.Named;

import org.eclipse.e4.core.contexts.Active;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

public class SyncRemoveArtistHandler {

	@Execute
	public void execute(final Shell shell, IEventBroker eventBroker, @Active @Named(IServiceConstants.ACTIVE_SELECTION) Object selObj) {
		
		if (selObj instanceof GalleryItem[] items) {
			// An empty array returns before any dialog is shown.
			if (null == items || items.length < 1) return;
			
			Object refObj = items[0].getData();
			if ((refObj instanceof ArtistEntity) == false) return;
			
			if (AMDialog.isConfirmed(shell, "주의" , "선택한 가수의 싱크정보가 사라지며, "
					+ "모든 음원과 태그 파일에 업데이트가 되어집니다. \n"
					+ " 싱크 해제를 하시겠습니까 ?")) {
				
				// Only the first item's data type was checked, so every item must hold an
				// ArtistEntity or the cast fails.
				for (GalleryItem item: items) {
					ArtistEntity entity = (ArtistEntity) item.getData();
	
					if (Utils.isNotEmpty(entity.getEntId())) {
						AMDB.getArtistDB().deleteArtist(entity);
					}
					
					// The EntId is blanked even when it was already empty, so every selected item
					// gets its own refresh event.
					entity.setEntId("");
	
					eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", entity);
				}
			}
		}
	}
	
	@CanExecute
	public boolean canExecute(@Active @Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		
		if (selection instanceof GalleryItem[] items) {
			Object refObj = items.length > 0 ? items[0].getData() : null;
			// One mapped artist is enough: with three items where only the second has an EntId,
			// this returns true.
			if (items.length > 0 && (refObj instanceof ArtistEntity)) {
				for (GalleryItem item : items) {
					ArtistEntity arEntity = (ArtistEntity) item.getData();
					// 엔터티 매핑이 있는 경우만 허용한다.
					if (Utils.isNotEmpty(arEntity.getEntId())) {
						return true;
					}
				}
			}
		}

		return false;
	}
}
