/*
 * Shows details for one artist in a workbench part. postConstruct builds a four-column grid of
 * read-only fields, a 0–10 rating combo and a reference-link button, then loads the current
 * selection. Later selections arrive through receiveSelectedEntity: a MusicFileEntity is turned
 * into an artist by looking its display name up in AMDB, and an ArtistEntity is used as is.
 * dataLoading then fills the widgets. The entity field is shared between dataLoading and the
 * rating listener, which saves the chosen rating back to the artist database.
 */
package com.brametix.music.parts;

import com.brametix.core.parts.AMPart;
import com.brametix.dbs.AMDB;
import com.brametix.entity.AMEntity;
import com.brametix.entity.ArtistEntity;
import com.brametix.entity.MusicFileEntity;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.util.ImageUtil;
import com.brametix.util.Utils;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InfoArtistPart extends AMPart<AMEntity>
{
	private static final Logger logger = LoggerFactory.getLogger(InfoArtistPart.class);

	@Inject
	private ESelectionService selectionService;

	/**
	 * Artist picture; it takes two columns and four rows on the left of the grid.
	 */
	Label imgLabel;

	Text artistText;

	Text debutText;
	Text styleText;
	Text nationText;
	Text sexText;
	Text soloGroupText;
	Combo rateCmb;

	Button refUrlButton;

	/**
	 * Artist currently shown. It is set by dataLoading and receiveSelectedEntity and read by the
	 * rating listener.
	 */
	ArtistEntity entity;

	@Inject
	public InfoArtistPart()
	{

	}

	@PostConstruct
	public void postConstruct(Composite parent)
	{
		mPart.setLabel("가수 정보");

		Composite comp = new Composite(parent, SWT.NONE);
		// The cells fill in creation order. Rows one to four put the image in columns one and two,
		// then artist and gender, rating label and combo, nation and solo/group, and a label with
		// the debut field. Row five has a blank two-cell label, a label and the style field. Row
		// six has the link label and button, each two cells wide.
		GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(4).applyTo(comp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(comp);

		imgLabel = new Label(comp, SWT.BORDER);
		imgLabel.setSize(new Point(80, 80));
		GridDataFactory.fillDefaults().grab(true, false).span(2, 4).hint(80, 80).applyTo(imgLabel);

		{
			artistText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(artistText);

			sexText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(sexText);

			Label rateLbl = new Label(comp, SWT.NONE);
			rateLbl.setText("Rate:");
			GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(rateLbl);

			rateCmb = new Combo(comp, SWT.READ_ONLY);
			rateCmb.setBounds(50, 50, 150, 65);
			// Only these values can be chosen, because the combo is read-only, so parseInt in the
			// listener always gets a number.
			String rateNoArr[] = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };
			rateCmb.setItems(rateNoArr);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(rateCmb);

			rateCmb.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					// Depends on dataLoading having set entity first; the combo is disabled for
					// artists without an id.
					entity.setMyRate(Integer.parseInt(rateCmb.getText()));

					AMDB.getArtistDB().updateMyRate(entity);
				}
			});

			nationText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(nationText);

			soloGroupText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(soloGroupText);

			Label lbl = new Label(comp, SWT.NONE);
			lbl.setText(Messages.InfoArtistPart_13);
			GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);

			debutText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(debutText);

			lbl = new Label(comp, SWT.NONE);
			lbl.setText(""); // 빈 칸
			// The blank label fills columns one and two, so the style label and field land in
			// columns three and four.
			GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(lbl);

			lbl = new Label(comp, SWT.NONE);
			lbl.setText(Messages.InfoArtistPart_15);
			GridDataFactory.fillDefaults().grab(true, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);

			styleText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(styleText);

			{
				Label refUrlLbl = new Label(comp, SWT.NONE);
				refUrlLbl.setText("Ref Url:");
				GridDataFactory.fillDefaults().grab(false, false).span(2, 1).align(SWT.RIGHT, SWT.CENTER).applyTo(refUrlLbl);

				refUrlButton = new Button(comp, SWT.NONE);
				refUrlButton.setForeground(AMColor.COLOR_BLUE);
				GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(refUrlButton);

				// The URL is read from the button's "url" data, which dataLoading sets, and opened
				// with the system's default handler.
				SelectionAdapter urlListener = new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						String url = (String)((Button)e.getSource()).getData("url");

						if(!Utils.isEmpty(url))
						{
							Program.launch(url);
						}
					}
				};

				refUrlButton.addSelectionListener(urlListener);
			}
		}

		// Anything selected that is not an ArtistEntity leaves all fields empty.
		dataLoading(selectionService.getSelection());
	}

	/**
	 * Writes every text field from the entity and picks which image to show. Any exception is
	 * logged, which can leave the widgets partly updated.
	 */
	private void dataLoading(Object selected)
	{
		if(selected == null || !(selected instanceof ArtistEntity))
		{
			return;
		}

		try
		{
			entity = (ArtistEntity)selected;

			rateCmb.setText(String.valueOf(entity.getMyRate()));

			// An artist without an id, such as the blank entity made for an unmatched music file,
			// cannot be rated.
			if(Utils.isEmpty(entity.getEntId()))
			{
				rateCmb.setEnabled(false);
			}
			else
			{
				rateCmb.setEnabled(true);
			}

			artistText.setText(entity.getEntName());
			nationText.setText(entity.getEntNation());
			sexText.setText(entity.getGenderDisplay());
			soloGroupText.setText(entity.getGroupDisplay());

			debutText.setText(entity.getDebut());
			styleText.setText(entity.getStyle());

			// Only an exact empty string counts as no link; in that case the button shows "None"
			// and is disabled.
			if("".equals(entity.getRefUrl()))
			{
				refUrlButton.setText("None");
				refUrlButton.setEnabled(false);
			}
			else
			{
				refUrlButton.setEnabled(true);
				refUrlButton.setData("url", entity.getRefUrl());
				refUrlButton.setText("Ref. Link");
			}

			// Image order: bytes held on the entity, then the image stored in the database under
			// the same id, then the built-in unknown-artist image.
			Image image = null;

			if(entity.getEntImage() != null)
			{
				image = new Image(Display.getDefault(), new ByteArrayInputStream(entity.getEntImage()));
			}
			else
			{
				ArtistEntity dbEntity = AMDB.getArtistDB().getArtistById(entity.getEntId());

				if(dbEntity != null && dbEntity.getEntImage() != null)
				{
					image = new Image(Display.getDefault(), new ByteArrayInputStream(dbEntity.getEntImage()));
				}
				else
				{
					image = AMImages.Artist_Unknown_128.getDescriptor().createImage();
				}
			}

			ImageUtil.loadingImage(imgLabel, image);
		}
		catch(Exception e)
		{
			logger.error(Messages.InfoArtistPart_0, e);
		}
	}

	@Override
	public void refresh()
	{

	}

	@Override
	protected void receiveSelectedEntity(List<Object> entityList)
	{
		// Only the first selected item is used.
		AMEntity cEntity = (AMEntity)entityList.get(0);

		if(cEntity instanceof MusicFileEntity)
		{
			MusicFileEntity mEntity = (MusicFileEntity)cEntity;
			// Cleared first so a failed name lookup shows a blank artist instead of the previous
			// one.
			entity = null;

			if(!Utils.isEmpty(mEntity.getEntNameList()))
			{
				// Looks the artist up by display name. If nothing matches, or the file has no
				// artist, a blank entity is shown.
				entity = AMDB.getArtistDB().getArtistByName(mEntity.getEntNameDisplay());
			}

			if(entity == null)
			{
				entity = new ArtistEntity();
			}
		}
		else if(cEntity instanceof ArtistEntity)
		{
			entity = (ArtistEntity)cEntity;
		}

		// Any other entity type keeps the previous artist and shows it again.
		if(entity != null)
		{
			dataLoading(entity);
		}
	}
}
