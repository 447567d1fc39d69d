/*
 * Builds an e4 part that searches songs through MelonSongSearch and shows them in a NatTable set
 * up by AbstractTablePart. Rows come from three paths that each clear the body data provider's
 * list, refill it and refresh the table: a typed keyword (search), a selected music file and a
 * selected album. The last two arrive through receiveSelectedEntity and are skipped while fixed is
 * set. Selecting a cell publishes the selected songs to the selection service and loads missing
 * song details in a background job.
 */
package com.brametix.music.parts.song;

import com.brametix.core.parts.AbstractTablePart;
import com.brametix.entity.MusicFileEntity;
import com.brametix.entity.melon.Album;
import com.brametix.entity.melon.MelonHelper;
import com.brametix.entity.melon.Song;
import com.brametix.model.type.MediaType;
import com.brametix.music.parser.MusicParser;
import com.brametix.music.parts.PropData;
import com.brametix.music.webservice.MusicAutoCompleteProvider;
import com.brametix.music.webservice.melon.MelonAlbumSearch;
import com.brametix.music.webservice.melon.MelonSongSearch;
import com.brametix.music.webservice.melon.SectionType;
import com.brametix.ui.AMColor;
import com.brametix.util.Utils;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.coordinate.PositionCoordinate;
import org.eclipse.nebula.widgets.nattable.coordinate.Range;
import org.eclipse.nebula.widgets.nattable.data.IRowIdAccessor;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupHeaderLayer;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupModel;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayerListener;
import org.eclipse.nebula.widgets.nattable.layer.LayerUtil;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.layer.event.ILayerEvent;
import org.eclipse.nebula.widgets.nattable.selection.RowSelectionModel;
import org.eclipse.nebula.widgets.nattable.selection.event.CellSelectionEvent;
import org.eclipse.nebula.widgets.nattable.selection.event.ColumnSelectionEvent;
import org.eclipse.nebula.widgets.nattable.selection.event.RowSelectionEvent;
import org.eclipse.nebula.widgets.nattable.ui.action.IKeyAction;
import org.eclipse.nebula.widgets.nattable.ui.action.IMouseAction;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.KeyEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.nebula.widgets.opal.textassist.TextAssist;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SongPart extends AbstractTablePart<Song> {
    @Inject private EMenuService menuService;
    @Inject private ESelectionService selectionService;
    /**
     * Used to post table refreshes from background jobs back to the UI thread.
     */
    @Inject private UISynchronize sync;

    Composite comp;
    Label lbl;
    Button searchBtn;
    TextAssist txtKeyword;

    Label descLbl;
    
    Composite compSearch;
    
    /**
     * While true, both itemChanged overloads return before touching the table, so incoming
     * selections leave the current rows in place; set by toggleFixed.
     */
    boolean fixed = false;

    /**
     * Runs once after injection. It builds the search row first, then the table through
     * createNatTable; the listeners and selection model that use natTable and bodyLayerStack are
     * attached only after that call.
     */
    @PostConstruct
    public void createComposite(MApplication app, Composite parent) {
        parent.setLayout(new FillLayout());
        
        setMediaType(MediaType.Music);
        
        comp = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(comp);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(comp);
        
        // composite search
        compSearch = new Composite(comp, SWT.NONE);
        // Four columns in one row: keyword label, text field, search button and description label.
        GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(4).applyTo(compSearch);
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(compSearch);
        
        lbl = new Label(compSearch, SWT.NONE);
        lbl.setText("키워드 검색: ");
        GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);

        // Enter on either the main or the keypad return key runs search when the key is released.
        KeyAdapter keyAdapter = new KeyAdapter() {
            @Override 
            public void keyReleased(KeyEvent e) { 
                if (e.keyCode ==SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
                    search();
                }
            } 
        };
        
        // The text field offers suggestions from MusicAutoCompleteProvider and is held at 200
        // pixels wide by widthHint.
        txtKeyword = new TextAssist(compSearch, SWT.SINGLE | SWT.BORDER, new MusicAutoCompleteProvider());
        txtKeyword.addKeyListener(keyAdapter);
        GridData gd = new GridData();
        gd.widthHint = 200;
        txtKeyword.setLayoutData(gd);
        txtKeyword.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.keyCode == SWT.CR) {
                    search();
                }
            }
        });
        
        searchBtn = new Button(compSearch, SWT.NONE);
        searchBtn.setText("검색");
        searchBtn.setForeground(AMColor.COLOR_BLUE);
        GridDataFactory.fillDefaults().grab(false, false).applyTo(searchBtn);

        SelectionAdapter listener = new SelectionAdapter(){    
            @Override
            public void widgetSelected(SelectionEvent e) {
                search();
            }
        };
        searchBtn.addSelectionListener(listener);
        
        descLbl = new Label(compSearch, SWT.NONE);
        descLbl.setText(" 해당 앨범에서 계속 싱크하고 싶을 경우, 창을 고정시킨 후 음악을 선택하여 싱크하세요.(자동 일괄 싱크는 별도 기능을 이용하세요.)");
        descLbl.setForeground(AMColor.COLOR_DARK_MAGENTA);
        GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(descLbl);
        
        // Column names, property mapping and widths all come from the parallel PropData.Song
        // arrays.
        createNatTable(comp, PropData.Song.PROP_NAMES, PropData.Song.PROP_MAP, PropData.Song.PROP_WIDTHS);

        natTable.addLayerListener(new ILayerListener() {
            @Override
            public void handleLayerEvent(ILayerEvent event) {
                // Only cell selections act; column and row selection events fall into the empty
                // branches.
                if (event instanceof CellSelectionEvent ) {
                    // The list is built once here and captured by the job, so the job works on the
                    // selection as it was at this event.
                    List<Song> selectList = getSelectedEntity();
                    selectionService.setSelection(selectList);
                    
                    // 선택된 곡의 상세 정보를 백그라운드로 조회한다.
                    Job job = Job.create("Detail info..", monitor -> {
                        if (!selectList.isEmpty()) {
                          Song entity = selectList.get(0);
                          if (!entity.isDetail()) {
                              Song ds = MelonSongSearch.detail(entity.getSongId());
                              
                              // An empty song name in the detail result is treated as a failed
                              // lookup and leaves the row unchanged. Otherwise songInfoCopy writes
                              // into the same Song object held in the table list, and the refresh
                              // is posted through asyncExec because SWT widgets must be touched on
                              // the display thread.
                              if (Utils.isNotEmpty(ds.getSongName())) {
                                  MelonHelper.songInfoCopy(ds, entity);
                                  sync.asyncExec(() -> SongPart.this.natTable.refresh());
                              }
                          }
                        }
                    });
                    
                    // schedule returns at once and a new job is created per cell selection event,
                    // so quick changes of selection can start several detail lookups.
                    job.schedule();
                } else if (event instanceof ColumnSelectionEvent ) {
                    // 선택된 column인 경우
                } else if (event instanceof RowSelectionEvent) {
                    // 선택된 row 인 경우
                }
            }
        });
        
        // Row selection keyed by songId keeps the selection on the same songs when the list
        // changes order, instead of on fixed row positions.
        bodyLayerStack.getSelectionLayer().setSelectionModel(
                new RowSelectionModel(
                        bodyLayerStack.getSelectionLayer(), 
                        bodyLayerStack.getBodyDataProvider(), 
                        new IRowIdAccessor<Song>() {

                            @Override
                            public Serializable getRowId(Song rowObject) {
                                return rowObject.getSongId();
                            }
                        }
                        )
                );
        
        natTable.refresh();
        
        // The table reuses the context menu registered under the AlbumPart popup menu id.
        menuService.registerContextMenu(this.natTable, "com.brametix.music.popupmenu.AlbumPart");

        GridDataFactory.fillDefaults().grab(true, true).applyTo(natTable);
    }

    /**
     * Clears the list before checking the keyword, so a blank or whitespace-only keyword searches
     * nothing and leaves the refresh out; a non-empty keyword is searched in all sections
     * (SectionType.ALL).
     */
    private void search() {
        this.bodyLayerStack.getBodyDataProvider().getList().clear();
        String keyword = txtKeyword.getText().trim();
        
        if (Utils.isNotEmpty(keyword)) {
            List<Song> list = MelonSongSearch.search(SectionType.ALL, keyword);
            this.bodyLayerStack.getBodyDataProvider().getList().addAll(list);
            this.natTable.refresh(true);
        }
    }

    @Override
    protected void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
        // The clicked y coordinate is turned into a NatTable row position and then converted to a
        // selection-layer row position before the data provider is asked for that row.
        uiBindingRegistry.registerDoubleClickBinding(
            MouseEventMatcher.bodyLeftClick(SWT.NONE), 
            new IMouseAction() {
                public void run(NatTable natTable, MouseEvent event) {
                    int rowPosition = LayerUtil.convertRowPosition(natTable, 
                        natTable.getRowPositionByY(event
                            .y), SongPart.this.bodyLayerStack.getSelectionLayer());

                    Song entity = SongPart.this
                        .bodyLayerStack.getBodyDataProvider().getRowObject(rowPosition);
                }
            });
        
        // Clipboard copy
        uiBindingRegistry.unregisterKeyBinding(new KeyEventMatcher(SWT.CTRL, 'c'));
        // The default Ctrl+C binding is removed first so this action replaces it instead of
        // competing with it.
        uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(SWT.CTRL, 'c'), 
            new IKeyAction() {
                @Override
                public void run(NatTable natTable, KeyEvent event) {
                    // Only the last selected cell is copied, even when several cells are selected;
                    // with no cell selected nothing is copied. An empty cell copies a null value.
                    PositionCoordinate lastSelectedCell = 
                            SongPart.this.bodyLayerStack.getSelectionLayer().getLastSelectedCellPosition();
                    if (lastSelectedCell == null) return;
                    ILayerCell cell = 
                            SongPart.this.bodyLayerStack.getSelectionLayer().getCellByPosition(
                                    lastSelectedCell.columnPosition, lastSelectedCell.rowPosition);
                    Object data = cell.getDataValue();
                    // Uses the raw cell value, not its display form, so a titleSong cell copies as
                    // true or false.
                    String value = data == null ? null : data.toString();
                    
                    StringSelection stringSelection = new StringSelection(value);
                    // Writes to the AWT system clipboard; the null owner means no callback when
                    // the contents are later replaced.
                    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    clipboard.setContents(stringSelection, null);                        
                }
            });
        
    }

    /**
     * Each Range is half-open, start inclusive and end exclusive: a selection of rows 2 to 4
     * arrives as start 2, end 5 and adds rows 2, 3 and 4. Rows for which the data provider returns
     * null are skipped.
     */
    public List<Song> getSelectedEntity () {
    		Collection<Range> selections = bodyLayerStack.getSelectionLayer().getSelectedRowPositions();
    		List<Song> selectList = new ArrayList<>();
    		for (Range r : selections) {
    			for (int i=r.start; i<r.end; ++i) {
    				Song entity = bodyLayerStack.getBodyDataProvider().getRowObject(i);
    				if (entity != null)
    					selectList.add(entity);
    			}
    		}

        return selectList;
    }
    

    /**
     * Only the first file is used. The search section follows the column the file was picked from:
     * artist, title or album name. Any other column, or an empty value in the chosen field, falls
     * back to a generated keyword searched across all sections. For example, a file picked in the
     * title column with a title set searches SectionType.SONG with the cleaned title.
     */
    public void itemChanged(List<MusicFileEntity> selectList) {
        // The label is reset before the fixed and empty checks, so it changes even when the table
        // is left alone.
        mPart.setLabel("Song - 검색");
        
        if (fixed)
            return;
        
        if (selectList==null || selectList.isEmpty())
            return;

        MusicFileEntity entity = selectList.get(0);
        
        this.bodyLayerStack.getBodyDataProvider().getList().clear();

        // The text box shows the generated keyword even when the search below uses a single
        // column's value.
        txtKeyword.setText(MusicParser.generateKeyword(entity));

        List<Song> list = new ArrayList<>();

        String keyword = "";
        
        if (entity.getMusicTableColIndex()==PropData.MusicFile.ENTNAME_INDEX) {
            keyword = entity.getEntNameDisplay();
            if (Utils.isNotEmpty(keyword)) {
                list = MelonSongSearch.search(SectionType.ARTIST, MusicParser.cleanKeyword(keyword));
                mPart.setLabel("Find Song - 가수로 검색");
            }
        } else if (entity.getMusicTableColIndex()==PropData.MusicFile.TITLE_INDEX) {
            keyword = entity.getTitle();
            if (Utils.isNotEmpty(keyword)) {
                list = MelonSongSearch.search(SectionType.SONG, MusicParser.cleanKeyword(keyword));
                mPart.setLabel("Find Song - 곡명으로 검색");
            }
        } else if (entity.getMusicTableColIndex()==PropData.MusicFile.ALBUMNAME_INDEX) {
            keyword = entity.getAlbumName();
            if (Utils.isNotEmpty(keyword)) {
                list = MelonSongSearch.search(SectionType.ALBUM, MusicParser.cleanKeyword(keyword));
                mPart.setLabel("Find Song - 앨범으로 검색");
            }
        }
        
        // Also covers a field that was empty, since keyword then stays empty and list stays the
        // empty list it started as.
        if (Utils.isEmpty(keyword)) {
            keyword = MusicParser.generateKeyword(entity);
            System.out.println("keyword : " + keyword);
            list = MelonSongSearch.search(SectionType.ALL, keyword);
        }

        this.bodyLayerStack.getBodyDataProvider().getList().addAll(list);

        this.natTable.refresh(true);
    }
    
    private void toggleComp(boolean show) {
        lbl.setVisible(show);
        searchBtn.setVisible(show);
        txtKeyword.setVisible(show);
        
        if (show)
            descLbl.setText(" 싱크시 앨범 정보(커버, 출시일, 장르 등) 및 가수 정보는 자동으로 채워집니다.(자동 일괄 싱크는 별도 기능을 이용하세요.)");
        else
            descLbl.setText(" 해당 앨범에서 계속 싱크하고 싶을 경우, 창을 고정시킨 후 음악을 선택하여 싱크하세요.(자동 일괄 싱크는 별도 기능을 이용하세요.)");
    }

    public void toggleGrouping() {
        // Flips the group-by header between shown and hidden.
        this.groupByHeaderLayer.setVisible(!this.groupByHeaderLayer.isVisible());
    }

    public void toggleFilter() {
        // Flips the filter row between shown and hidden.
        this.filterRowHeaderLayer.setFilterRowVisible(!this.filterRowHeaderLayer.isFilterRowVisible());
    }
    
    @Override
    public void refresh() {
    }

    /**
     * Registers, for every column index, the property name and the matching entry of PROP_LABELS
     * as override labels, so PROP_LABELS must be at least as long as PROP_NAMES.
     */
    protected void configLabelAccumulator(CompositeLayer layer) {
        SongLabelAccumulator colLabelAccumulator = new SongLabelAccumulator(this.bodyLayerStack);
        this.bodyLayerStack.setConfigLabelAccumulator(colLabelAccumulator);
        
        for (int i=0; i< PropData.Song.PROP_NAMES.length; ++i) { 
            colLabelAccumulator.registerColumnOverrides(i, 
                    new String[] {PropData.Song.PROP_NAMES[i], PropData.Song.PROP_LABELS[i]});
        }        
    }

    /**
     * The grid config gets the same body data provider the table uses.
     */
    protected AbstractRegistryConfiguration getRegistryConfiguration () {
        return new SongGridConfig(this.bodyLayerStack.getBodyDataProvider());
    }
    
    @Override
    protected ColumnGroupHeaderLayer columnGrouping(ColumnGroupModel columnGroupModel) {
        return null;
    }

    public void toggleFixed(boolean isFixed) { 
        fixed = isFixed;
    }
    
    /**
     * Dispatches on the type of the first element only; an empty list or any other type does
     * nothing. The unchecked double cast passes the whole list on as music files once the first
     * element is one.
     */
    @SuppressWarnings("unchecked")
    protected void receiveSelectedEntity(List<Object> entityList) {
        if (!entityList.isEmpty()) {
            if (entityList.get(0) instanceof MusicFileEntity) {
                this.itemChanged((List<MusicFileEntity>) (List<?>) entityList);
            } else if (entityList.get(0) instanceof Album) {
                this.itemChanged((Album)entityList.get(0));
            }
        }
    }

    /**
     * An album with an empty id is ignored entirely. Otherwise the label shows the album name even
     * while fixed, and the rows are replaced with the album's song list from
     * MelonAlbumSearch.detail, fetched within this call.
     */
    public void itemChanged(Album entity) {
        String albumId = entity.getAlbumId();
        if (Utils.isEmpty(albumId))
            return;

        mPart.setLabel("Song - 앨범(" + entity.getAlbumName() + ")");
        
        if (fixed)
            return;
        
        
        this.bodyLayerStack.getBodyDataProvider().getList().clear();

        Album album = MelonAlbumSearch.detail(albumId);

        this.bodyLayerStack.getBodyDataProvider().getList().addAll(album.getSongList());

        this.natTable.refresh(true);
    }    
}
