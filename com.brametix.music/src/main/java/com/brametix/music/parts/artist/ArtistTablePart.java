/*
 * Shows artists in a NatTable under a top bar with nation and gender filter combos and a
 * favourites toggle. The combos are filled from database counts, and changing either one, or
 * switching the toggle off, calls updateTable. updateTable queries the artist database with
 * conditions from the selected entries, then a background job fetches details for artists that
 * lack an image, stores them and adds the rows on the UI thread. The flags isConstruct and
 * updateCount are shared by the listeners and the job: the first blocks reloads during
 * construction, and the second drops results from a reload that has been superseded. Cell
 * selections are passed on to the selection service, the part service and the event broker, and
 * broker events reload the table on activation or remove deleted artists.
 */
package com.brametix.music.parts.artist;

import com.brametix.conf.ConfigManager;
import com.brametix.core.parts.AbstractTablePart;
import com.brametix.core.service.IAMPartService;
import com.brametix.dbs.AMDB;
import com.brametix.entity.ArtistEntity;
import com.brametix.entity.EntEntity;
import com.brametix.entity.EntSearchTypeEntity;
import com.brametix.entity.melon.Artist;
import com.brametix.entity.melon.MelonHelper;
import com.brametix.model.type.MediaType;
import com.brametix.music.parts.PropData;
import com.brametix.music.webservice.melon.MelonArtistSearch;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.util.Utils;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.coordinate.Range;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupHeaderLayer;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupModel;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayerListener;
import org.eclipse.nebula.widgets.nattable.layer.event.ILayerEvent;
import org.eclipse.nebula.widgets.nattable.selection.event.CellSelectionEvent;
import org.eclipse.nebula.widgets.nattable.selection.event.RowSelectionEvent;
import org.eclipse.nebula.widgets.nattable.ui.action.IMouseAction;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.osgi.service.event.Event;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArtistTablePart extends AbstractTablePart<EntEntity> {
	private static final Logger logger = LoggerFactory.getLogger(ArtistTablePart.class);
	
	@Inject
	private UISynchronize sync;

	@Inject
	private ESelectionService selectionService;
	/**
	 * Row 0 of each combo is a blank entry with no data, meaning no filter; every other row
	 * carries its EntSearchTypeEntity as data.
	 */
	TableCombo nationTC;
	TableCombo genderTC;
	/**
	 * The combo listeners return at once while this is true, and it stays true until the end of
	 * postConstruct.
	 */
	boolean isConstruct = true;
	/** Counts the table reloads, so only the newest one's job fills the table. */
	int updateCount = 0;
	
	@Inject
	private IAMPartService amPartService;
	@Inject
	private IEventBroker eventBroker;
	
	@Inject
	public ArtistTablePart() {
	}
	
	@PostConstruct
	public void postConstruct(MApplication app, Composite parent) {
		parent.setLayout(new FillLayout());
		mPart.setLabel(Messages.ArtistPart_8);
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults()
				.margins(0, 0)
				.numColumns(1)
				.applyTo(comp);
		GridDataFactory.fillDefaults()
				.grab(true, true)
				.applyTo(comp);

		// The top bar must be built first: it creates the combos that updateTable reads, and it
		// sits above the table in the one-column grid.
		createTopBar(comp);
		createNatTable(comp, PropData.Artist.PROP_NAMES, PropData.Artist.PROP_MAP, PropData.Artist.PROP_WIDTHS);
		natTable.addLayerListener(new ILayerListener() {
			public void handleLayerEvent(ILayerEvent event) {

				if (event instanceof CellSelectionEvent) {
					// The selection is cleared on every cell selection event, so it stays empty
					// when none of the selected rows yields an artist.
					selectionService.setSelection(null);
					List<ArtistEntity> selectList = getSelectedEntity();
					if(selectList.size() > 0) {
						selectionService.setSelection(selectList);
						// Only the first selected artist is passed to showPart, while the whole
						// list is published on the topic.
						amPartService.showPart(mPart, selectList.get(0));
						eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", selectList);
					}
				} else if (event instanceof RowSelectionEvent) {
				}
			}
		});
		natTable.getUiBindingRegistry().registerDoubleClickBinding(
				MouseEventMatcher.bodyLeftClick(SWT.NONE), new IMouseAction() {
					@Override
					public void run(NatTable natTable, MouseEvent event) {
						
					}
				});
		GridDataFactory.fillDefaults().grab(true, true).applyTo(natTable);
		natTable.refresh();
		// From here on, combo changes reload the table.
		isConstruct = false;
	}

	@Override
	protected void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
		uiBindingRegistry.registerDoubleClickBinding(
				MouseEventMatcher.bodyLeftClick(SWT.NONE), new IMouseAction() {
					@Override
					public void run(NatTable natTable, MouseEvent event) {
					}
				});
	}
	boolean isHide = true;
	/**
	 * A value of true shows every column through columnHideShowLayer and clears isHide; false only
	 * sets isHide back to true.
	 */
	public void showHideValidColumn(boolean isShow) {
		if(isShow) {
			isHide = false;
			columnHideShowLayer.showAllColumns();
			getNatTable().refresh();
		}else {
			if(isHide == false) {
				isHide = true;
			}
		}
	}

	
	/**
	 * Builds a three-column row with a fixed 26 px height hint: nation combo, gender combo, then
	 * the favourites toggle, which takes the spare width.
	 */
	private void createTopBar(Composite comp) {
		Composite comp2 = new Composite(comp, SWT.NONE);
		GridLayoutFactory.fillDefaults()
			.margins(0, 0)
			.numColumns(3)
			.applyTo(comp2);
		GridDataFactory.fillDefaults()
			.hint(0, 26)
			.align(SWT.FILL, SWT.CENTER)
			.grab(true, false)
			.applyTo(comp2);
		
		nationTC = new TableCombo(comp2, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults()
			.hint(140, 20)
			.align(SWT.RIGHT, SWT.CENTER)
			.grab(false, false)
			.applyTo(nationTC);
		
		nationTC.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(isConstruct) return;
				updateTable();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		genderTC = new TableCombo(comp2, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults()
			.hint(140, 20)
			.align(SWT.RIGHT, SWT.CENTER)
			.grab(false, false)
			.applyTo(genderTC);
		
		genderTC.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(isConstruct) return;
				updateTable();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		// Runs while isConstruct is still true, so filling and selecting the combos here never
		// starts a reload.
		comboDataRefresh();
		
		Button favBtn = new Button(comp2, SWT.TOGGLE);
		favBtn.setText(Messages.ArtistPart_7);
		favBtn.setImage(AMImages.StarBlue_Low.getImage());
		favBtn.setForeground(AMColor.COLOR_BLUE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(favBtn);
		// Toggled on, the favourites are loaded synchronously and updateCount is raised first, so
		// a job that is still running will not append its rows afterwards. For example, with a job
		// holding count 3, the toggle makes updateCount 4, and that job's check 3 != 4 discards
		// its list.
		SelectionAdapter favListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Button btn = (Button)e.getSource();
				if(btn.getSelection()) {
					favBtn.setImage(AMImages.StarBlue_High.getImage());
					updateCount++;
					List<EntEntity> list = AMDB.getArtistDB().getFavArtistList();
					getList().clear();
					getList().addAll(list);
					natTable.refresh();
				}else {
					favBtn.setImage(AMImages.StarBlue_Low.getImage());
					updateTable();
				}
			}
		};
		favBtn.addSelectionListener(favListener);
	}
	
	/**
	 * Rebuilds both combos. Entries with cnt below 1 are left out, so only values that have at
	 * least one artist are offered, and the blank entry is put back at index 0 and selected, which
	 * resets both filters.
	 */
	private void comboDataRefresh() {
		List<EntSearchTypeEntity> nationList = AMDB.getEntDB().getEntNationList(MediaType.Music);
		Table ncTable = nationTC.getTable();
		ncTable.removeAll();
		TableItem blankItem = new TableItem(ncTable, SWT.NONE);
		blankItem.setText(Messages.ArtistPart_5);
		for(EntSearchTypeEntity entity : nationList) {
			if(entity.cnt < 1) {
				continue;
			}
			TableItem ti = new TableItem(ncTable, SWT.NONE);
			ti.setData(entity);
			ti.setText(entity.getDisplayValue());
			if(entity.getImage() != null) {
				ti.setImage(entity.getImage());
			}
		}
		nationTC.select(0);

		List<EntSearchTypeEntity> genderList = AMDB.getArtistDB().getGenderTypeList();
		Table gendertable = genderTC.getTable();
		gendertable.removeAll();
		TableItem blankItem2 = new TableItem(gendertable, SWT.NONE);
		blankItem2.setText(Messages.ArtistPart_6);
		for(EntSearchTypeEntity entity : genderList) {
			if(entity.cnt < 1) {
				continue;
			}
			TableItem ti = new TableItem(gendertable, SWT.NONE);
			ti.setData(entity);
			ti.setText(entity.getDisplayValue());
			if(entity.getImage() != null) {
				ti.setImage(entity.getImage());
			}
		}
		genderTC.select(0);
	}
	/**
	 * Rebuilds the list from the combo filters. The list is cleared at once, but the new rows are
	 * only added after the background job ends, so the table stays empty while details are
	 * fetched. A later reload or the favourite list supersedes a job that has not ended yet.
	 */
	private void updateTable() {
		// The value is captured by the job's lambda and compared with the field when the job
		// finishes.
		int count = ++updateCount;
		int genderIndex = genderTC.getTable().getSelectionIndex();
		// The blank row returns null data, which means no condition for that field.
		EntSearchTypeEntity selectedGenderType = (EntSearchTypeEntity) genderTC.getTable().getItem(genderIndex).getData();
		int nationIndex = nationTC.getTable().getSelectionIndex();
		EntSearchTypeEntity selectedNationType = (EntSearchTypeEntity) nationTC.getTable().getItem(nationIndex).getData();

		HashMap<String, Object> map = new HashMap<String, Object>();
		// Both branches have the same effect: each non-null entry adds its conditions to the map
		// and the returned map replaces it. For example, gender chosen and nation blank gives only
		// the gender condition, and both blank leave the map empty.
		if(selectedGenderType != null && selectedNationType != null) {
			map = selectedGenderType.getWhereCond(map);
			map = selectedNationType.getWhereCond(map);
		}else {
			if(selectedGenderType != null) {
				map = selectedGenderType.getWhereCond(map);
			}
			if(selectedNationType != null) {
				map = selectedNationType.getWhereCond(map);
			}
		}
		getList().clear();
		// The query runs on the calling UI thread; only the detail fetch is moved to the job.
		List<EntEntity> list = AMDB.getArtistDB().getArtistList(map);
		
		// artists without an image but with an id get their details fetched in the background
		List<EntEntity> verifyReqList = list.stream()
				.filter(e->(e.getEntImage() == null && Utils.isNotEmpty(e.getEntId())))
				.collect(Collectors.toList());
		
		// The job runs off the UI thread, so table changes are made inside sync.syncExec. One job
		// is scheduled per call, so fast filter changes can overlap; only the newest one appends
		// its list.
		Job job = Job.create("Update Artist", monitor -> {
			monitor.beginTask("가수 데이타 Check..", verifyReqList.size());
			for(EntEntity entity : verifyReqList) {
				monitor.setTaskName(entity.getEntName());
				if(Utils.isNotEmpty(entity.getEntId())) {
					String entId = entity.getEntId();
					// A null result leaves the entity unchanged and nothing is written to the
					// database.
					Artist artist = MelonArtistSearch.detail(entId);
					if(artist != null) {
						// verifyReqList holds the same objects as list, so copying into the entity
						// here makes the fetched details appear in the rows added at the end. The
						// casts assume every row returned by getArtistList is an ArtistEntity.
						MelonHelper.artistCopy(artist, (ArtistEntity)entity);
						// The artist is inserted when no stored row has this id, and updated
						// otherwise.
						ArtistEntity storedArtist = AMDB.getArtistDB().getArtistById(entId);
						if(storedArtist == null) {
							AMDB.getArtistDB().insertArtist((ArtistEntity)entity);
						}else {
							AMDB.getArtistDB().updateArtist((ArtistEntity)entity);
						}
						logger.debug("artist detail update : " + entity.getEntName());
					}
				}
				// Counted for every entity, found or not, so the progress always reaches
				// verifyReqList.size().
				monitor.worked(1);
			}
			monitor.done();
			
			sync.syncExec(new Runnable() {
				@Override
				public void run() {
					// A newer reload or the favourite toggle has raised updateCount, so this list
					// is stale and is dropped.
					if(count != updateCount) return;
					getList().addAll(list);
					natTable.refresh();
				}
			});
		});
		job.schedule();
	}

	/**
	 * Range ends are exclusive, so a selected range from 2 to 5 yields rows 2, 3 and 4. Rows whose
	 * object is null are skipped.
	 */
	public List<ArtistEntity> getSelectedEntity() {
		Collection<Range> selections = bodyLayerStack.getSelectionLayer().getSelectedRowPositions();
		List<ArtistEntity> selectList = new ArrayList<ArtistEntity>();
		for (Range r : selections) {
			
			for (int i = r.start; i < r.end; i++) {
				ArtistEntity entity = (ArtistEntity) bodyLayerStack.getBodyDataProvider()
						.getRowObject(i);
				if(entity != null) {
					selectList.add(entity);
				}

			}
		}
		return selectList;
	}

	@Override
	protected void receiveSelectedEntity(List<Object> entityList){
	}
	
	@Override
	public void toggleGrouping() {
		groupByHeaderLayer.setVisible(!groupByHeaderLayer.isVisible());
	}

	@Override
	public void toggleFilter() {
		filterRowHeaderLayer.setFilterRowVisible(!filterRowHeaderLayer.isFilterRowVisible());
	}

	@Override
	public void refresh() {
		// Rebuilding the combos resets both filters to the blank entry before the reload.
		comboDataRefresh();
		updateTable();
	}
	@Inject
	@Optional
	public void handleBringToTop(@UIEventTopic(UIEvents.UILifeCycle.ACTIVATE) Event event) {
		// Reacts only when this part is activated, the configured media type differs from the
		// part's own, and the new type is Music. For any other type the part keeps its old media
		// type, so the check runs again on the next activation.
		if (this.mPart == event.getProperty(UIEvents.EventTags.ELEMENT)) {
			MediaType newMediaType = ConfigManager.instance().getMediaType();
			if(getMediaType() != newMediaType) {
				if(newMediaType == MediaType.Music) {
					setMediaType(newMediaType);	
					comboDataRefresh();
					updateTable();
				}
			}
		}
	}
	
	@Override
	protected void configLabelAccumulator(CompositeLayer layer) {
		// Each column gets two labels, its property name and its entry in
		// PropData.Artist.PROP_LABELS, for the registry configuration to match.
		ArtistLabelAccumulator columnLabelAccumulator = new ArtistLabelAccumulator(bodyLayerStack);
		bodyLayerStack.setConfigLabelAccumulator(columnLabelAccumulator);
		for (int i = 0; i < PropData.Artist.PROP_NAMES.length; i++) {
			columnLabelAccumulator.registerColumnOverrides(i, new String[] {
					PropData.Artist.PROP_NAMES[i], PropData.Artist.PROP_LABELS[i]});
		}
	}

	@Override
	protected ColumnGroupHeaderLayer columnGrouping(ColumnGroupModel columnGroupModel) {
		// Returning null means the table has no column group header.
		return null;
	}
	@Override
	protected AbstractRegistryConfiguration getRegistryConfiguration() {
		return new ArtistGridConfig(bodyLayerStack.getBodyDataProvider());
	}
	
	@Inject
	@Optional
	public void removeEntity(@UIEventTopic("TOPIC_BRAMETIX/DELETED_ENTITYITEM") ArtistEntity entity) {
		// The entity is removed by equality; if it is not in the list, the list is left unchanged.
		getList().remove(entity);
		getNatTable().refresh();
	}
	
}
