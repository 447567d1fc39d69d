/*
 * Moves verified music files from the active music table into folders of the form
 * [nation]/artist/album under the music root folder, after the user confirms. The work runs in a
 * background job. Each moved file's new path is recorded in the database, and its entry is dropped
 * from the table's own list. A name clash gets a timestamped file name. Source folders left empty
 * are deleted, and a dialog on the UI thread then reports either the failed files or success.
 */
package com.brametix.music.handlers;

import com.brametix.dbs.AMDB;
import com.brametix.entity.AlbumEntity;
import com.brametix.entity.ArtistEntity;
import com.brametix.entity.MusicFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.entity.MyFolder;
import com.brametix.logger.Log;
import com.brametix.model.type.MediaType;
import com.brametix.music.parts.musicfile.MusicTablePart;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class MusicFileMoveHandler {


	/**
	 * The job runs off the UI thread, so it uses UISynchronize to open its result dialog.
	 */
	@Inject UISynchronize sync;
	@Inject IEventBroker eventBroker;

	@Execute
	public void execute(Shell shell, 
			MWindow window,
			@Named(IServiceConstants.ACTIVE_PART)MPart aPart) {
		if (!AMDialog.isConfirmed("검증된 음악파일을 가수/앨범별 폴도로 자동 이동하시겠습니까?")) {
			return;
		}
		if (aPart.getObject() instanceof MusicTablePart) {
			//Read from music table
			List<MyFileFolder> rootFolderList = AMDB.getFolderDB().getMyFolderList(MediaType.Music.name());
			if (rootFolderList.isEmpty()) {
				AMDialog.error("음악의 최상위 폴더를 찾을 수 없습니다.");
				return;
			}	
			// Only the first registered music folder is used as the root of the target tree.
			MyFolder folder = rootFolderList.get(0);
			if (folder.getMediaType() != MediaType.Music) {
				AMDialog.inform("음악 파일 폴더가 지정되지 않았습니다.");
				return;
			}
			String rootPath = folder.getRootFolder().getPath();
			File rootDir = new File(rootPath);
			
			MusicTablePart part = (MusicTablePart)aPart.getObject();
			// The job loops over a copy so that removing moved entities from the part's list
			// during the loop does not disturb the iteration.
			List<MusicFileEntity> originalList = part.getList();
			List<MusicFileEntity> list = new ArrayList<>();
			list.addAll(originalList);

			// folderList holds each distinct source directory for the empty-folder cleanup;
			// failList holds the names of files whose move threw an exception, for the result
			// dialog.
			List<String> folderList = new ArrayList<>();
			List<String> failList = new ArrayList<>();

			Job job = Job.create("Move file", monitor -> {
				for (MusicFileEntity entity:list) {
					// A file is skipped when it is neither verified nor updatable, or when it has
					// no album id; verified and updatable are alternatives.
					if ((!entity.isVerify() && !entity.getUpdatable()) || Utils.isEmpty(entity.getAlbumId())) {//검증된 음악파일이 아니면 이동하지 않음
						continue;
					}	
					AlbumEntity aEntity = AMDB.getAlbumDB().getAlbumById(entity.getAlbumId());
					if (aEntity == null) {
						Log.sendError("파일 이동 실패 : 앨범을 식별할수 없습니다. - " + entity.getTitle());
						continue;
					}
					// The artist is looked up by the album's entity id first, with a fallback
					// lookup by name.
					ArtistEntity artist = AMDB.getArtistDB().getArtistById(aEntity.getEntId());
					if (artist == null) {
						artist = AMDB.getArtistDB().getArtistByName(aEntity.getEntName());
						if (artist == null) {
							Log.sendError("파일 이동 실패 : 가수를 식별할수 없습니다. - " + entity.getTitle());
							continue;
						}	
					}
					String entName = aEntity.getEntName();
					// A trailing dot makes the code remove every dot and semicolon, for example
					// "Mr. Big." becomes "Mr Big".
					if (entName.endsWith(".")){
						entName = entName.replace(".", "");
						entName = entName.replace(";", "");
					}			
					// Colons and slashes become hyphens so the name stays one path segment, for
					// example "AC/DC" becomes "AC-DC".
					entName = entName.replace(":", "-").replace("/", "-");
					String nation = artist.getEntNation();
					// For example nation "KR" and artist "AC-DC" give the folder "[KR]" followed
					// by a separator and "AC-DC"; an empty nation switches to the fixed
					// unknown-nation folder.
					String moveDir = "["+artist.getEntNation()+"]"+File.separator+entName;
					if (Utils.isEmpty(nation))
						moveDir = "[국적-알수없음]"+File.separator+entName;

					File artistDir = new File(rootDir, moveDir);
					if (!artistDir.exists()) {
						artistDir.mkdirs();
					}
					String albumName = entity.getAlbumName();
					albumName = albumName.replace(":", "-");
					albumName = albumName.replace("/", "-");
					albumName = albumName.replace("?", "");
					albumName = albumName.replace("\"", "");
					// Order matters: "P!nk" is replaced before "!" is stripped, and "||" becomes
					// "2" before each single "|" becomes "1", so "Vol ||" ends as "Vol 2" rather
					// than "Vol 11".
					albumName = albumName.replace("P!nk", "Pink");
					albumName = albumName.replace("!", "");
					albumName = albumName.replace("||", "2");
					albumName = albumName.replace("|", "1");
					albumName = albumName.replaceAll("[÷]", "");

					// As with the artist name, a trailing dot removes every dot in the album name.
					if (albumName.endsWith(".")) {
						albumName = albumName.replace(".", "");
					}
					File albumDir = new File(artistDir, albumName);
					if (!albumDir.exists()) {
						albumDir.mkdirs();
					}
					// The source directory is recorded before the move, even if the move later
					// fails or is skipped.
					if (!folderList.contains(entity.getDirPath()))
						folderList.add(entity.getDirPath());
					File sourceFile = new File(entity.getFilePath());
					File fileToMove = new File(albumDir, entity.getFileFullName());
					try {
						// A source whose absolute path equals the target's canonical path is
						// already in place and is left alone.
						if (sourceFile.getAbsolutePath().equals(fileToMove.getCanonicalPath())) {
							continue;
						}
						if (fileToMove.exists()) {
							// On a name clash the file keeps its extension and gets a suffix with
							// the current milliseconds, so an existing file is never overwritten.
							String newFileName = entity.getFileName()+"(중복_"+System.currentTimeMillis()+")";
							entity.setNewFileName(newFileName);
							File fileToMoveNew = new File(albumDir, entity.getNewFileName()+"."+entity.getFileExt());
							FileUtils.moveFile(sourceFile, fileToMoveNew);
							entity.setNewFilePath(fileToMoveNew.getCanonicalPath());
							// fileMove reads the new path that was just set on the entity, so
							// setNewFilePath must come first.
							AMDB.getMediaFileDB().fileMove(entity);
							originalList.remove(entity);
						}
						else {
							FileUtils.moveFile(sourceFile, fileToMove);
							entity.setNewFilePath(fileToMove.getCanonicalPath());
							AMDB.getMediaFileDB().fileMove(entity);
							originalList.remove(entity);
						}
					}catch(Exception e) {
						e.printStackTrace();
						failList.add(entity.getFileFullName());
					}
				}
				//앨범별 이동된 디렉토리 중 빈 디렉토리 삭제
				for (String folderPath:folderList) {
					File fDir = new File(folderPath);
					// listFiles returns null for a missing path, which counts as empty here; only
					// the direct source folders are checked, not their parents.
					File[] files = fDir.listFiles();
					if (files == null || files.length < 1) {
						fDir.delete();
					}
				}
				// The dialog opens on the UI thread because the job runs in the background; it
				// reports completion even when some files were skipped, and names the files whose move failed.
				sync.syncExec(new Runnable() {

					@Override
					public void run() {
						if (!failList.isEmpty()) {
							AMDialog.error("파일 이동 실패 : " + String.join(", ", failList));
							return;
						}
						MessageDialog.openInformation(shell, "확인", "국적에 따라, 가수별 앨범 폴더로 파일이 이동 되었습니다.");
					}
				});
			});
			// schedule returns at once, so the handler finishes before any file is moved.
			job.schedule();
		}
	}
}
