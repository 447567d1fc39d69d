/*
 * Lets the user pick the matching web artist for a music file or an artist, by searching
 * MelonArtistSearch and showing the results in a one-group list gallery. receiveSelectedEntity
 * takes the first selected object, and loading builds a search keyword and section from it and
 * writes the keyword into the search box. The search box and the button run search, which always
 * searches by artist name. Both paths end in loadingGallery, which clears the gallery and the
 * published selection and then adds one item per named artist. Mouse clicks and arrow-key moves in
 * the gallery publish the selected Artist list through the selection service.
 */
package com.brametix.music.parts.artistsync;

import com.brametix.conf.ConfigManager;
import com.brametix.core.parts.AbstractGalleryPart;
import com.brametix.entity.AMEntity;
import com.brametix.entity.ArtistEntity;
import com.brametix.entity.MusicFileEntity;
import com.brametix.entity.melon.Artist;
import com.brametix.model.type.MediaType;
import com.brametix.music.MusicImages;
import com.brametix.music.parser.MusicParser;
import com.brametix.music.webservice.MusicAutoCompleteProvider;
import com.brametix.music.webservice.melon.MelonArtistSearch;
import com.brametix.music.webservice.melon.SectionType;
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

import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryGroupRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.gallery.ListItemRenderer;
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
import org.eclipse.swt.widgets.Text;

/**
 * 음악 파일 중 가수를 Synch 작업을 위해 사용
 */
public class ArtistSyncGalleryPart extends AbstractGalleryPart<Artist> {

	@Inject
	private ESelectionService selectionService;

	/**
	 * Kept as a field so that refresh can reapply the item size.
	 */
	DefaultGalleryGroupRenderer gr;

	/**
	 * Width and height in pixels of each gallery item, applied to the group renderer here and
	 * again in refresh.
	 */
	int imgX = 270;
	int imgY = 100;

	Composite comp;

	TextAssist txtKeyword;

