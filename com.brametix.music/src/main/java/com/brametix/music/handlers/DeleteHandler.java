/*
 * Deletes the selected music files or artists after a confirm prompt. For music files, each file
 * is moved to the trash, and only on success is its row removed from the music DB and a
 * DELETED_ENTITYITEM event posted. For artists, the music-file rows stored under the artist's name
 * are deleted and the same event is posted. canExecute returns false only for an empty list, or
 * for a list whose first element is a category that is not a my-tag type.
 */
package com.brametix.music.handlers;

import com.brametix.dbs.AMDB;
import com.brametix.entity.ArtistEntity;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.FileTypeEntity;
import com.brametix.entity.MediaFileEntity;
import com.brametix.entity.MusicFileEntity;
import com.brametix.util.file.FileUtil;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class DeleteHandler {
	@Inject
	IEventBroker eventBroker;
	@Inject
	UISynchronize sync;

	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_SELECTION) Object object) {

		if (object == null) {
			return;
		}
		
		// send delivers synchronously, unlike post, so listeners handle this notice before any
		// file is touched. It goes out even when the selection later turns out empty or of another
		// type.
		eventBroker.send("TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM", "ForDelete");

		
		if(object instanceof List<?> ) {
			List<?> list = (List<?>)object;
			// An empty list, or a first element of any other type, ends the command after the
			// notice and without a prompt.
			if(list.isEmpty())return;

			
			if(list.get(0) instanceof MusicFileEntity) {
				if (!confirmMsg(shell))return;

				for (Object obj : list) {
					
					// Only the first element's type was checked, so the list is expected to hold
					// music files throughout.
					MediaFileEntity entity = (MediaFileEntity)obj;
					
					if (entity != null) {
						try {
							boolean isDelete = deleteFile(entity);
							if (isDelete ) {
								eventBroker.post("TOPIC_BRAMETIX/DELETED_ENTITYITEM", (MusicFileEntity) entity);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				return;
			}else
			if(list.get(0) instanceof ArtistEntity) {

				if (!confirmMsg(shell))return;
				
				for (Object obj : list) {
					ArtistEntity entity = (ArtistEntity)obj;
					if (entity != null) {
						
						AMDB.getMusicDB().deleteEntMusicFile(entity.getEntName());
						eventBroker.post("TOPIC_BRAMETIX/DELETED_ENTITYITEM", entity);
					}
				}
				return;
			}
		}

	}

	/**
	 * FileTypeEntity(File)을 [휴지통]으로 보낸다.
	 * @param entity
	 * @return
	 * @throws IOException
	 */
    public static boolean deleteFile(FileTypeEntity entity) throws IOException {
    	
    	boolean isDelete = false;
        if(entity instanceof MusicFileEntity) {
            File file = new File(entity.getFilePath());
            // 반드시 trash()를 먼저 한 후 MusicFileDB를 삭제해야한다.
            isDelete = FileUtil.trash(file);
            if(isDelete) {
	            AMDB.getMusicDB().deleteMusicFile(entity.getFilePath());
            }
        }else if(entity instanceof FileTypeEntity) {
        	File file = new File(entity.getFilePath());
        	if(file.exists() ) {
        		isDelete = FileUtil.trash(file);
        	}
        }

        return isDelete;
    }

	@CanExecute
	public boolean canExecute(MMenuItem menuItem,@Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {


		if (selection instanceof List<?>) {

			List<?> list = (List<?>)selection;
			if(list.isEmpty()) {
				return false;
			}

			if(list.get(0) instanceof CategoryEntity) {
			
				CategoryEntity entity = (CategoryEntity)list.get(0);
				if (entity.isMyTagType()) {
					return true;
				}else {
					return false;
				}
			}

		}
		
		return true;
	}

	private boolean confirmMsg(Shell shell) {
		return MessageDialog.openConfirm(shell, "확인", "선택된 파일을  삭제하시겠습니까? (드라이브에서 완전히 삭제됩니다.)");
	}
}
