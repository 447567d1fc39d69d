/*
 * Re-reads the tags of the rows selected in the active music table from their files and saves each
 * entity to the database, after the user confirms. The work runs synchronously on the calling
 * thread, and one completion dialog closes it.
 */
package com.brametix.music.handlers;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MusicFileEntity;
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

public class ReloadTagHandler {

	
	@Execute
	public void execute(Shell shell, 
			MWindow window,
			@Named(IServiceConstants.ACTIVE_PART)MPart aPart) {
		if (!AMDialog.isConfirmed("선택된 항목의 Tag정보를 파일로 부터 다시 로딩하시겠습니까?")) {
			return;
		}
		if (aPart.getObject() instanceof MusicTablePart) {
			MusicTablePart part = (MusicTablePart)aPart.getObject();
			List<MusicFileEntity> list = part.getSelectedEntity();
			for (MusicFileEntity entity:list) {
				// The tags are parsed from the file into the same entity object that the table
				// shows.
				MusicParser.tagParsing(entity);
				try {
					AMDB.getMusicDB().updateMusicFile(entity);
				}catch(Exception e) {
					// A failed save writes the error into the title so the row shows it, and the
					// loop continues with the next entity.
					entity.setTitle("오류발생 : " + e.getMessage());
					e.printStackTrace();
				}
			}
			// The completion dialog appears even when some updates failed.
			AMDialog.inform("작업이 완료되었습니다.");
		}
	}
}
