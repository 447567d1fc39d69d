/*
 * Clears the favourite mark of the selected entities by setting their rate to 0. Each entity is
 * saved through the database accessor for its type, and a refresh event is posted for it. The
 * selection is either an array of gallery items or a list. canExecute both enables the command and
 * shows or hides its menu item, and it sets the item's label. The command stays available only
 * while every checked entity still has a rate of at least 1.
 */
package com.brametix.music.handlers;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.EntEntity;
import com.brametix.entity.StudioEntity;
import com.brametix.nls.AMMessages;

import jakarta.inject.Named;

import java.util.List;

import org.eclipse.e4.core.contexts.Active;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

public class FavRemoveHandler {

	@Execute
	public  void execute(Shell shell, IEventBroker eventBroker, @Named(IServiceConstants.ACTIVE_SELECTION)@Active Object selection) {
		// A gallery selection arrives as an array of GalleryItem; other views deliver a List,
		// which is handled in the later branch.
		if (selection instanceof GalleryItem[] ) {
			GalleryItem[] items = (GalleryItem[]) selection;
			if (items == null || items.length < 1) {
				return;
			}
			// The first item's data picks the branch, and every item is then cast to that same
			// type, so all items are expected to hold one entity type.
			Object obj = items[0].getData();
			if (obj instanceof CategoryEntity) {
				for (GalleryItem item:items) {
					CategoryEntity entity = (CategoryEntity)item.getData();
					// Rate 0 is the value canExecute reads as "not a favourite" (rate below 1), so
					// once this runs the command is hidden for the entity.
					entity.setMyRate(0);
					AMDB.getCategoryDB().updateCategory(entity, IDBConnection.DBType.AMDB);
					// IEventBroker.post delivers asynchronously, so views refresh the changed item
					// after this handler has returned.
					eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", entity);
				}
			}
			else if (obj instanceof StudioEntity) {
				for (GalleryItem item:items) {
					StudioEntity entity = (StudioEntity)item.getData();
					entity.setMyRate(0);
					// Studios are saved through a dedicated favourite update rather than a general
					// update call as in the other branches.
					AMDB.getStudioDB().updateFavStudio(entity);
					eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", entity);
				}
			}
			else if (obj instanceof EntEntity) {
				for (GalleryItem item:items) {
					EntEntity entity = (EntEntity)item.getData();
					entity.setMyRate(0);
					AMDB.getEntDB().updateEntity(entity);
					eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", entity);
				}
			}
		}	else if (selection instanceof List) {
			@SuppressWarnings("unchecked")
			List<Object> entList = (List<Object>) selection;
			if (entList.isEmpty()) {
				return;
			}
			if (entList.get(0) instanceof CategoryEntity) {
				CategoryEntity entity = (CategoryEntity)entList.get(0);
				System.out.println("entity fav remove:"+entity.getCategoryName());
				entity.setMyRate(0);
				AMDB.getCategoryDB().updateCategory(entity, IDBConnection.DBType.AMDB);
				eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", entity);
			}
		}
	}

	@CanExecute
	public boolean canExecute(MMenuItem menuItem,@Named(IServiceConstants.ACTIVE_SELECTION)@Active Object selection) {
		// The check starts as true, so a selection of another type, an empty array or entities of
		// other types leave the item visible and enabled.
		boolean check = true;
		if (selection instanceof GalleryItem[] ) {
			GalleryItem[] items = (GalleryItem[]) selection;
			if (items.length > 0) {
				System.out.println("items[0].getData() :"+items[0].getData().getClass());
				if (items[0].getData() instanceof CategoryEntity) {
					for (GalleryItem item:items) {
						CategoryEntity entity = (CategoryEntity)item.getData();
						// A single entity with a rate below 1 hides the command for the whole
						// selection; for example rates 3 and 0 break out at the second item and
						// return false.
						if (entity.getMyRate() < 1) {
							check = false;
							break;
						}
					}	
				}
				else if (items[0].getData() instanceof StudioEntity) {
					for (GalleryItem item:items) {
						StudioEntity entity = (StudioEntity)item.getData();
						if (entity.getMyRate() < 1) {
							check = false;
							break;
						}
					}
				}
				else if (items[0].getData() instanceof EntEntity) {
					for (GalleryItem item:items) {
						EntEntity entity = (EntEntity)item.getData();
						if (entity.getMyRate() < 1) {
							check = false;
							break;
						}
					}
				}
			}
		}	else if (selection instanceof List) {
			@SuppressWarnings("unchecked")
			List<Object> entList = (List<Object>) selection;
			// An empty list disables the command without changing the menu item's visibility or
			// label.
			if (entList.isEmpty()) {
				return false;
			}
			if (entList.get(0) instanceof CategoryEntity) {
				CategoryEntity entity = (CategoryEntity)entList.get(0);
				if (entity.getMyRate() < 1) {
					check = false;
				}
			}
		}
		// Visibility follows enablement: the item is shown and relabelled when enabled, and hidden
		// when not.
		if (check) {
			menuItem.setVisible(true);
			menuItem.setLabel(AMMessages.Fav_remove);
			return true;
		}
		else {
			menuItem.setVisible(false);
			return false;
		}
	}
}
