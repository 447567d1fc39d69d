/*
 * Shows music files as rows of a NatTable and keeps that list in step with the music database and
 * the file system. A folder, artist or category selection in itemChanged replaces the rows. Folder
 * loads run as a background Job that adds newly found files to the database before swapping the
 * list on the UI thread, and a newer selection cancels the Job held in loadingJob. Cell clicks
 * feed the selection service and open the cover dialog or another part. The tag verify flow
 * searches each row in a Job, then enters verify mode, which shows the hidden columns and enables
 * the save tool item until saveOk turns it off.
 */
package com.brametix.music.parts.musicfile;

import com.brametix.conf.ConfigManager;
import com.brametix.core.file.FileGathering;
import com.brametix.core.parts.AbstractTablePart;
import com.brametix.core.service.IAMPartService;
import com.brametix.dbs.AMDB;
import com.brametix.entity.AMEntity;
import com.brametix.entity.ArtistEntity;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.FileTypeEntity;
import com.brametix.entity.MusicFileEntity;
import com.brametix.entity.MyFolder;
import com.brametix.entity.melon.Artist;
import com.brametix.entity.melon.Song;
import com.brametix.logger.Log;
import com.brametix.model.helper.MusicTagHelper;
import com.brametix.model.json.AMJsonHelper;
import com.brametix.model.type.MediaType;
import com.brametix.music.MusicEvents;
import com.brametix.music.dialog.MusicCoverViewDialog;
import com.brametix.music.parser.MusicParser;
import com.brametix.music.parts.PropData;
import com.brametix.music.webservice.melon.MelonSongSearch;
import com.brametix.music.webservice.melon.SectionType;
import com.brametix.ui.AMDialog;
import com.brametix.util.ImageUtil;
import com.brametix.util.Utils;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.menu.MDirectToolItem;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBar;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBarElement;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.coordinate.PositionCoordinate;
import org.eclipse.nebula.widgets.nattable.coordinate.Range;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupHeaderLayer;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupModel;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayerListener;
import org.eclipse.nebula.widgets.nattable.layer.LayerUtil;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.layer.event.ILayerEvent;
import org.eclipse.nebula.widgets.nattable.selection.event.CellSelectionEvent;
import org.eclipse.nebula.widgets.nattable.selection.event.ColumnSelectionEvent;
import org.eclipse.nebula.widgets.nattable.selection.event.RowSelectionEvent;
import org.eclipse.nebula.widgets.nattable.ui.action.IKeyAction;
import org.eclipse.nebula.widgets.nattable.ui.action.IMouseAction;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.KeyEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;

public class MusicTablePart extends AbstractTablePart<MusicFileEntity> {
    @Inject private EMenuService menuService;
    @Inject private ESelectionService selectionService;
    @Inject private IAMPartService amPartService;
    @Inject private UISynchronize sync;
    @Inject private IEventBroker eventBroker;

    // scan을 위한 current Folder
    MyFolder folder;

    // TAG Verify Mode
    boolean verifyMode = false;

    // The folder loading job last started; a newer folder, artist or category selection cancels it.
    Job loadingJob;
    
