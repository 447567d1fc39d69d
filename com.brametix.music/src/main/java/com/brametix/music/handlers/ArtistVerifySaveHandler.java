/*
 * After a confirm prompt, saves the edited rows of the active ArtistTablePart while a busy cursor
 * is shown. Each row flagged updatable has its file artist info written to the music DB and its
 * verified name, gender and nation copied into the main fields. It is then inserted as a new
 * entity when no artist with its id exists yet. A counter decides the closing message, and
 * afterwards the valid column is hidden and the table refreshed.
 */
package com.brametix.music.handlers;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.ArtistEntity;
import com.brametix.entity.EntEntity;
import com.brametix.music.parts.artist.ArtistTablePart;
import com.brametix.ui.AMDialog;

import jakarta.inject.Named;

import java.util.List;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ArtistVerifySaveHandler {

	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart aPart ) {
		if(MessageDialog.openConfirm(shell, "확인", "저장 하시겠습니까?")) {
			
		
			if(aPart.getObject() instanceof ArtistTablePart) {
				
				ArtistTablePart part = (ArtistTablePart)aPart.getObject();
				
				List<EntEntity> list  = part.getList();
				BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
					
					@Override
					public void run() {
						
						int cnt = 0;
						for (EntEntity entEntity : list) {
							// Every element of getList is cast to ArtistEntity, so the part's list
							// must hold only artists.
							final ArtistEntity entity = (ArtistEntity)entEntity;
							if(entity.isUpdatable()) {
								AMDB.getMusicDB().updateFileArtistInfo(entity);
								entity.setEntName(entity.getvEntName());
								entity.setGender(entity.getvGender());
								entity.setEntNation(entity.getvEntNation());
								
								ArtistEntity exist = AMDB.getArtistDB().getArtistById(entity.getEntId());
								
								if(exist==null) {
									try {
										AMDB.getEntDB().insertEntity(entity, IDBConnection.DBType.AMDB);
									} catch (Exception e) {
										AMDialog.showException(e);
										// A failed insert shows the exception and skips clearing
										// the flag and counting, so that row stays updatable for
										// the next save.
										continue;
									}
								}
								

								entity.setUpdatable(false);
								
								cnt++;
							}
							
						}
						
						// A count of zero means no row was flagged, or every insert failed.
						if(cnt==0) {
							MessageDialog.openInformation(shell, "확인", "저장할 데이타가 없습니다.");
						}else {
							MessageDialog.openInformation(shell, "확인", "저장이 완료되었습니다.");
						}
						
						
					}
				});
				
				
				part.showHideValidColumn(false);
				part.refresh();
			}


		}
		
	}
	
	
}
