/*
 * Marks the selected categories, studios or entertainers as favourites by setting their rate to 6,
 * saving each through the matching AMDB store and posting REFRESH_ENTITYITEM. Selections arrive
 * either as a GalleryItem array, where every item is processed with the type of the first item's
 * data, or as a List, where only the first element is handled and only if it is a CategoryEntity.
 * canExecute makes the menu item visible, with the Fav_regist label, only when none of the
 * entities it inspects already has a rate above 0, and hides it otherwise.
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

public class FavRegistHandler {

	@Execute
	public void execute(Shell shell, IEventBroker eventBroker, @Active @Named(IServiceConstants.ACTIVE_SELECTION) Object selObj) {


		if (selObj instanceof GalleryItem[]) {

			GalleryItem[] items = (GalleryItem[]) selObj;

			if (items == null)
				return;
			if (items.length < 1)
				return;

			// The first item's data type picks the branch, and every item's data is cast to that
			// type, so the array must not mix entity kinds.
			Object obj = items[0].getData();

			if (obj instanceof CategoryEntity) {

				for (GalleryItem item : items) {
					CategoryEntity entity = (CategoryEntity) item.getData();
					// After this write the rate is above 0, so canExecute hides the command for
					// these items from then on.
					entity.setMyRate(6);
					AMDB.getCategoryDB().updateCategory(entity, IDBConnection.DBType.AMDB);
					eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", entity );
				}

			} else if (obj instanceof StudioEntity) {
				for (GalleryItem item : items) {
					StudioEntity entity = (StudioEntity) item.getData();
					entity.setMyRate(6);
					AMDB.getStudioDB().updateFavStudio(entity);
					eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM",  entity);
				}

			} else if (obj instanceof EntEntity) {
				for (GalleryItem item : items) {
					EntEntity entity = (EntEntity) item.getData();
					entity.setMyRate(6);
					AMDB.getEntDB().updateEntity(entity);
					
					
					eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM",  entity );
				}
				
			}

		} else if (selObj instanceof List<?>) {

			List<?> list = (List<?>) selObj;
			// Only the first element is handled; an empty list, or a first element that is not a
			// category, does nothing.
			if (list.isEmpty() )return;
			if(list.get(0) instanceof CategoryEntity) {
				CategoryEntity entity = (CategoryEntity) list.get(0);
				System.out.println("entity:"+entity.getCategoryName());
				entity.setMyRate(6);
				AMDB.getCategoryDB().updateCategory(entity, IDBConnection.DBType.AMDB);
				eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", entity );
			}

		}

	}

	@CanExecute
	public boolean canExecute(MMenuItem menuItem,@Active @Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {

		try {
			boolean notRegist = true;
			if (selection instanceof GalleryItem[]) {

				GalleryItem[] items = (GalleryItem[]) selection;
				Object obj = items[0].getData();

				if (items.length > 0) {

					if (obj instanceof CategoryEntity) {
						
						for (GalleryItem item : items) {
							CategoryEntity entity = (CategoryEntity) item.getData();
							if (entity.getMyRate()>0) {
								notRegist = false;
								break;
							}
						}
					} else if (obj instanceof StudioEntity) {
						
						for (GalleryItem item : items) {
							StudioEntity entity = (StudioEntity) item.getData();
							if (entity.getMyRate()>0) {
								notRegist = false;
								break;
							}
						}
					} else if (obj instanceof EntEntity) {
						for (GalleryItem item : items) {
							EntEntity entity = (EntEntity) item.getData();
							// EntEntity returns its rate as an object, so intValue() unboxes it
							// before the comparison.
							if (entity.getMyRate().intValue()>0) {
								notRegist = false;
								break;
							}
						}
					}
				}

				
			} else if (selection instanceof List<?>) {

				List<?> list = (List<?>) selection;
				if(list.isEmpty()) {
					return false;
				}
				
				if(list.get(0) instanceof CategoryEntity) {
					
					CategoryEntity entity = (CategoryEntity) list.get(0);
					System.out.println("entity can regist execute:"+entity.getCategoryName());
					if (entity.getMyRate()>0) {
						notRegist = false;
					}
					
				}
				
			}

			// Visibility is set along with the return value, so an already registered selection
			// hides the item instead of only disabling it.
			if (notRegist) {
				menuItem.setVisible(true);
				menuItem.setLabel(AMMessages.Fav_regist);
				return true;
			} else {
				menuItem.setVisible(false);
				return false;
			}

		} catch (Exception e) {
			// Any exception is printed and the method falls through to return false, leaving the
			// item's visibility as it was.
			e.printStackTrace();
		}

		return false;
	}

}
