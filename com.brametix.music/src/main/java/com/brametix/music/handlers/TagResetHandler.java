/*
 * Resets the tags of the entities selected in the active music table. Each entity's tag fields are
 * blanked, its file is parsed again and the result is saved to the music database. The
 * confirmation comes before the part type is checked, and the completion message appears after the
 * loop whether or not the part was a music table.
 */
package com.brametix.music.handlers;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MusicFileEntity;
import com.brametix.logger.Log;
import com.brametix.music.parser.MusicParser;
import com.brametix.music.parts.musicfile.MusicTablePart;
import com.brametix.ui.AMDialog;

import jakarta.inject.Named;

import java.util.List;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public class TagResetHandler {

	@Execute
	public void execute(Shell shell, MWindow window, @Named(IServiceConstants.ACTIVE_PART) MPart aPart) {

		if(!AMDialog.isConfirmed("선택된 항목에 대해서 태그 정보를 초기화 하시겠습니까?")) return;
		
		if (aPart.getObject() instanceof MusicTablePart) {
			
			MusicTablePart part = (MusicTablePart) aPart.getObject();
			List<MusicFileEntity> list = part.getSelectedEntity();
			for (MusicFileEntity entity : list) {
				// Every tag field is blanked, then the file's tags are parsed again and the entity
				// is saved.
				entity.setCover(null);
				entity.setCoverSize(0);
				entity.setEntId("");
				entity.setAlbumId("");
				entity.setTrackId("");
				entity.setComment("");
				entity.setTrackNo("");
				entity.setAlbumName("");
				entity.setEntName("");
				entity.setCategory("");
				entity.setReleasedDate("");
				entity.setNetRate(0);
				entity.setTitle("");
				
				// Parsing runs after the blanking, so the values come only from the file. The
				// update is in the same try block, so it is skipped when parsing throws.
				try {
					MusicParser.tagParsing(entity);
					AMDB.getMusicDB().updateMusicFile(entity);
				} catch (Exception e) {
					// On failure the entity keeps its blanked fields, its title shows the error
					// text, and the loop goes on to the next entity.
					entity.setTitle("태그 저장 실패: " + e.getMessage());
					Log.sendError("태그 Reset에 실패했습니다.: " + entity.getFilePath());					
				}
				
			}
		}
		
		AMDialog.inform("작업이 완료되었습니다.");
	}
}