	@PostConstruct
	public void createComposite(Composite parent) {
		comp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(comp);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(comp);

		Composite compSearch = new Composite(comp, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(4).applyTo(compSearch);
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(compSearch);
		Label lbl = new Label(compSearch, SWT.NONE);
		lbl.setText("검색 키워드: ");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);

		// 텍스트 이벤트 등록
		KeyAdapter keyAdapter = new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				Text text = (Text) e.widget;
				String keyword = text.getText();

				// Enter starts a search both in this release handler and in the press handler
				// added below; the keypad Enter key is matched only here.
				if ((e.keyCode == SWT.CR) || (e.keyCode == SWT.KEYPAD_CR)) {
					search();
				}
			}
		};
		// The auto-complete provider supplies suggestions while typing; search reads the final
		// text.
		txtKeyword = new TextAssist(compSearch, SWT.SINGLE | SWT.BORDER, new MusicAutoCompleteProvider());
		txtKeyword.addKeyListener(keyAdapter);

		GridData gd = new GridData();
		gd.widthHint = 200;
		txtKeyword.setLayoutData(gd);
		txtKeyword.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CR) {
					search();
				}
			}
		});

		Button searchBtn = new Button(compSearch, SWT.NONE);
		searchBtn.setText("검색");
		searchBtn.setForeground(AMColor.COLOR_BLUE);
		GridDataFactory.fillDefaults().grab(false, false).applyTo(searchBtn);

		SelectionAdapter listener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				search();
			}
		};
		searchBtn.addSelectionListener(listener);

		// 갤러리
		gallery = new Gallery(comp, SWT.MULTI | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(gallery);

		// 그룹 렌더러 설정
		gr = new DefaultGalleryGroupRenderer();
		gr.setMinMargin(1);
		gr.setItemWidth(imgX);
		gr.setItemHeight(imgY);
		// With auto margin on, the renderer spreads the spare width between items, keeping at
		// least the 1-pixel minimum margin.
		gr.setAutoMargin(true);
		gallery.setGroupRenderer(gr);

		ListItemRenderer ir = new ListItemRenderer();
		// ListItemRenderer draws the item's second text as the description, which loadingGallery
		// sets to the act type.
		ir.setDescriptionColor(AMColor.getColor(117, 55, 39));
		gallery.setItemRenderer(ir);

		if (ThemeUtil.isDarkTheme()) {
			gallery.setBackground(AMColor.COLOR_BLACK);
			gallery.setForeground(AMColor.COLOR_WHITE);
		}

		gallery.addMouseListener(new MouseListener() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
				GalleryItem[] selection = gallery.getSelection();
				// A click on empty space leaves no selection, so nothing is published.
				if (selection == null || selection.length < 1) {
					return;
				}

				GalleryItem item = selection[0];
				Artist artist = (Artist) item.getData();

				// Every selected artist is published, not only the first one.
				List<Artist> list = getSelectedItem();
				selectionService.setSelection(list);
			}

			@Override
			public void mouseUp(MouseEvent e) {
			}
		});

		gallery.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {
				// Handled on key release, after the gallery has moved its selection, so
				// getSelectedItem returns the new position.
				if ((e.keyCode == SWT.ARROW_DOWN) //
						|| (e.keyCode == SWT.ARROW_UP) //
						|| (e.keyCode == SWT.ARROW_RIGHT) //
						|| (e.keyCode == SWT.ARROW_LEFT)) {
					GalleryItem[] selection = gallery.getSelection();
					// The list of Artist objects is published, as mouseDown does.
					List<Artist> list = getSelectedItem();
					selectionService.setSelection(list);
					if (list.size() > 0)
						showPart(list.get(0));
				}
			}

			@Override
			public void keyPressed(KeyEvent e) {
				if ((e.stateMask & SWT.CTRL) == SWT.CTRL) {
					int keyCode = e.keyCode;
				}
			}
		});

		mPart.setLabel("가수 싱크");
	}

	private void showPart(AMEntity entity) {
	}

	private void loadingGallery(List<Artist> list) {
		galleryClear();
		// Publishing an empty list means listeners stop holding artists from the previous result.
		selectionService.setSelection(List.of());

		// All results go under one expanded group, and every item below is its child.
		GalleryItem group = new GalleryItem(gallery, SWT.NONE);
		group.setBackground(AMColor.getColor(90, 90, 90));
		group.setForeground(AMColor.getColor(250, 250, 250));
		group.setText("싱크 가능한 가수 리스트");
		group.setExpanded(true);

		for (Artist entity : list) {
			// Artists with an empty name are skipped, so the gallery can hold fewer items than the
			// list.
			if (Utils.isEmpty(entity.getArtistName()))
				continue;
			try {
				GalleryItem item = new GalleryItem(group, SWT.NONE);

				// Uses the thumbnail bytes if there are any and the default singer image
				// otherwise; each item gets its own Image, registered with GUIHelper.addDisposer
				// against that item.
				byte[] imgData = ImageUtil.getSmallThumbImage(entity.getArtistImgPath());
				Image itemImage = null;
				if (imgData != null) {
					itemImage = new Image(Display.getDefault(), new ByteArrayInputStream(imgData));
				} else {
					itemImage = MusicImages.SINGER128.createImage();
				}
				if (itemImage != null) {
					item.setImage(itemImage);
					GUIHelper.addDisposer(item, new Resource[] { itemImage });
				}
				item.setData(entity);
				String displayName = entity.getArtistName();
				// Text 0 is the title (the artist name), and text 1 is the description (the
				// trimmed act type).
				item.setText(0, displayName);

				String actTypeName = entity.getActTypeName();
				item.setText(1, actTypeName.trim());
				item.setFont(AMFonts.getFont(AMFontType.Serif));

			} catch (Exception e) {
				// A failure for one artist is printed and the loop moves on; an item already added
				// to the group stays there.
				e.printStackTrace();
			}
		}

		// Lays out the composite again and repaints the gallery so the rebuilt items show at once.
		comp.redraw();
		comp.layout();
		comp.update();
		gallery.redraw();
	}

	private void loading(Object obj) {
		if (obj instanceof MusicFileEntity) {
			MusicFileEntity entity = (MusicFileEntity) obj;
			// 가수
			SectionType sectionType = SectionType.ARTIST;
			String keyword = "";
			// A music file with an entertainer name searches artists by its first name; without
			// one, a keyword generated from the file is searched in the song section instead.
			if (!entity.getEntNameList().isEmpty()) {
				keyword = entity.getEntNameList().get(0);
			} else {
				keyword = MusicParser.generateKeyword(entity);
				sectionType = SectionType.SONG;
			}

			// The keyword is shown in the search box so the user can edit it and search again.
			txtKeyword.setText(keyword);
			List<Artist> list = MelonArtistSearch.search(sectionType, keyword);
			loadingGallery(list);
		}
		// 가수 파트에서 가수 한명을 선택한 경우
		else if (obj instanceof ArtistEntity) {
			// An artist picked in the artist part is searched by its entertainer name in the
			// artist section.
			ArtistEntity artistEntity = (ArtistEntity) obj;
			String entName = artistEntity.getEntName();
			txtKeyword.setText(entName);
			List<Artist> list = MelonArtistSearch.search(SectionType.ARTIST, entName);
			loadingGallery(list);
		}
	}

	/**
	 * Reapplies the item size, then passes the media type from ConfigManager to setMediaType.
	 */
	public void refresh() {
		gr.setItemWidth(imgX);
		gr.setItemHeight(imgY);

		MediaType mediaType = ConfigManager.instance().getMediaType();
		setMediaType(mediaType);
	}

	@Override
	protected void receiveSelectedEntity(List<Object> entityList) {
		// Only the first selected object is used, and an empty selection is ignored.
		if (!entityList.isEmpty()) {
			Object obj = entityList.get(0);
			loading(obj);
		}
	}

	private void search() {
		// The keyword is trimmed and a blank one is ignored; unlike loading, this always searches
		// the artist section.
		String keyword = txtKeyword.getText().trim();
		if (Utils.isNotEmpty(keyword)) {
			// 가수만 검색한다.
			List<Artist> list = MelonArtistSearch.search(SectionType.ARTIST, keyword);
			loadingGallery(list);
		}
	}
}
