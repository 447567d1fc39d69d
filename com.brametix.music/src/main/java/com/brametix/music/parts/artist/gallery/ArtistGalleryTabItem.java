/*
 * Builds one artist tab: a row of combos for grouping, nation filter, sort and page, above a
 * Nebula gallery of artist thumbnails. Each combo change ends in loading, which reads the nation
 * and sort selections back from the combos and fetches one page from the artist database, either
 * favourites or the tab's gender. It then rebuilds the page combo and schedules a job that
 * refreshes artists lacking an image through MelonArtistSearch and writes them back to the
 * database. That job hands the page to loadingGallery on the UI thread, which buckets artists by
 * groupingType into expanded group items. createComposite must run before loading, refresh or
 * setTotalCnt, since those use the widgets it creates.
 */
package com.brametix.music.parts.artist.gallery;

import com.brametix.conf.ConfigManager;
import com.brametix.core.parts.AbstractGalleryPart;
import com.brametix.core.service.IAMPartService;
import com.brametix.dbs.AMDB;
import com.brametix.entity.AMEntity;
import com.brametix.entity.ArtistEntity;
import com.brametix.entity.EntEntity;
import com.brametix.entity.melon.Artist;
import com.brametix.entity.melon.MelonHelper;
import com.brametix.entity.support.NationEntity;
import com.brametix.model.sort.type.ArtistSortType;
import com.brametix.model.type.LanguageType;
import com.brametix.model.type.MediaType;
import com.brametix.music.parts.artist.gallery.ArtistGalleryTabPart.ArtistTabType;
import com.brametix.music.type.ArtistGroupingType;
import com.brametix.music.util.MusicUtil;
import com.brametix.music.webservice.melon.MelonArtistSearch;
import com.brametix.nls.movie.MovieMessages;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.ui.theme.ThemeUtil;
import com.brametix.util.Utils;
import com.github.pagehelper.PageInfo;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryGroupRenderer;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryItemRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * The fields below are shared state between the combo listeners, loading and loadingGallery. The
 * combos themselves hold the current nation and sort choices, while pageNo and groupingType are
 * kept in fields.
 */
public class ArtistGalleryTabItem extends AbstractGalleryPart<ArtistEntity> {

	ArtistTabType tabType;
	CTabFolder tabFolder;
	
	@Inject private ESelectionService selectionService;
	@Inject	UISynchronize sync;
	@Inject private IAMPartService amPartService;
	@Inject private IEventBroker eventBroker;
	TableCombo groupTC;
	TableCombo nationTC;
	TableCombo sortTC;
	private TableCombo pageTC;
	DefaultGalleryGroupRenderer gr;
	
	/**
	 * Default gallery cell size in pixels. It is replaced by the configured artistSize when that
	 * is set, both in createComposite and in refresh.
	 */
	int imgX = 90;	
	int imgY = 80;	
	
	/**
	 * Rows fetched per database page. The page combo lists as many entries as the page count that
	 * the database returns with each load.
	 */
	private int pageSize = 1000;
	/**
	 * The current page, counted from 1. It is written by the page combo and by setTotalCnt, which
	 * resets it to 1 when it is past the last page.
	 */
	int pageNo = 1;
	private long totalCnt = 0;
	/** Counts the loads, so only the newest one's job builds the gallery. */
	private int loadCount = 0;
	Composite comp;
	
	/**
	 * The grouping applied by loadingGallery until the user picks another entry in groupTC.
	 */
	ArtistGroupingType groupingType = ArtistGroupingType.Nation;
	
	Group filterGroup;
	
	/**
	 * Replaced on each loadingNationCombo call with the nations for this tab's gender. Its entries
	 * become the rows of nationTC.
	 */
	List<NationEntity> nationList = new ArrayList<NationEntity>();

	/**
	 * This only stores the folder and tab type. Widgets are built afterwards in createComposite
	 * (PostConstruct), which needs tabFolder as the parent.
	 */
	public ArtistGalleryTabItem(CTabFolder tabFolder, ArtistTabType tabType) {
		super();
		this.tabType = tabType;
		this.tabFolder = tabFolder;
	}

