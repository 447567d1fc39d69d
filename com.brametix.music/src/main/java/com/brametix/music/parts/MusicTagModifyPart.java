/*
 * Builds a scrollable form of six editable combo boxes for the title, artist, album, track, year
 * and genre tags of the selected music files, and writes the chosen values back to the database. A
 * selection arrives through receiveSelectedEntity, which hands it to itemChanged; that method
 * stores the entities in list and refills each combo with the distinct values found across them.
 * save later reads each combo, skips any field whose text holds the Messages.TagModifyPart_8
 * marker, and applies the other fields to every stored entity. It resolves artist and album ids by
 * name lookups and persists each entity one at a time. postConstruct must run before itemChanged
 * can fill the combos, but the selection is stored either way.
 */
package com.brametix.music.parts;

import com.brametix.core.parts.AMPart;
import com.brametix.dbs.AMDB;
import com.brametix.entity.AlbumEntity;
import com.brametix.entity.ArtistEntity;
import com.brametix.entity.MusicFileEntity;
import com.brametix.logger.Log;
import com.brametix.music.parts.musicfile.Messages;
import com.brametix.util.Utils;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class MusicTagModifyPart extends AMPart<MusicFileEntity> {

	/**
	 * The combo fields are created in postConstruct and stay null until then, which is why
	 * itemChanged checks titleCmb and genreCmb before touching any combo.
	 */
	Combo titleCmb;
	Combo artistCmb;
	Combo albumCmb;
	Combo trackCmb;
	Combo yearCmb;
	Combo genreCmb;
	ScrolledComposite scrolledComposite;
	/**
	 * Holds the entities from the latest selection; itemChanged replaces its contents and save
	 * iterates it, so save always acts on whatever was selected last.
	 */
	List<MusicFileEntity> list = new ArrayList<MusicFileEntity>();
	Composite comp;

	@Inject
	public MusicTagModifyPart() {
		
	}

	@PostConstruct
	public void postConstruct(Composite parent) {

		parent.setLayout(new FillLayout());
		
		// Scrolls vertically only; the expand flags and the resize listener at the end let the
		// form fill the width and scroll once its computed height exceeds the view.
		scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(scrolledComposite);
				
		comp = new Composite(scrolledComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(6).applyTo(comp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(comp);

		Label lbl = new Label(comp, SWT.NONE);
		lbl.setText(Messages.TagModifyPart_0);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);
		
		titleCmb = new Combo(comp, SWT.NONE);
		// Placeholder items shared by all six combos; itemChanged removes them and installs the
		// real values once a selection arrives.
		String[] initialItems = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };
		titleCmb.setItems(initialItems);
		
		GridDataFactory.fillDefaults().span(5, 1).grab(true, false).applyTo(titleCmb);
		titleCmb.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});

		lbl = new Label(comp, SWT.NONE);
		lbl.setText("가수"); //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);

		artistCmb = new Combo(comp, SWT.NONE);
		artistCmb.setItems(initialItems);
		GridDataFactory.fillDefaults().span(5, 1).grab(true, false).applyTo(artistCmb);
		artistCmb.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});

		lbl = new Label(comp, SWT.NONE);
		lbl.setText("앨범"); //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);

		albumCmb = new Combo(comp, SWT.NONE);
		albumCmb.setBounds(50, 50, 150, 65);
		albumCmb.setItems(initialItems);
		GridDataFactory.fillDefaults().span(5, 1).grab(true, false).applyTo(albumCmb);
		albumCmb.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});

		lbl = new Label(comp, SWT.NONE);
		lbl.setText(Messages.TagModifyPart_3);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);

		trackCmb = new Combo(comp, SWT.NONE);
		trackCmb.setBounds(50, 50, 150, 65);
		trackCmb.setItems(initialItems);
		GridDataFactory.fillDefaults().span(5, 1).grab(true, false).applyTo(trackCmb);
		trackCmb.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});

		lbl = new Label(comp, SWT.NONE);
		lbl.setText(Messages.TagModifyPart_4);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);

		yearCmb = new Combo(comp, SWT.NONE);
		yearCmb.setBounds(50, 50, 150, 65);
		yearCmb.setItems(initialItems);
		GridDataFactory.fillDefaults().span(5, 1).grab(true, false).applyTo(yearCmb);
		yearCmb.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});

		lbl = new Label(comp, SWT.NONE);
		lbl.setText(Messages.TagModifyPart_5);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);

		genreCmb = new Combo(comp, SWT.NONE);
		genreCmb.setBounds(50, 50, 150, 65);
		genreCmb.setItems(initialItems);
		GridDataFactory.fillDefaults().span(5, 1).grab(true, false).applyTo(genreCmb);
		genreCmb.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});

		scrolledComposite.setContent(comp);
		// On each resize, recomputes the content's minimum size at the current client width, so
		// the ScrolledComposite gets a height to scroll to that matches the form laid out at that
		// width.
		scrolledComposite.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				Rectangle r = scrolledComposite.getClientArea();
				scrolledComposite.setMinSize(comp.computeSize(r.width, SWT.DEFAULT));
			}
		});
	}
	
	/**
	 * Reads all six combos once, before the loop, so every stored entity receives the same values.
	 * Each entity is updated in the music DB separately, and a failure does not stop the loop; the
	 * remaining entities are still saved.
	 */
	public void save() {
		if(list == null) {return;}
		
		String title = getSelectValue(titleCmb);
		String artist = getSelectValue(artistCmb);
		String album = getSelectValue(albumCmb);
		String track = getSelectValue(trackCmb);
		String year = getSelectValue(yearCmb);
		String genre = getSelectValue(genreCmb);
		
		boolean failed = false;
		for(MusicFileEntity entity : list) {
			if(canApply(title) == true) {
				title = (title == null ? "" : title);
				entity.setTitle(title);
			}

			// Setting the artist name also resets the artist id: the id comes from a lookup by
			// exact name and is blanked when the name is empty or not found.
			if(canApply(artist) == true) {
				artist = (artist == null ? "" : artist);
				entity.setEntName(artist);
				if(Utils.isNotEmpty(artist)) {
					ArtistEntity aEntity = AMDB.getArtistDB().getArtistByName(artist);
					if(aEntity != null) {
						entity.setEntId(aEntity.getEntId());
					}else {
						entity.setEntId("");
					}
				}else {
					entity.setEntId("");
				}
			}

			// The album step runs after the artist step, so a successful album lookup overwrites
			// the entity id just taken from the artist lookup. The lookup uses the album name
			// together with the artist combo text.
			if(canApply(album) == true) {
				album = (album == null ? "" : album);
				entity.setAlbumName(album);
				if(Utils.isNotEmpty(album)) {
					AlbumEntity aEntity = AMDB.getAlbumDB().getAlbumByName(album, artist);
					if(aEntity != null) {
						entity.setEntId(aEntity.getEntId());
						entity.setAlbumId(aEntity.getAlbumId());
					}else {
						entity.setAlbumId("");
					}
				}else {
					entity.setAlbumId("");
				}
			}
			
			if(canApply(track) == true) {
				track = (track == null ? "" : track);
				entity.setTrackNo(track);
			}
			if(canApply(year) == true) {
				year = (year == null ? "" : year);
				entity.setReleasedDate(year);
			}
			if(canApply(genre) == true) {
				genre = (genre == null ? "" : genre);
				entity.setCategory(genre);
			}
			
			try {
				AMDB.getMusicDB().updateMusicFile(entity);
			}catch(Exception e) {
				// The in-memory entity is left holding the failure message as its title, with its
				// ids, names, category and date blanked; the file path is logged, and failed
				// selects the error dialog shown after the loop.
				entity.setTitle("태그 저장  실패:" + e.getMessage());
				entity.setTrackId("");
				entity.setAlbumId("");
				entity.setAlbumName("");
				entity.setEntId("");
				entity.setEntName("");
				entity.setCategory("");
				entity.setReleasedDate("");
				Log.sendError("태그 저장에 실패했습니다.: " + entity.getFilePath());
				failed = true;
			}
		}
		
		// Shown once after the loop; an error when any file failed to save.
		if(failed) {
			MessageDialog.openError(comp.getShell(), Messages.TagModifyPart_6, "태그 저장에 실패한 파일이 있습니다.");
		} else {
			MessageDialog.openInformation(comp.getShell(), Messages.TagModifyPart_6, Messages.TagModifyPart_7);
		}
	}
	
	/**
	 * A field whose text contains the Messages.TagModifyPart_8 marker is left unchanged on every
	 * entity; any other value is written, including an empty one.
	 */
	private boolean canApply(String val) {
		if(val.indexOf(Messages.TagModifyPart_8) != -1)  return false;
		return true;
	}
	
	/**
	 * Returns the trimmed combo text, or an empty string when the text contains the
	 * Messages.TagModifyPart_9 marker.
	 */
	private String getSelectValue(Combo combo) {
		String val = combo.getText().trim();
		if(val.indexOf(Messages.TagModifyPart_9) != -1) val = "";
		return val;
	}

	public void refresh() {
	}
	
	/**
	 * Only the first element is type-checked before list is replaced, and each element is then
	 * cast. list is filled before the widget check, so a selection that arrives before
	 * postConstruct is still the one save acts on.
	 */
	public void itemChanged(List<?> selectList) {
		if(selectList == null || selectList.isEmpty()) return;
		if(!(selectList.get(0)  instanceof MusicFileEntity)) return;
		
		list.clear();
		
		for(Object obj : selectList) {
			MusicFileEntity entity = (MusicFileEntity)obj;
			list.add(entity);
		}
		
		if(genreCmb == null || titleCmb == null) return;
		
		titleCmb.removeAll();
		artistCmb.removeAll();
		albumCmb.removeAll();
		trackCmb.removeAll();
		yearCmb.removeAll();
		genreCmb.removeAll();
		
		List<String> titleList = new ArrayList<String>();
		List<String> artistList = new ArrayList<String>();
		List<String> albumList = new ArrayList<String>();
		List<String> trackList = new ArrayList<String>();
		List<String> yearList = new ArrayList<String>();
		List<String> genreList = new ArrayList<String>();
		
		// Collects the distinct values of each field with List.contains, so a value shared by
		// several files appears once.
		for(MusicFileEntity entity : list) {
			if(!titleList.contains(entity.getTitle())) titleList.add(entity.getTitle());
			if(!artistList.contains(entity.getEntNameDisplay())) artistList.add(entity.getEntNameDisplay());
			if(!albumList.contains(entity.getAlbumName())) albumList.add(entity.getAlbumName());
			if(!trackList.contains(entity.getTrackNo())) trackList.add(entity.getTrackNo());
			if(!yearList.contains(entity.getReleasedDate())) yearList.add(entity.getReleasedDate());
			if(!genreList.contains(entity.getCategoryDisplay())) genreList.add(entity.getCategoryDisplay());
		}
		
		comboValueArrange(titleCmb, titleList);
		comboValueArrange(artistCmb, artistList);
		comboValueArrange(albumCmb, albumList);
		comboValueArrange(trackCmb, trackList);
		comboValueArrange(yearCmb, yearList);
		comboValueArrange(genreCmb, genreList);
	}
	
	/**
	 * Example: three files with albums B, A, B give the values [B, A], which sort to A, B.
	 * Messages.TagModifyPart_10 is then inserted at index 0 and selected, so the combo shows that
	 * marker instead of either value. A single distinct value is selected directly, and an empty
	 * list leaves the combo with no selection.
	 */
	private void comboValueArrange(Combo combo, List<String> values) {
		int size = values.size();
		// Sorts the caller's values in place; null elements would throw a NullPointerException here.
		Collections.sort(values);
		combo.setItems(values.toArray(new String[0]));
		if(size > 1) {
			combo.add(Messages.TagModifyPart_10, 0);
			combo.select(0);
		}
		else if(size == 1) {
			combo.select(0);
		}
	}

	/**
	 * Passes the entity list given to this override on to itemChanged.
	 */
	@Override
	protected void receiveSelectedEntity(List<Object> eList) {
		itemChanged(eList);
	}
}