    /**
     * Runs once after injection. The listener, the column hiding and the context menu below all
     * act on the table built by createNatTable, so they must come after it.
     */
    @PostConstruct
    public void createComposite(MApplication app, Composite parent) {
        parent.setLayout(new FillLayout());
        setMediaType(MediaType.Music);
        
        Composite comp = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(comp);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(comp);
        
        // Create NatTable
        createNatTable(comp , PropData.MusicFile.PROP_NAMES , 
                             PropData.MusicFile.PROP_MAP , PropData.MusicFile.PROP_WIDTHS);

        // Only CellSelectionEvent is handled; column and row selection events fall through the
        // empty branches and do nothing.
        natTable.addLayerListener(new ILayerListener() {
            @Override
            public void handleLayerEvent(ILayerEvent event) {
                if(event instanceof CellSelectionEvent) {
                    CellSelectionEvent cellEvent = (CellSelectionEvent)event;
                    // The position is turned into a column index so that hidden or moved columns
                    // still compare correctly against the PropData column constants.
                    int columnIndex = natTable.getColumnIndexByPosition(cellEvent.getColumnPosition());
                    
                    // Every selected row goes to the selection service, even an empty list, but
                    // only the first selected entity drives the actions below.
                    List<MusicFileEntity> selectList = getSelectedEntity();    
                    selectionService.setSelection(selectList);                    
                    
                    if(selectList.size() > 0) {
                        final MusicFileEntity entity = selectList.get(0);

                        // The cover column opens the cover dialog later on the UI thread, and only
                        // when the file yields a cover image; the image is used just as a presence
                        // check and is not passed to the dialog.
                        if(columnIndex == PropData.MusicFile.COVER_IMAGE_INDEX) {
                            sync.asyncExec(new Runnable() {
                                public void run() {
                                    try {
                                        Image image = MusicTagHelper.getCoverImage(entity.getFilePath());
                                        if(image == null) return;
                                        
                                        MusicCoverViewDialog dialog = new MusicCoverViewDialog(parent.getShell(), entity);
                                        dialog.open();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if(columnIndex == PropData.MusicFile.CATEGORY_INDEX) {
                            // 카테고리 컬럼은 아무것도 하지 않는다.
                        } else {
                            // Any other column records the clicked index on the entity, shows the
                            // part for it and posts the whole selection on the selected-item
                            // topic.
                            entity.setMusicTableColIndex(columnIndex);                            
                            amPartService.showPart(mPart, entity);
                            eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", selectList);
                        }
                    }
                    
                } else if(event instanceof ColumnSelectionEvent) {
                } else if(event instanceof RowSelectionEvent) {
                }
            }
        });
        
        // Column Hide-Show Layer
        columnHideShowLayer.hideColumnPositions(PropData.MusicFile.VALID_COL_LIST);

        // Context Popup Menu를 등록한다.
        menuService.registerContextMenu(natTable, "com.brametix.music.popupmenu.MusicTablePart");
        // Refreshing after the verify columns are hidden makes the first paint show the reduced
        // column set.
        natTable.refresh();
        GridDataFactory.fillDefaults().grab(true, true).applyTo(natTable);         
	}
	
    /**
     * Adds two bindings: a double click opens the file with the program the OS associates with it,
     * and Ctrl+C replaces the default copy with a single-cell copy.
     */
    @Override
    protected void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
        // Double click외부 프로그램 실행
        uiBindingRegistry.registerDoubleClickBinding(MouseEventMatcher.bodyLeftClick(SWT.NONE), new IMouseAction() {
            public void run(NatTable natTable, MouseEvent event) {
                // The y coordinate gives a table row position, which is converted to the selection
                // layer before it is used as the row index into the data provider.
                int rowPosition = LayerUtil.convertRowPosition(natTable, natTable.getRowPositionByY(event.y), bodyLayerStack.getSelectionLayer());
                MusicFileEntity entity = bodyLayerStack.getBodyDataProvider().getRowObject(rowPosition);
                // Rows with no entity or an empty path are ignored, so a double click on them
                // launches nothing.
                if(entity!=null && !Utils.isEmpty(entity.getFilePath())) {
                    Program.launch(entity.getFilePath());
                }
            }
        });
        
        // Copy
        uiBindingRegistry.unregisterKeyBinding(new KeyEventMatcher(SWT.CTRL, 'c'));
        // Only the last selected cell is copied, whatever else is selected; with no selected cell
        // or no cell at that position nothing is copied.
        uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(SWT.CTRL, 'c'), new IKeyAction() {
          public void run(NatTable natTable, KeyEvent event) {
              PositionCoordinate lastSelectedCell = bodyLayerStack.getSelectionLayer().getLastSelectedCellPosition();
              if (lastSelectedCell == null) return;
              ILayerCell cell = bodyLayerStack.getSelectionLayer().getCellByPosition(lastSelectedCell.columnPosition, lastSelectedCell.rowPosition); 
              if (cell == null) return;
              // String.valueOf turns a null cell value into the text "null", so an empty cell
              // copies those four letters.
              String value = String.valueOf(cell.getDataValue());
              
              StringSelection stringSelection = new StringSelection(value);
              // The AWT system clipboard receives the text with no owner, so no callback fires
              // when other content replaces it.
              Clipboard clipboard = Toolkit.getDefaultToolkit ().getSystemClipboard ();
              clipboard.setContents (stringSelection, null);
          }
      });
    }
    
    public boolean isVerifyMode() { return verifyMode; }
    
    /**
     * Walks the part's toolbar and enables the tag verify save item exactly while verifyMode is
     * true; elements that are not direct tool items are skipped.
     */
    private void changeMenuItem() {
        MToolBar toolBar = mPart.getToolbar();
        List<MToolBarElement> toolBarElements = toolBar.getChildren();
        for (MToolBarElement element : toolBarElements) {
            if (element instanceof MDirectToolItem) {
                MDirectToolItem toolItem = (MDirectToolItem) element;
                
                if ("com.brametix.app.handledtoolitem.tagverifysave".equals(element.getElementId())) {
                    toolItem.setEnabled(verifyMode);
                }
            }
        }
    }
    
    /**
     * Enters verify mode: every column becomes visible, including the ones hidden at startup, and
     * the save tool item is enabled. The tag verify job calls this on the UI thread once its
     * searches finish.
     */
    public void validModeStart() {
        verifyMode = true;
        columnHideShowLayer.showAllColumns();
        changeMenuItem();
    }
    
    public void validOk() {
        getNatTable().refresh();
    }
    
    /**
     * Leaves verify mode by undoing validModeStart: the verify columns are hidden again and the
     * save tool item is disabled.
     */
    public void saveOk() {
        verifyMode = false;
        
        columnHideShowLayer.hideColumnPositions(PropData.MusicFile.VALID_COL_LIST);
        changeMenuItem();
        getNatTable().refresh();
    }
    
    // Selected된 MusicFileEntity List 구하기
    public List<MusicFileEntity> getSelectedEntity() {
        // Each Range is end-exclusive, so a range with start 2 and end 5 yields rows 2, 3 and 4.
        // Positions without a row object are skipped, and no selection gives an empty list.
        Collection<Range> selections = bodyLayerStack.getSelectionLayer().getSelectedRowPositions();
        List<MusicFileEntity> selectList = new ArrayList<>();
        for(Range r : selections) {
            for(int i = r.start ; i < r.end ; i++) {
                MusicFileEntity entity = bodyLayerStack.getBodyDataProvider().getRowObject(i);
                if(entity != null) selectList.add(entity);
            }
        }
        return selectList;
    }
    
    /**
     * Acts only while the configured media type is Music, and only the first entity counts; an
     * empty list makes get(0) throw IndexOutOfBoundsException.
     */
    public void itemChanged(List<AMEntity> entityList) {
        if(ConfigManager.instance().getMediaType() != MediaType.Music) return;
        
        AMEntity entity = entityList.get(0);
        if(entity instanceof MyFolder) {
            // 파일시스템과 DB를 비교하여 DB를 업데이트한다.
            folder = (MyFolder)entity;
            // The sub-open flag is read before it is reset, so it applies to this one load and the
            // next selection of the same folder loads only its own directory.
            boolean isSubOpen = folder.isSubOpen();
            
            if(entity != null) {
                folderDataLoading(folder, isSubOpen);
                // Subopen을 false로 변경
                folder.setSubOpen(false);
            }
        } else if(entity instanceof ArtistEntity) {
            // Cancelling the folder Job first stops a load still in progress from overwriting the
            // artist rows when it finishes.
            if(loadingJob != null) loadingJob.cancel();
            List<MusicFileEntity> list = AMDB.getMusicDB().getMusicFileByArtist((ArtistEntity)entity);
            // DB만 지움
            // DB Deletion은 TempArrayList로 제거한다.
            List<MusicFileEntity> temp = new ArrayList<>();
            // The loop runs over a copy because removing from list while iterating it would throw
            // ConcurrentModificationException; rows whose files no longer exist are deleted from
            // the database and dropped from the result.
            temp.addAll(list);
            for(MusicFileEntity musicFile : temp) {
                if(!musicFile.isExist()) {
                    AMDB.getMusicDB().deleteMusicFileOnlyDB(musicFile.getFilePath());
                    list.remove(musicFile);
                }
            }
            
            // The provider's list is cleared and refilled in place, and refresh(true) then
            // repaints the table with the new rows.
            bodyLayerStack.getBodyDataProvider().getList().clear();
            bodyLayerStack.getBodyDataProvider().getList().addAll(list);
            natTable.refresh(true);
        } else if(entity instanceof CategoryEntity) {
            // The category branch cancels the folder Job as well but, unlike the artist branch,
            // keeps rows whose files no longer exist.
            if(loadingJob != null) loadingJob.cancel();
            CategoryEntity cate = (CategoryEntity)entity;
            
            List<MusicFileEntity> list = AMDB.getMusicDB().getMusicFileByCategory(cate.getCategoryName());
            bodyLayerStack.getBodyDataProvider().getList().clear();
            bodyLayerStack.getBodyDataProvider().getList().addAll(list);
            natTable.refresh(true);
        }
    }
    
    /**
     * The database phase runs on the calling thread and drops rows whose files are gone. The Job
     * then gathers the files on disk, parses and inserts those not yet known, and finally swaps
     * the table list on the UI thread.
     */
    public void folderDataLoading(final MyFolder folder, final boolean subOpen) {
        List<MusicFileEntity> dbList = null;

        // subOpen chooses the Like query over the exact directory query and is also passed to the
        // file gathering below.
        if(subOpen) {
            dbList = AMDB.getMusicDB().getMusicFileByDirPathLike(folder.getPath());
        } else {
            dbList = AMDB.getMusicDB().getMusicFileByDirPath(folder.getPath());
        }
        // A separate copy is built so that rows can be removed from it while dbList is being
        // iterated.
        final List<MusicFileEntity> outputList = new ArrayList<>();
        outputList.addAll(dbList);
        
        // DB Checking    
        for(MusicFileEntity checkFile : dbList) {
            // Missing files are removed both from the result and, through deleteMusicFile, from
            // the database.
            if(!checkFile.isExist()) {
                outputList.remove(checkFile);
                AMDB.getMusicDB().deleteMusicFile(checkFile.getFilePath());
            }
        }
        
        // Any earlier load is cancelled before the new Job is created; loadingJob is reassigned
        // below, so only the latest load can still be cancelled.
        if(loadingJob != null) loadingJob.cancel();
        final Job job = Job.create("File loading", monitor -> {
            try {
                FileGathering fileGather = new FileGathering(folder.getMediaType());
                
                monitor.setTaskName("폴더 데이타 추출중 #2..");
                List<File> fileList = fileGather.gathering(folder.getPath(), subOpen);
                monitor.beginTask("파일 데이타 로딩..", fileList.size());
                
                for(File file : fileList) {
                    MusicFileEntity musicFile = new MusicFileEntity();
                    musicFile.setFilePath(file.getCanonicalPath());
                    
                    // A new entity holding only the canonical path serves as the lookup key, so a
                    // database row is matched only when MusicFileEntity.equals treats them as
                    // equal.
                    int index = outputList.indexOf(musicFile);
                    MusicFileEntity dbFile = null;
                    if(index != -1) dbFile = outputList.get(index);
                    
                    // Files already in the database keep their stored data; only unmatched files
                    // have their tags parsed, are typed as Music, inserted and appended.
                    if(dbFile == null) {
                        MusicParser.tagParsing(musicFile);
                        musicFile.setMediaType(MediaType.Music.toString());
                        AMDB.getMediaFileDB().insertMediaFile(musicFile);
                        
                        outputList.add(musicFile);
                    }
                    
                    // Cancellation is checked after each file, so files handled before the cancel
                    // stay inserted while the table is left unchanged.
                    if(monitor.isCanceled()) return Status.CANCEL_STATUS;
                    monitor.worked(1);
                }
                monitor.done();
                                
                // The table list and NatTable may only be changed on the UI thread, so the swap is
                // done synchronously through UISynchronize, unless a newer selection has cancelled
                // this job meanwhile.
                sync.syncExec(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread because a newer selection can cancel the
                        // Job after the loop ends but before this runnable runs.
                        if(monitor.isCanceled()) return;
                        // 서브폴더가 한번에 로딩되면, 폴더별 정렬을 해야한다.
                        // 인메모리 소트로 한번더 정렬한다.
                        outputList.sort(Comparator.comparing(FileTypeEntity::getFolderName).thenComparing(FileTypeEntity::getFileName));
                        bodyLayerStack.getBodyDataProvider().getList().clear();
                        bodyLayerStack.getBodyDataProvider().getList().addAll(outputList);
                        natTable.refresh(true);
                    }
                });
            } catch (IOException e) {
                // An IOException, for example from getCanonicalPath, ends the Job with an error
                // status naming the folder and leaves the table unchanged.
                return Status.error("폴더 로딩에 실패했습니다.: " + folder.getPath(), e);
            }

            return Status.OK_STATUS;
        });
        // The field is set on the calling thread before scheduling, so a selection made right
        // afterwards finds this Job and can cancel it.
        loadingJob = job;
        job.schedule();
    }

    @Override
    public void toggleGrouping() {
        groupByHeaderLayer.setVisible(!groupByHeaderLayer.isVisible());
    }
    
    @Override
    public void toggleFilter() {
        filterRowHeaderLayer.setFilterRowVisible(!filterRowHeaderLayer.isFilterRowVisible());
    }

    /**
     * Nothing to do here; the rows are reloaded only through itemChanged.
     */
    @Override
    public void refresh() {
    }

    @Override
    protected void configLabelAccumulator(CompositeLayer layer) {
        // Registers, for each column index, its property name and label as overrides; PROP_LABELS
        // must be at least as long as PROP_NAMES or the loop throws
        // ArrayIndexOutOfBoundsException.
        MusicLabelAccumulator columnLabelAccumulator = new MusicLabelAccumulator(bodyLayerStack);
        bodyLayerStack.setConfigLabelAccumulator(columnLabelAccumulator);
        
        for (int i = 0; i < PropData.MusicFile.PROP_NAMES.length; i++) {
            columnLabelAccumulator.registerColumnOverrides(i, PropData.MusicFile.PROP_NAMES[i], PropData.MusicFile.PROP_LABELS[i]);
        }        
    }
    
    @Override
    protected AbstractRegistryConfiguration getRegistryConfiguration() {
        return new MusicGridConfig(bodyLayerStack.getBodyDataProvider());
    }
    
    @Override
    protected ColumnGroupHeaderLayer columnGrouping(ColumnGroupModel columnGroupModel) {
        // Groups are given by column index. Static columns stay visible when their group is
        // collapsed, so 6 and 7 remain in the first named group and 16 in the last.
        ColumnGroupHeaderLayer columnGroupHeaderLayer = new ColumnGroupHeaderLayer(columnHeaderLayer, bodyLayerStack.getSelectionLayer(), columnGroupModel);
        
        columnGroupHeaderLayer.addColumnsIndexesToGroup("-", 2,3);  //Empty Header
        columnGroupHeaderLayer.addColumnsIndexesToGroup(Messages.MusicTablePart_2, 4,5,6,7,8,9,10,11);
        columnGroupHeaderLayer.addColumnsIndexesToGroup(Messages.MusicTablePart_3, 12,13,14);
        columnGroupHeaderLayer.addColumnsIndexesToGroup(Messages.MusicTablePart_4, 15,16,17,18,19,20);
        columnGroupHeaderLayer.setStaticColumnIndexesByGroup(Messages.MusicTablePart_2, 6,7);
        columnGroupHeaderLayer.setStaticColumnIndexesByGroup(Messages.MusicTablePart_4, 16);
        
        return columnGroupHeaderLayer;
    }
    
    @Inject @Optional public void removeEntity(@UIEventTopic("TOPIC_BRAMETIX/DELETED_ENTITYITEM") MusicFileEntity entity ) {
        getList().remove(entity);
        getNatTable().refresh();
    }
    
    @Override
    protected void receiveSelectedEntity(List<Object> entityList) {
        // The raw cast passes the list through unchecked, so its first element must be an
        // AMEntity.
        itemChanged((List)entityList);
    }
    
    // VALID Menu
    @Inject
    @Optional
    public void syncMusicEvent(
        @UIEventTopic(MusicEvents.SYNC_MUSIC) Song s) {
        // Song Clicked!
        List<MusicFileEntity> selectList = getSelectedEntity(); 
        
        // Only the first selected row receives the song data, and without a selection a warning is
        // shown and nothing changes.
        if(selectList.isEmpty()) {
            AMDialog.warning("경고", "선택된 파일이 없어서, 곡을 싱크할수 없습니다.");
            return;
        }
        
        MusicFileEntity m = selectList.get(0);
        // DB에 입력만 한다.
        m.setTitle(s.getSongName());
        // The song's artist list and genre are stored as JSON strings built by AMJsonHelper.
        m.setEntName(AMJsonHelper.toJsonArtistIdName(s.getArtistList()));
        m.setCategory(AMJsonHelper.toJsonMusicCategory(s.getSongGnr()));
        m.setAlbumId(s.getAlbumId());
        m.setAlbumName(s.getAlbumName());
        m.setTrackId(s.getSongId());
        m.setTrackNo(s.getTrackNo());
        m.setDiskNo(s.getDiskNo());
        m.setReleasedDate(s.getIssueDate());
        m.setCoverUrl(s.getAlbumImgPath());
        m.setCoverSize(1);
        
        m.setEntId("TempIdForValid");               
        // 가사추가
        m.setLyric(s.getLyric());
        
        try {
            // The thumbnail is fetched before the database update, and its result is not kept; an
            // exception from either step skips the table refresh and goes to the catch block.
            ImageUtil.getThumbImage(s.getAlbumImgPath());
            // 파일에 대해서는 아무것도 수행하지 않는다.
            AMDB.getMusicDB().updateMusicFile(m);
            natTable.refresh();
        } catch(Exception e) {
            // On failure the row's fields are overwritten in memory with a failure title and blank
            // values and nothing is saved; the table shows them on its next refresh.
            m.setTitle("태그 저장  실패: 메세지 창을 참고하세요.");
            m.setTrackId("");
            m.setAlbumId("");
            m.setAlbumName("");
            m.setEntId("");
            m.setEntName("");
            m.setCategory("");
            m.setReleasedDate("");
            Log.sendError("태그 저장에 실패했습니다.: " + e.getMessage());
        }
    }    
    
    @Inject
    @Optional
    public void syncArtistEvent(@UIEventTopic(MusicEvents.SYNC_ARTIST) Artist a) {
        // Every selected row receives the artist and is saved on its own, so one failed save is
        // logged and the loop goes on; with no selection only the refresh runs.
        for(MusicFileEntity m : getSelectedEntity()) {
            m.setEntName(AMJsonHelper.toJsonArtistIdName(List.of(a)));
            m.setEntId(a.getArtistId());
            try {
                AMDB.getMusicDB().updateMusicFile(m);
            } catch(Exception e) {
                Log.sendError("아티스트 저장에 실패했습니다.: " + e.getMessage());
            }
        }
        natTable.refresh();
    }

    @Inject
    @Optional
    public void tagVerify(
        @UIEventTopic(MusicEvents.TAG_VERIFY) String msg) {
        // After confirmation the current rows are copied so the Job does not iterate the live
        // table list while the UI may change it.
        if(AMDialog.isConfirmed("Music Tag 검증", "50 파일 단위로, 일괄 태그 검증을 수행합니다. 진행하시겠습니까 ?")) {
              
            // The rows are searched in a background job, on a copy of the list, so the web searches
            // do not freeze the UI.
            List<MusicFileEntity> list = new ArrayList<>(bodyLayerStack.getBodyDataProvider().getList());
            Job.create("Tag verify", monitor -> {
                for(MusicFileEntity entity : list) {
                    String keyword = entity.getTitle();
                    // When a row has no title, MusicParser builds a search keyword from the entity
                    // instead.
                    if(Utils.isEmpty(entity.getTitle())) {
                        keyword = MusicParser.generateKeyword(entity);
                    }
                    System.out.println("keyword:" + keyword);
                
                    List<Song> findList = MelonSongSearch.search(SectionType.ALL, keyword);
                    System.out.println(findList);
                    // Only the first search hit is used; a row with no hits is left unchanged.
                    if(findList.size() > 0) {
                        Song song = findList.get(0);
                        entity.setUpdatingValidTag(song);
                    }
                }
                // validModeStart touches the toolbar and columns, so it is queued on the UI
                // thread; asyncExec lets the Job finish without waiting for it.
                sync.asyncExec(() -> validModeStart());
            }).schedule();
        }
    }
}