	@PostConstruct
	public void createComposite() {
		// comp is the root that getComposite hands out. Everything else in this tab is created
		// inside it.
		comp = new Composite(tabFolder, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(comp);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(comp);
		
		Composite topComp = new Composite(comp, SWT.NONE);
		RowLayout rowLayout = new RowLayout();
    	rowLayout.marginBottom = 0;
    	rowLayout.marginTop = 0;
    	rowLayout.marginHeight = 0;    	    	
    	rowLayout.wrap = true;
    	rowLayout.pack = true;
    	rowLayout.justify = false;
    	rowLayout.type = SWT.HORIZONTAL;
    	topComp.setLayout(rowLayout);
    	GridDataFactory.fillDefaults().grab(true, false).applyTo(topComp);
		
		Group groupingGroup = new Group(topComp, 65536);
		groupingGroup.setText(MovieMessages.Grouping);		
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(groupingGroup);    		
		groupTC = new TableCombo (groupingGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().hint(70, SWT.DEFAULT).grab(false, false).align(SWT.LEFT, SWT.CENTER).applyTo(groupTC);
		groupTC.addSelectionListener(new SelectionListener() {
           	
            public void widgetSelected(SelectionEvent e) {
                // Each row's data is the enum constant attached in the loop below, so no text
                // parsing is needed.
                int i = groupTC.getTable().getSelectionIndex();
                groupingType = (ArtistGroupingType)(groupTC.getTable().getItem(i).getData());
                
                if(groupingType != null) {
    				// The job immediately returns to the UI thread through syncExec, because both
    				// calls touch widgets. Regrouping first rebuilds the nation combo, which
    				// selects its first row again, and then reloads the current page.
    				Job job = Job.create("Grouping", ms -> {                        
                        sync.syncExec(new Runnable() {
    						
    						@Override
    						public void run() {
    							loadingNationCombo();
    							loading(pageNo);
    						}
    					});
                    });
                    job.schedule();
    			}
            }
            
            public void widgetDefaultSelected(SelectionEvent e) {
            	widgetSelected(e);
            }
 
        });        		
		// Rows carry their ArtistGroupingType as data. The listener above reads it back from
		// there.
		for(ArtistGroupingType grouping : ArtistGroupingType.values()) {
    		TableItem ti = new TableItem(groupTC.getTable(), SWT.NONE);
			ti.setText(grouping.toString());			
			ti.setImage(grouping.getImage());
			ti.setData(grouping);			
    	}		
		groupTC.select(0);
		
		
		filterGroup = new Group(topComp, 65536);
		filterGroup.setText("국가");
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(filterGroup);
		
		nationTC = new TableCombo (filterGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().hint(75, SWT.DEFAULT).grab(false, false).align(SWT.LEFT, SWT.CENTER).applyTo(nationTC);
		nationTC.addSelectionListener(new SelectionListener() {
           	
            public void widgetSelected(SelectionEvent e) {
                nationTC.getTable().getSelectionIndex();
                
                // loading reads the new nation straight from nationTC, so the listener passes
                // nothing but the current page.
                Job job = Job.create("Filtering", ms -> {                        
                    sync.syncExec(new Runnable() {
						
						@Override
						public void run() {							
							loading(pageNo);
						}
					});
                });
                job.schedule();
            }
            
            public void widgetDefaultSelected(SelectionEvent e) {
            }
 
        });
		

		//gallery
		Point sizeXY = ConfigManager.instance().musicConfig().artistSize;
		// Applied before the group renderer is set up below, so the first layout already uses the
		// configured size.
		if(sizeXY != null) {
			imgX = sizeXY.x;
			imgY = sizeXY.y;
		}
		
		//sort 
		Group sortGroup = new Group(topComp, 65536);
		sortGroup.setText(MovieMessages.Sort);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(sortGroup);
		
		sortTC = new TableCombo (sortGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.CENTER, SWT.CENTER).applyTo(sortTC);
		sortTC.addSelectionListener(new SelectionListener() {
           	
            public void widgetSelected(SelectionEvent e) {
                int i = sortTC.getTable().getSelectionIndex();
                ArtistSortType sortType = (ArtistSortType)(sortTC.getTable().getItem(i).getData());
                if(sortType != null) {
    				Job job = Job.create("Sorting", ms -> {                        
                        sync.syncExec(new Runnable() {
    						
    						@Override
    						public void run() {
    							loading(pageNo);
    						}
    					});
                    });
                    job.schedule();
    			}		
            }
            
            public void widgetDefaultSelected(SelectionEvent e) {
            }
 
        });        		
		// Sort rows carry their ArtistSortType as data. loading reads it back from the selected
		// row.
		for(ArtistSortType sort : ArtistSortType.values()) {
    		TableItem ti = new TableItem(sortTC.getTable(), SWT.NONE);
			ti.setText(sort.toString());
			ti.setData(sort);
    	}		
		sortTC.select(0);
		
		//page
		Group pageGroup = new Group(topComp, 65536);
		pageGroup.setText("Page");
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(pageGroup);
		
		pageTC = new TableCombo (pageGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.CENTER, SWT.CENTER).applyTo(pageTC);
		pageTC.addSelectionListener(new SelectionListener() {
           	
            public void widgetSelected(SelectionEvent e) {
                int i = pageTC.getTable().getSelectionIndex();
                // The data is the Integer stored by setTotalCnt. Unlike the other combos, this one
                // loads directly on the UI thread without a job.
                pageNo = (Integer)(pageTC.getTable().getItem(i).getData());
				loading(pageNo);
            }
            
            public void widgetDefaultSelected(SelectionEvent e) {
            }
 
        });
		
		// Create a Gallery
		gallery = new Gallery(comp, SWT.V_SCROLL | SWT.MULTI);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(gallery);

		// Set the group renderer
		gr = new DefaultGalleryGroupRenderer();	
		gr.setMinMargin(1);
		gr.setItemWidth(imgX);
		gr.setItemHeight(imgY);		
		gr.setAutoMargin(true);
		gr.setMaxImageHeight(17);
		gr.setMaxImageWidth(17);
		gallery.setGroupRenderer(gr);

		// Set the item renderer
		DefaultGalleryItemRenderer ir = new DefaultGalleryItemRenderer();
		gallery.setItemRenderer(ir);

		
		if (ThemeUtil.isDarkTheme()) {
			gallery.setBackground(AMColor.COLOR_BLACK);
			gallery.setForeground(AMColor.COLOR_WHITE);
		}
		
				
		gallery.addMouseListener(new MouseListener() {					
			
			@Override
			public void mouseUp(MouseEvent e) {
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
				// Only the first selected item opens the detail part, but the whole selection is
				// published to the selection service.
				GalleryItem[] selection = gallery.getSelection();
				if(selection == null || selection.length < 1) {
					
				} else {
					GalleryItem item = selection[0];
					ArtistEntity artist = (ArtistEntity)item.getData();	
					List<ArtistEntity> list = getSelectedItem();
					selectionService.setSelection(list);
					showPart(artist);
				}
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});
		
		gallery.addKeyListener(new KeyListener() {
			
			@Override
			public void keyReleased(KeyEvent e) {
				// Arrow keys move the selection without a click. Handling keyReleased means the
				// gallery has already moved it.
				if(e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN
					|| e.keyCode == SWT.ARROW_LEFT || e.keyCode == SWT.ARROW_RIGHT
					) {		
					gallery.getSelection();
					
					List<ArtistEntity> list = getSelectedItem();
					
					selectionService.setSelection(list);
					
					// Guards against an empty selection, for example when the gallery has no
					// items.
					if(list.size() > 0) {
						showPart(list.get(0));						
					}
				}
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				if((e.stateMask & SWT.CTRL) == SWT.CTRL) {		
		        	int key = e.keyCode;
		        }
			}
		});
		
		loadingNationCombo();
		
		// The Fav tab does not filter by nation: loading calls getFavArtistList, which takes no
		// nation at all.
		if(tabType == ArtistTabType.Fav) {
			nationTC.setEnabled(false);
		} else {
			nationTC.setEnabled(true);
		}
		
	}

	
	/**
	 * Opens the detail part for the entity through the part service, using the inherited mPart. It
	 * also posts the entity on the selected-entity topic for other listeners.
	 */
	private void showPart(AMEntity entity) {		
		amPartService.showPart(mPart, entity, false);
		eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", entity);
	}
	
	/**
	 * Picks the gender code M or F from the tab type, or an empty string for other tabs, and
	 * refills nationTC with one row per nation. When the list is empty the combo is left with no
	 * rows, and loading then sees index -1 and applies no nation filter. Otherwise the first
	 * nation row is selected.
	 */
	final void loadingNationCombo() {
		nationList.clear();
		
		if(tabType == ArtistTabType.Male) {				
			nationList = AMDB.getArtistDB().getNationList("M");			
		} else if(tabType == ArtistTabType.Female) {			
			nationList = AMDB.getArtistDB().getNationList("F");			
		} else {
			nationList = AMDB.getArtistDB().getNationList("");
		}
				
		
		Table nationTable = nationTC.getTable();
		nationTable.removeAll();
		
		if(nationList.isEmpty()) {
			return;
		} else {			
			List<String> list = new ArrayList<>();
			list.add("-- 국가 --");		
			List<TableItem> rowList = new ArrayList<>();					
			
			for(NationEntity nation : nationList) {
								
				TableItem ti = new TableItem(nationTable, SWT.NONE);
				ti.setText(nation.getNationName());
				ti.setData(nation);
				
				Image image = nation.getImage();
				if(image != null) {
					ti.setImage(image);
				}
				rowList.add(ti);
			}
			nationTC.select(0);
		}
		
	}

	/**
	 * Trace of the nation filter: an index of -1, a row without data, or an empty name all give
	 * null, meaning no filter. A name containing the text 국가 is also treated as no filter.
	 */
	final void loading(int pageNo) {
		String nation = null;
		int i = nationTC.getTable().getSelectionIndex();
		if(i != -1) {
			NationEntity nationEntity = (NationEntity)(nationTC.getTable().getItem(i).getData());
			if(nationEntity != null) {
				nation = nationEntity.getNationName();
			}
		}
		if(Utils.isEmpty(nation)) {
			nation = null;
		} else if(nation.indexOf("국가") != -1) {
			nation = null;
		}

		i = sortTC.getTable().getSelectionIndex();
		// WorkCnt is used only when the sort combo has no selection.
		ArtistSortType sortType = ArtistSortType.WorkCnt;
		if(i != -1) {
			sortType = (ArtistSortType)(sortTC.getTable().getItem(i).getData());
		}
			
		
		PageInfo<ArtistEntity> pageInfo = null;
		
		if(tabType == ArtistTabType.Fav) {			
			pageInfo = AMDB.getArtistDB().getFavArtistList(sortType, pageNo, pageSize);
		} else {
			// The Male and Female tabs list only the artists of their gender, as their nation combo.
			String gender = tabType == ArtistTabType.Male ? "M" : tabType == ArtistTabType.Female ? "F" : "";
			pageInfo = AMDB.getArtistDB().getArtistList(nation, gender, sortType, pageNo, pageSize);
		}

		// setTotalCnt rebuilds the page combo on every load and selects the loaded page.
		this.totalCnt = pageInfo.getTotal();	
		setTotalCnt(pageInfo.getTotal(), pageInfo.getPages());
		// A page past the last (after a narrower filter) loads the first page instead.
		if(this.pageNo != pageNo) {
			loading(this.pageNo);
			return;
		}
			
		
		//필요정보 추가 업데이트
		List<ArtistEntity> actList = pageInfo.getList();
				
		// Only artists with no image but with an id are refreshed. Artists that already have an
		// image, or have no id, are shown as loaded.
		List<EntEntity> verifyReqList = actList.stream().filter(e -> e.getEntImage() == null && Utils.isNotEmpty(e.getEntId()))
				.collect(Collectors.toList());
		
		// Network lookups and DB writes run off the UI thread. The gallery is built only after
		// every lookup has finished, so refreshed entries appear with their new data, and only
		// when no later load has started meanwhile.
		int count = ++loadCount;
		Job job = Job.create("Update Artist", monitor-> {
			
			monitor.beginTask("가수 데이타 Check..", verifyReqList.size());
			
			for(EntEntity entity : verifyReqList) {	
				monitor.setTaskName(entity.getEntName());
				
				// 멜론 db update
				if(Utils.isNotEmpty(entity.getEntId())) {
					String entId = entity.getEntId(); 
					// When detail returns null, the entity stays as it came from the database and
					// is still shown.
					Artist artist = MelonArtistSearch.detail(entId);
					if(artist != null) {
						// Copies into the same object held in actList, so the gallery built at the
						// end shows the fetched data.
						MelonHelper.artistCopy(artist, (ArtistEntity)entity);
						
						// An insert or update keyed by entId, depending on whether the id already
						// has a row.
						ArtistEntity db = AMDB.getArtistDB().getArtistById(entId);			
						if(db == null) {
							AMDB.getArtistDB().insertArtist((ArtistEntity)entity);
						} else {
							AMDB.getArtistDB().updateArtist((ArtistEntity)entity);
						}
					}
				}
				// Counted for every artist, including ones whose lookup returned nothing, so the
				// progress reaches the size given to beginTask.
				monitor.worked(1);
			}
			monitor.done();
			
			sync.syncExec(new Runnable() {
				
				@Override
				public void run() {
					if(count == loadCount) {
						loadingGallery(actList);
					}
				}
			});
			
		});
		job.schedule();
		
	}
		
	final void loadingGallery(List<?> actList) {
		
		// Clearing first means a null list leaves an empty gallery instead of the previous page.
		galleryClear();
		
		if(actList == null) {
			return;
		}
			
		// Maps each group label to its artists in page order. A new label starts a fresh list.
		Hashtable<String, List<EntEntity>> hash = new Hashtable<>();
		for (int i = 0; i < actList.size(); i++) {
			EntEntity ent = (EntEntity)actList.get(i);
			
			// The nation is the fallback label for any grouping type not matched below.
			String group = ent.getEntNation();
			if(groupingType == ArtistGroupingType.EntType	) {
				group = ent.getEntGubunDisplay();
			} else if(groupingType == ArtistGroupingType.Nation) {
				group = ent.getEntNation();
			} else if(groupingType == ArtistGroupingType.MyRate) {
				group = String.valueOf(ent.getMyRate()) + " Point";
			} else if(groupingType == ArtistGroupingType.Height) {
				String heightStr = "-";
				
				// Strips non-digits before parsing. For example, "172cm" becomes 172 and lands in
				// "170 cm ~ 175 cm", while a value with no digits becomes 0 and keeps the label
				// "-".
				String onlyNum = ent.getHeight().replaceAll("[^0-9]", "");				
				if(Utils.isEmpty(onlyNum)) {
					onlyNum = "0";
				}				
				int height = Integer.parseInt(onlyNum);
				
				if(height > 0 && height < 140) {
					heightStr = "140 cm 이하";
				} else if(height >= 140 && height < 150) {
					heightStr = "140 ~ 149 cm";				
				} else if(height >= 150 && height <= 155) {
					heightStr = "150 cm ~ 155 cm";				
				} else if(height > 155 && height <= 159) {
					heightStr = "156 cm ~ 159 cm";				
				} else if(height >= 160 && height <= 165) {
					heightStr = "160 cm ~ 165 cm";				
				} else if(height > 165 && height < 170) {
					heightStr = "166 cm ~ 169 cm";				
				} else if(height >= 170 && height <= 175) {
					heightStr = "170 cm ~ 175 cm";				
				} else if(height > 175) {
					heightStr = "175 cm 이상";			
				}
				
				group = heightStr;					
				
			} else if(groupingType == ArtistGroupingType.Age) {
				
				String ageStr = "-";
				
				// An age of 0 or less keeps the label "-". For example, 34 falls into "30 대".
				int age = ent.getAge();				
				
				if(age > 0 && age < 20) {
					ageStr = "10 대";
				} else if(age >= 20 && age < 30) {
					ageStr = "20 대";
				} else if(age >= 30 && age < 40) {
					ageStr = "30 대";
				} else if(age >= 40 && age < 50) {
					ageStr = "40 대";
				} else if(age >= 50 && age < 60) {
					ageStr = "50 대";			
				} else if(age >= 60) {
					ageStr = "60 대 이상";			
				}
				
				group = ageStr;					
			}  else if(groupingType == ArtistGroupingType.Debut) {
				String debut = ent.getDebut();
				if(Utils.isEmpty(debut)) {
					group = "-";
				} else {
					group = debut + " 년도";
				}				
			} else if(groupingType == ArtistGroupingType.None) {
				// With None, every artist lands in a single group.
				group = "None Group";
			} 
							
			List<EntEntity> list = hash.get(group);
			if (list == null) {
				list = new ArrayList<>();
				list.add(ent);
				hash.put(group, list);
			} else {
				list.add(ent);
			}
		}

		LanguageType lang = ConfigManager.instance().musicConfig().entNameLang;
		
		// 그룹 생성
		List<String> groupList = new ArrayList<>(hash.keySet());
		// Sorting and then reversing puts labels in descending order. For example, "2010 년도" comes
		// before "2005 년도".
		Collections.sort(groupList);
		Collections.reverse(groupList);

		for (String group : groupList) {
			List<EntEntity> entList = hash.get(group);
			GalleryItem groupItem = new GalleryItem(gallery, SWT.NONE);
			groupItem.setImage(AMImages.Woman.getImage());
			groupItem.setExpanded(true);
			groupItem.setBackground(AMColor.getColor(0, 50, 75));
			groupItem.setForeground(AMColor.COLOR_WHITE);
			
			FontDescriptor boldDescriptor = FontDescriptor.createFrom(groupItem.getFont()).setStyle(SWT.BOLD); 
			// A new bold font is created for each group. SWT fonts need explicit disposal, so the
			// listener below frees it when the group item is disposed.
			final Font boldFont = boldDescriptor.createFont(groupItem.getDisplay());
			groupItem.setFont(boldFont);
			
			groupItem.setText(group);

			groupItem.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					if (!boldFont.isDisposed()) {
						boldFont.dispose();
					}
				}
			});
			
			for (EntEntity entity : entList) {
				// The catch is per item, so one failing entity does not stop the rest of the group
				// from being built.
				try {
					GalleryItem item = new GalleryItem(groupItem, SWT.NONE);
					item.setData(entity);								
					
					Image image = MusicUtil.getArtistImage(entity.getEntImage(), item);					
					if(image != null) {
						item.setImage(image);
					}											
					
					String entName = entity.getEntName();
					// The Korean name is used only when the configured language is Korean and that
					// name is not empty. Otherwise entName stays as set.
					if(LanguageType.Korean == lang) {
						if(Utils.isNotEmpty(entity.getEntNameKor())) {
							entName = entity.getEntNameKor();
						}
					} 
					item.setText(entName);		
					
					int workCnt = entity.getWorkCnt();
					// These data keys are the ones the Nebula default item renderer reads to draw
					// corner overlay images. Here they carry the work count at bottom right and
					// the star rating at bottom left.
					item.setData("org.eclipse.nebula.widget.gallery.bottomRightOverlay", AMImages.getWorkCntImage(workCnt));
					
					// rate
					item.setData("org.eclipse.nebula.widget.gallery.bottomLeftOverlay", AMImages.getMyStarImg(entity.getMyRate().intValue()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		
		// The tree was rebuilt outside normal layout, so the composite is laid out and repainted
		// explicitly.
		comp.redraw();
		comp.layout();
		comp.update();
		gallery.redraw();
		
	}

	@Override
	public void refresh() {
		Point sizeXY = ConfigManager.instance().musicConfig().artistSize;
		if(sizeXY != null) {
			imgX = sizeXY.x;
			imgY = sizeXY.y;
		}		
		gr.setItemWidth(imgX);
		gr.setItemHeight(imgY);		

		MediaType mediaType = ConfigManager.instance().getMediaType();
		setMediaType(mediaType);				
		if(mediaType == MediaType.Music) {	
			loadingNationCombo();
			loading(pageNo);
		} else {
			galleryClear();
		}
	}

	@Override
	public Composite getComposite() {
		return this.comp;
	}

	
	
	/**
	 * Rebuilds the page combo with pages 1..pages and selects the entry of pageNo. A pageNo past
	 * the last page is reset to 1. With zero pages the combo stays empty.
	 */
	public void setTotalCnt(long totalCnt, long pages) {
		// Example: with pageNo 4 and pages 2, pageNo becomes 1 and the first row is selected. With
		// 0 pages, pageNo also becomes 1.
		if(pageNo > pages) {
			pageNo = 1;
		}
		pageTC.setEnabled(true);
		pageTC.getTable().clearAll();
		pageTC.getTable().removeAll();

		this.totalCnt = totalCnt;

		// Each row's text and data are the page number, which is what the page combo listener
		// reads back.
		for (int i = 1; i <= pages; i++) {
			TableItem ti = new TableItem(pageTC.getTable(), SWT.NONE);
			ti.setText(String.valueOf(i));
			ti.setData(i);
		}
		// Rows are numbered from 1, so page n sits at index n - 1.
		pageTC.select(pageNo - 1);
	}
	

	@Override
	protected void receiveSelectedEntity(List<Object> entityList) {
				
	}

	
	/**
	 * Builds a tab label from totalCnt. The Fav tab uses a different prefix than the other tabs.
	 */
	private String refreshLabel() {
		String label = "모든 가수 (" + totalCnt + ")";
		if(tabType == ArtistTabType.Fav) {
			label = "관심 (" + totalCnt + ")";
		}
		return label;
	}
	
}
