/*
 * Builds a part that searches albums and shows them as cards in a Nebula Gallery. Above the
 * gallery sits a row with an autocompleting keyword field and a button. A search starts in one of
 * two ways: from the typed keyword, with SectionType.ALL, or from an entity handed to
 * receiveSelectedEntity, which picks a keyword and section and writes the keyword back into the
 * field. Every search ends in loadingGallery, which rebuilds one expanded group holding an item
 * per named album, each carrying its Album as data. Clicking or arrow-key navigation publishes the
 * selected albums to the ESelectionService and opens the song part with the first album.
 */
package com.brametix.music.parts.album;

import com.brametix.conf.ConfigManager;
import com.brametix.core.parts.AbstractGalleryPart;
import com.brametix.core.service.IAMPartService;
import com.brametix.entity.AMEntity;
import com.brametix.entity.ArtistEntity;
import com.brametix.entity.MusicFileEntity;
import com.brametix.entity.melon.Album;
import com.brametix.model.type.MediaType;
import com.brametix.music.MusicImages;
import com.brametix.music.parser.MusicParser;
import com.brametix.music.webservice.MusicAutoCompleteProvider;
import com.brametix.music.webservice.melon.MelonAlbumSearch;
import com.brametix.music.webservice.melon.SectionType;
import com.brametix.nebula.gallery.AMListItemRenderer;
import com.brametix.resource.fonts.AMFontType;
import com.brametix.resource.fonts.AMFonts;
import com.brametix.ui.AMColor;
import com.brametix.ui.GUIHelper;
import com.brametix.ui.theme.ThemeUtil;
import com.brametix.util.ImageUtil;
import com.brametix.util.Utils;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryGroupRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.opal.textassist.TextAssist;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class AlbumGalleryPart extends AbstractGalleryPart<Album> {
	@Inject IEventBroker eventBroker;
	@Inject IAMPartService amPartService;
	@Inject private ESelectionService selectionService;
	
	DefaultGalleryGroupRenderer groupRenderer;
	/**
	 * Card size in pixels (270 by 100) for the group renderer; refresh reapplies both values, so
	 * changing them here changes every card.
	 */
	int imgX = 270;
	int imgY = 100;
	
	Composite comp;	
	/**
	 * Shared by search, which reads the keyword from it, and by loading, which writes the derived
	 * keyword into it so the field shows what was searched.
	 */
	TextAssist txtKeyword;	
	
	@PostConstruct
	public void createComposite(Composite parent) {
		comp = new Composite(parent, SWT.NONE);
    	GridLayoutFactory.fillDefaults().numColumns(1).applyTo(comp);
    	GridDataFactory.fillDefaults().grab(true, false).applyTo(comp);

    	//상단 검색 부분
    	Composite compSearch = new Composite(comp, SWT.NONE);
    	GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(4).applyTo(compSearch);
    	GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(compSearch);
    	
    	Label lbl = new Label(compSearch, SWT.NONE);
    	lbl.setText("검색 키워드: ");
    	GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);
    	
    	// Fires on release of either the main or the keypad Enter key.
    	KeyAdapter keyAdapter = new KeyAdapter(){
            public void keyReleased(KeyEvent e) {
                if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
                	search();
                }
            }
        };
    	// Suggestions while typing come from MusicAutoCompleteProvider.
    	txtKeyword = new TextAssist(compSearch, SWT.BORDER | SWT.SINGLE, new MusicAutoCompleteProvider());
    	txtKeyword.addKeyListener(keyAdapter);
    	GridData gridData = new GridData();
    	gridData.widthHint = 200;
    	txtKeyword.setLayoutData(gridData);
    	txtKeyword.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode==SWT.CR)
					search();
			}    		
    	});

		Button searchBtn = new Button(compSearch, SWT.NONE);
    	searchBtn.setText("검색");
    	searchBtn.setForeground(AMColor.COLOR_BLUE);
    	GridDataFactory.fillDefaults().grab(false, false).applyTo(searchBtn);
    	//검색 리스너
    	SelectionAdapter listener = new SelectionAdapter(){
	    	@Override
			public void widgetSelected(SelectionEvent e) {
	    		search();
	    	}    		
    	};
    	searchBtn.addSelectionListener(listener);
    	
    	//검색 결과 갤러리;
    	gallery = new Gallery(comp, SWT.V_SCROLL | SWT.MULTI);
    	GridDataFactory.fillDefaults().grab(true, true).applyTo(gallery);
        groupRenderer = new DefaultGalleryGroupRenderer();
        groupRenderer.setMinMargin(1);
        // Fixed card size with automatic margins, so the columns per row depend on the gallery
        // width divided by imgX.
        groupRenderer.setItemWidth(imgX);
        groupRenderer.setItemHeight(imgY);
        groupRenderer.setAutoMargin(true);
        gallery.setGroupRenderer(groupRenderer);
        AMListItemRenderer itemRenderer = new AMListItemRenderer();
        // AMListItemRenderer draws the text lines set in loadingGallery; this color applies to the
        // description lines below the title.
        itemRenderer.setDescriptionColor(AMColor.getColor(117, 55, 39));
        gallery.setItemRenderer(itemRenderer);

        if(ThemeUtil.isDarkTheme()){
            gallery.setBackground(AMColor.COLOR_BLACK);
            gallery.setForeground(AMColor.COLOR_WHITE);
        }
        
    	gallery.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent e) {

			}
			
			@Override
			public void mouseDown(MouseEvent e) {
				// An empty selection, for example from a click on blank space, ends the handler
				// before any cast or event.
				GalleryItem[] selection= gallery.getSelection();
		        if(selection==null || selection.length < 1){
		        	return;
		        }
		        
		        GalleryItem item = selection[0];
		        // The data is the Album set by loadingGallery, so the cast holds for album items.
		        Album album = (Album) item.getData();
		        
				// The selection service receives the whole selection, but only the first item's
				// album is passed to showPart.
				List<Album> list = getSelectedItem();
				selectionService.setSelection(list);
				showPart(album);				
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});
        gallery.addKeyListener(new KeyListener() {
			
			@Override
			public void keyReleased(KeyEvent e) {
				
				// Arrow keys move the selection, so on release the selection is republished and
				// the first album opened, as a click does; an empty list skips showPart.
				if (e.keyCode == SWT.ARROW_DOWN ||
						e.keyCode == SWT.ARROW_UP ||
						e.keyCode == SWT.ARROW_LEFT ||
						e.keyCode == SWT.ARROW_RIGHT) {
					GalleryItem[] selection= gallery.getSelection();
					List<Album> list = getSelectedItem();
					selectionService.setSelection(list);

					if(list.size() > 0) {
						showPart(list.get(0));
					}
				}
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				
				if ((e.stateMask & SWT.CONTROL) == SWT.CONTROL) {
					int keyCode = e.keyCode;
				}
			}
		});
    	// Sets the tab title of this part's model element.
    	mPart.setLabel("앨범 정보");
	}
		
	/**
	 * Brings the song part up in the main bottom stack through amPartService, then posts the
	 * entity on the selected-entity topic; IEventBroker.post delivers asynchronously, so listeners
	 * get it after this method returns.
	 */
	private void showPart(AMEntity entity) {
		String descriptorId= "com.brametix.music.partdescriptor.SongPart";
		String stackId = "com.brametix.app.partstack.mainbottompartstack";
		amPartService.showPart(descriptorId, stackId, 40);
		eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", entity);
	}
	
	
	/**
	 * 아래는 갤러리 데이터 세팅 부분
	 */
	private void loadingGallery(List<Album> list) {
		// Each load replaces the previous result: the gallery is cleared, then a single expanded
		// group is created to hold every item.
		galleryClear();
		
		GalleryItem group = new GalleryItem(gallery, SWT.NONE);
    	group.setBackground(AMColor.getColor(90, 90, 90));
    	group.setForeground(AMColor.getColor(250, 250, 250));
    	group.setText("앨범 리스트");
    	group.setExpanded(true);
		
		for(Album entity : list) {
			// Albums with an empty name get no item at all.
			if(Utils.isEmpty(entity.getAlbumName())) {
				continue;
			}
			
			// Errors are caught per album, so a failing thumbnail or text step prints a stack
			// trace and the loop moves on to the next album.
			try {
				GalleryItem item = new GalleryItem(group, SWT.NONE);
				
				// Thumbnail bytes for the album image path; null means none is available, and a
				// generic image from MusicImages.SINGER128 is used instead.
				byte[] imgData = ImageUtil.getSmallThumbImage(entity.getAlbumImgPath());
				Image itemImage = null;
				if(imgData != null) {
					itemImage = new Image(Display.getDefault(), new ByteArrayInputStream(imgData));
				}else {
					itemImage = MusicImages.SINGER128.createImage();
				}
				
				if(itemImage != null) {
					item.setImage(itemImage);
					// Every item gets its own Image instance, which SWT needs disposed, so the
					// image is handed to GUIHelper.addDisposer together with its item.
					GUIHelper.addDisposer(item , new Resource[]{itemImage});
				}
				item.setData(entity);
				
				String displayName = entity.getAlbumName();
				
				// Text slots 0, 1 and 2 hold album name, trimmed artist names and issue date, in
				// that order.
				item.setText(0, displayName);
				String artistNames = entity.getArtistNames();

				item.setText(1, artistNames.trim());
				
				item.setText(2, entity.getIssueDate());
				item.setFont(AMFonts.getFont(AMFontType.Serif));			
				
				
			}catch(Exception e) {
				e.printStackTrace();
			}
		}	
		// Relays out and repaints after the rebuild so the new items appear at once.
		comp.redraw();
		comp.layout();
		comp.update();
		
		gallery.redraw();
	}	
	/**
	 * Derives a search from the first selected entity; types other than MusicFileEntity and
	 * ArtistEntity are ignored. A file with names ["A", "B"] searches ARTIST for "A"; a file with
	 * no names searches SONG with MusicParser.generateKeyword.
	 */
	private void loading(Object obj) {
		if(obj instanceof MusicFileEntity) {
			MusicFileEntity entity = (MusicFileEntity)obj;
			
			SectionType sectionType = SectionType.ARTIST;
			String keyword = "";

			if(!entity.getEntNameList().isEmpty()) {
				keyword = entity.getEntNameList().get(0);
			} else {
				keyword = MusicParser.generateKeyword(entity);
				sectionType = SectionType.SONG;
			}
			txtKeyword.setText(keyword);
			
			List<Album> list = MelonAlbumSearch.search(sectionType, keyword);
			loadingGallery(list);
			
		}else if(obj instanceof ArtistEntity) {
			ArtistEntity entity = (ArtistEntity)obj;
			String entName = entity.getEntName();
			txtKeyword.setText(entName);
			
			System.out.println("entity.getEntId():" + entity.getEntId());
			List<Album> list;
			// With an entity id, the artist's album list is fetched directly through artistDetail;
			// without one, a name search in the ARTIST section is used.
			if(Utils.isNotEmpty(entity.getEntId())) {
				list = MelonAlbumSearch.artistDetail(entity.getEntId());
			}else {
				list = MelonAlbumSearch.search(SectionType.ARTIST, entName);
			}
			loadingGallery(list);
		}		
	}	
	
	@Override
	public void refresh() {
		groupRenderer.setItemWidth(imgX);
        groupRenderer.setItemHeight(imgY);
        
		MediaType mediaType = ConfigManager.instance().getMediaType();
		setMediaType(mediaType);
	}	
	
	@Override
	protected void receiveSelectedEntity(List<Object> list) {
		if(!list.isEmpty()) {
			Object obj = list.get(0);
			loading(obj);
		}
	}
	
	private void search() {
		// The keyword is trimmed, so a blank or whitespace-only entry starts no search.
		String keyword = txtKeyword.getText().trim();
		if(Utils.isNotEmpty(keyword)){
			List<Album> list = MelonAlbumSearch.search(SectionType.ALL, keyword);
			loadingGallery(list);
		}
	}	
}
